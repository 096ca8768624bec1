/*
 * Runs a password-recovery screen with two flows chosen by a tab: phone, where the user requests
 * an SMS code and then submits it with a new password, and email, where a reset mail is requested.
 * onCreate builds and styles the inputs, binds the listeners and starts in phone mode; the mode
 * field then decides which flow the confirm button runs. Requesting a code sets the sending flag
 * and starts a 60-second countdown that blocks repeat requests, and a failed request cancels it
 * and restores the label. A successful phone reset hands the phone number back to the caller and
 * closes; a successful email request just closes.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.listeners.PhoneNumberWatcher;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.NetworkHelper;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.GetPasswordResult;
import com.caltarel.meishi.netresponse.MsjRegsterResult2;
import com.caltarel.meishi.view.CustomTabButton;
import com.caltarel.meishi.view.LoginEditText;

/**
 * 找回密码页面
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to every StatisticsHelper call in this class, so page views and click events are
     * grouped under one name.
     */
    private static final String PAGE_NAME = "FindPwdActivity";

    private TextView tvCancel;

    private CustomTabButton tabButton;

    private View phoneLayout;
    private View emailLayout;

    // 手机
    private LoginEditText phoneEdit;
    private EditText phoneInput;

    private TextView getCodeView;

    private EditText codeInput;

    private EditText pwdInput;

    // 重设密码button
    private Button confirmButton;

    // 邮箱
    private EditText emailInput;

    /**
     * Fetched once in onCreate, before any view work; used to show the keyboard after a mode
     * switch and to hide it before leaving or submitting.
     */
    private InputMethodManager inputMethodManager;

    /**
     * 0 selects the phone flow and any other value selects email; it is set from the tab index in
     * switchMode and read by onClick to route the confirm button.
     */
    private int mode = 0;

    /**
     * True from the moment a code request starts until the countdown finishes or the request
     * fails; while true, taps on the get-code view do nothing after the network check.
     */
    private boolean sending = false;

    /**
     * Holds the current resend countdown; a new one is created on each sendCode, and it is
     * cancelled on a failed request and in onDestroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * Last parsed email-reset response; it is only read inside the success callback that assigns
     * it.
     */
    private GetPasswordResult passwordResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setContentView(R.layout.activity_find_pwd);
        initViews();
        bindListeners();

        // Starting in phone mode makes the phone layout visible and gives the phone field focus
        // and the keyboard.
        switchMode(0);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending onTick and onFinish calls, which would otherwise keep writing
        // to getCodeView and phoneEdit after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // With the field cleared, response callbacks that arrive later find it null and skip their
        // cancel step.
        countDownTimer = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(PAGE_NAME);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatisticsHelper.recordEvent(PAGE_NAME);
        StatisticsHelper.logEvent(this, PAGE_NAME, "page_show");
        super.onResume();
    }

    @Override
    public void finish() {
        // The keyboard is hidden through the focused view's window token; when nothing has focus
        // there is no token, so this step is skipped.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.finish();
    }

    // 初始化views
    private void initViews() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tabButton = (CustomTabButton) findViewById(R.id.tab_button);
        // The corner radius is given in dp and converted to pixels for the current screen density.
        tabButton.setRadius(DensityUtils.dip2px(this, 2.0F));
        tabButton.setTabText("手机", 12.0F, "邮箱", 12.0F);
        tabButton.setSelectColor(Color.parseColor("#ff4c39"));
        tabButton.setUnselectColor(Color.parseColor("#ffffff"));
        phoneLayout = findViewById(R.id.ll_findby_phone);
        phoneEdit = (LoginEditText) findViewById(R.id.et_phone);
        // 设置手机输入框
        phoneInput = phoneEdit.getEditText();
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setSingleLine(true);
        // Caps the phone field at 11 characters; with the length check in onClick, a code request
        // only goes out when the trimmed number is exactly 11 characters long.
        phoneInput.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(11)
        });
        phoneInput.setHintTextColor(Color.parseColor("#999999"));
        phoneInput.setHint("手机号");

        // 验证码
        getCodeView = (TextView) findViewById(R.id.tv_get_chcode);
        LoginEditText codeEdit = (LoginEditText) findViewById(R.id.et_chcode);
        codeInput = codeEdit.getEditText();
        codeInput.setHintTextColor(Color.parseColor("#999999"));
        codeInput.setHint("验证码");

        // 密码输入框
        LoginEditText pwdEdit = (LoginEditText) findViewById(R.id.et_pwd);
        pwdEdit.setIsPassword(true);
        pwdEdit.setPwdVisible(false);
        pwdInput = pwdEdit.getEditText();
        pwdInput.setHintTextColor(Color.parseColor("#999999"));

        pwdInput.setHint("密码 6-20位字母数字组合");


        // 邮箱layout
        emailLayout = findViewById(R.id.ll_findby_email);
        LoginEditText emailEdit = (LoginEditText) findViewById(R.id.et_email);
        emailInput = emailEdit.getEditText();
        emailInput.setHintTextColor(Color.parseColor("#999999"));
        emailInput.setHint("邮箱");
        // 确定
        confirmButton = (Button) findViewById(R.id.btn_comfirm);
    }

    // 绑定点击监听
    private void bindListeners() {
        phoneInput.addTextChangedListener(new PhoneNumberWatcher(phoneInput));
        tvCancel.setOnClickListener(this);
        tabButton.setOnTabClickListener(new CustomTabButton.OnTabClickListener() {

            @Override
            public void onTabClick(int index) {
                // The tab index goes straight into switchMode, so the first tab (phone) is mode 0
                // and the second (email) is mode 1.
                switchMode(index);
            }
        });
        getCodeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    // 切换找回密码的方式
    private void switchMode(int index) {
        // Stored first, so a confirm tap after the switch runs the flow that matches the visible
        // layout.
        mode = index;
        if (index == 0) {
            StatisticsHelper.logEvent(this, PAGE_NAME, "findby_sms_click");
            phoneLayout.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.GONE);
            confirmButton.setText("重设密码");
            // 如果手机输入框可用则获取焦点
            if (phoneInput.isEnabled()) {
                // Focus and the keyboard are requested 400 ms later through the field's own
                // message queue rather than right away.
                phoneInput.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        inputMethodManager.showSoftInput(phoneInput, 0);
                    }
                }, 400);
            }
        } else {
            StatisticsHelper.logEvent(this, PAGE_NAME, "findby_email_click");
            emailLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
            confirmButton.setText("发送");
            // Unlike the phone branch, the email field always gets focus, with no enabled check.
            emailInput.postDelayed(new Runnable() {

                @Override
                public void run() {
                    emailInput.requestFocus();
                    inputMethodManager.showSoftInput(emailInput, 0);
                }
            }, 400);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.tv_get_chcode: // 获取验证码
                // The network check comes before the sending check, so with no connection the
                // toast appears even while a countdown is running.
                if (!NetworkHelper.isNetworkAvailable(this)) {
                    Toast.makeText(this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!sending) {
                    StatisticsHelper.logEvent(this, PAGE_NAME, "send_check_code");
                    String phone = phoneInput.getText().toString();
                    // Empty input after trimming and trimmed input shorter than 11 characters each
                    // get their own toast; for example, "1380013" (7 characters) is rejected as
                    // incorrect.
                    if (phone == null || "".equals(phone.trim())) {
                        Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
                    } else if (phone.trim().length() < 11) {
                        Toast.makeText(this, "手机号不正确!", Toast.LENGTH_SHORT).show();
                    } else {
                        sendCode(phone);
                    }
                }
                break;
            case R.id.btn_comfirm: // 确认
                if (mode == 0) {
                    StatisticsHelper.logEvent(this, PAGE_NAME, "findby_sms_comfirm");
                    submitResetPassword();
                } else {
                    StatisticsHelper.logEvent(this, PAGE_NAME, "findby_email_comfirm");
                    submitEmailReset();
                }
                break;
        }
    }

    private void sendCode(final String phone) {
        // Set before the request is issued, so a second tap while it is in flight is ignored.
        sending = true;
        phoneEdit.setDisable(false);
        // Runs for 60000 ms with 1000 ms ticks; it is created here but started only at the end of
        // this method, after the request has been handed to dataManager.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division gives whole seconds, so 59400 ms remaining shows as 59.
                getCodeView.setText(String.format("%ds重新发送", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Clears sending, restores the label and calls setDisable(true), which reverses
                // the setDisable(false) made when the request started.
                sending = false;
                getCodeView.setText("获取验证码");
                phoneEdit.setDisable(true);
            }
        };
        UILApplication.dataManager.request("http://api.cookbook.example/v3/send_resetpw_mobile_code.php", BaseResult.class, ApiRequestParams.buildMobileParams(phone), new ContextResponseListener(this, "") {
            @Override
            public void onBaseResponse(Object baseResult) {
                // Status starts as failure, and only code 1 sets it to 0; a null result or any
                // other code, -4 included, is treated as failure.
                int status = 1;
                BaseResult result = (BaseResult) baseResult;
                if (result != null && result.code == 1) {
                    status = 0;
                } else if (result != null && result.code == -4) {
                    status = 1;
                }
                String msg = "";
                // The server's message is shown when present, otherwise the fallback text; a
                // message is shown for both success and failure.
                if (result == null || TextUtils.isEmpty(result.msg)) {
                    msg = "吃得太撑，稍后再试吧";
                } else {
                    msg = result.msg;
                }
                Toast.makeText(FindPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                // On failure the countdown is cancelled and the view is reset just as onFinish
                // would, so the user can request a code again right away.
                if (status != 0) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    sending = false;
                    getCodeView.setText("获取验证码");
                    phoneEdit.setDisable(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling only runs while is_active is set; otherwise the countdown keeps
                // going until onFinish resets the state.
                if (is_active) {
                    Toast.makeText(FindPwdActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    sending = false;
                    getCodeView.setText("获取验证码");
                    phoneEdit.setDisable(true);
                }
            }
        });
        countDownTimer.start();
    }

    // 请求重设密码
    private void submitResetPassword() {
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        String phone = phoneInput.getText().toString();
        String verify = codeInput.getText().toString();
        String password = pwdInput.getText().toString();
        // Only the password is checked here, while phone and code are passed on as typed; length
        // is counted after trimming, so 5 or 21 characters are rejected and 6 to 20 go through.
        if (password == null || "".equals(password.trim())) {
            Toast.makeText(this, "密码不能为空!", Toast.LENGTH_SHORT).show();
        } else {
            int passwordLenth = password.trim().length();
            if (passwordLenth < 6 || passwordLenth > 20) {
                Toast.makeText(this, "密码长度为6~20!", Toast.LENGTH_SHORT).show();
            } else {
                // The loading indicator is closed in the success callback and, when is_active is
                // set, in the error callback.
                showLoading();
                resetPasswordByPhone(phone, verify, password);
            }
        }
    }

    private void resetPasswordByPhone(final String phone, String verify, String password) {
        UILApplication.dataManager.request("https://api.cookbook.example/v3/mobile_reset_pw.php", MsjRegsterResult2.class, ApiRequestParams.buildMobilePasswordParams(phone, verify, password), new ContextResponseListener(this, "") {
            @Override
            public void onBaseResponse(Object baseResult) {
                FindPwdActivity.this.closeLoading();
                BaseResult result = (BaseResult) baseResult;
                // For this request only code 2 counts as success, whereas the code-sending request
                // treats code 1 as success.
                if (result == null || result.code != 2) {
                    String msg = "";
                    if (result == null || TextUtils.isEmpty(result.msg)) {
                        msg = "吃得太撑，稍后再试吧";
                    } else {
                        msg = result.msg;
                    }
                    Toast.makeText(FindPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FindPwdActivity.this, "设置密码成功!", Toast.LENGTH_SHORT).show();
                    // On success the phone number goes back to the caller under the extra
                    // "phone_resetpw" with result code 401, and the screen then closes.
                    Intent intent = new Intent();
                    intent.putExtra("phone_resetpw", phone);
                    FindPwdActivity.this.setResult(401, intent);
                    FindPwdActivity.this.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (is_active) {
                    closeLoading();
                    Toast.makeText(FindPwdActivity.this, "网络不格力", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 发送邮件还原密码
    private void submitEmailReset() {
        // The text is trimmed before the empty check, so input made only of spaces is rejected.
        String email = emailInput.getEditableText().toString();
        if (email != null) {
            email = email.trim();
        }
        if (email == null || "".equals(email)) {
            Toast.makeText(this, "请输入您的邮箱地址", Toast.LENGTH_SHORT).show();
        } else {
            // The confirm button stays unclickable while the email request is pending; both
            // callbacks make it clickable again.
            confirmButton.setClickable(false);
            requestEmailReset(email);
        }
    }

    private void requestEmailReset(String email) {
        UILApplication.dataManager.request("http://api.cookbook.example/v2/forgot_pw.php", GetPasswordResult.class, ApiRequestParams.buildEmailParams(email), new ContextResponseListener(this, "") {
            @Override
            public void onBaseResponse(Object baseResult) {
                confirmButton.setClickable(true);
                passwordResult = (GetPasswordResult) baseResult;
                // Any non-null response shows its message, but only code 1 closes the screen;
                // other codes leave it open so the user can try again.
                if (passwordResult != null) {
                    Toast.makeText(FindPwdActivity.this, passwordResult.msg, Toast.LENGTH_SHORT).show();
                    if (passwordResult.code == 1) {
                        FindPwdActivity.this.finish();
                    }
                } else {
                    Toast.makeText(FindPwdActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The clickable state is restored without checking is_active, unlike the error
                // handlers of the two phone requests.
                confirmButton.setClickable(true);
                Toast.makeText(FindPwdActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
