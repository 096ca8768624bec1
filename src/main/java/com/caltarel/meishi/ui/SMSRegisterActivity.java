/*
 * Registers a user by phone number. A tap on the code view checks that the number has 11
 * characters, starts a 60-second countdown and asks the server to text a code. A tap on confirm
 * checks the number, the code and a 6–20 character password, then posts them. A result with code 1
 * and a user goes to LoginActivityV2.onLoggedIn with RESULT_REGISTER. The countDownTimer field
 * also marks a pending code request: it is non-null from sendCode until the timer finishes or
 * resetCodeButton clears it, and onDestroy cancels it so no tick touches a destroyed view.
 */
package com.caltarel.meishi.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.MsjRegisterResult;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;

/**
 * 手机号注册：获取短信验证码，填写密码后注册；成功即登录，以 201 和 register=success 回到调用页。
 */
public class SMSRegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText pwdEdit;
	private TextView getCodeView;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_register);
		((TextView) findViewById(R.id.tv_title_middle)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tv_pre_title)).setText(CommonUtils.getFourSpaces(getIntent()));
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		codeEdit = (EditText) findViewById(R.id.et_chcode);
		pwdEdit = (EditText) findViewById(R.id.et_pwd);
		getCodeView = (TextView) findViewById(R.id.tv_get_chcode);
		getCodeView.setOnClickListener(this);
		findViewById(R.id.ll_title_back).setOnClickListener(this);
		findViewById(R.id.btn_comfirm).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The number is trimmed, so surrounding spaces do not count toward the 11-character check.
		// Only the length is checked, so any 11 characters pass.
		String phone = phoneEdit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.ll_title_back:
			finish();
			break;
		case R.id.tv_get_chcode:
			if (phone.length() != 11) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else if (countDownTimer == null) {
				sendCode(phone);
			}
			break;
		case R.id.btn_comfirm:
			String code = codeEdit.getText().toString().trim();
			// The password is not trimmed, so spaces count toward the 6–20 length and are sent as
			// typed; five letters plus a space pass the check.
			String pwd = pwdEdit.getText().toString();
			if (phone.length() != 11) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else if (pwd.length() < 6 || pwd.length() > 20) {
				Toast.makeText(this, "密码长度为6~20!", Toast.LENGTH_SHORT).show();
			} else {
				register(phone, code, pwd);
			}
			break;
		}
	}

	private void sendCode(String phone) {
		// The timer runs for 60 000 ms in 1 000 ms steps. The label shows whole seconds left by
		// integer division, so 42 500 ms left shows 42s. It starts before the request, so the
		// button is locked at once.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			public void onTick(long millisUntilFinished) {
				getCodeView.setText(String.format("%ds重新发送", millisUntilFinished / 1000));
			}

			public void onFinish() {
				countDownTimer = null;
				getCodeView.setText("获取验证码");
			}
		}.start();
		UILApplication.dataManager.request("https://api.cookbook.example/v5/send_reg_mobile_code.php", BaseResult.class,
				ApiRequestParams.buildMobileTypeParams(phone, "reg"), new ContextResponseListener(this, "") {
					@Override
					public void onBaseResponse(Object response) {
						BaseResult result = (BaseResult) response;
						// The server's message is shown whether the request succeeded or not; a
						// missing result or a blank msg falls back to the generic busy text.
						Toast.makeText(SMSRegisterActivity.this, result == null || TextUtils.isEmpty(result.msg) ? "吃得太撑，稍后再试吧" : result.msg, Toast.LENGTH_SHORT).show();
						// Only code 1 counts as sent. Otherwise the countdown is cancelled so the
						// user can ask again at once.
						if (result == null || result.code != 1) {
							resetCodeButton();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The UI is touched only while is_active holds; otherwise the countdown
						// keeps running until it finishes.
						if (is_active) {
							Toast.makeText(SMSRegisterActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
							resetCodeButton();
						}
					}
				});
	}

	/**
	 * The timer is cancelled before the field is nulled, because a cancelled timer never calls
	 * onFinish. Clearing the field lets the next tap on the code view send again.
	 */
	private void resetCodeButton() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		getCodeView.setText("获取验证码");
	}

	private void register(String phone, String code, final String pwd) {
		showLoading();
		UILApplication.dataManager.request("https://api.recipes.example/v5/reg.php", MsjRegisterResult.class,
				ApiRequestParams.buildMobilePasswordParams(phone, code, pwd), new ContextResponseListener(this, "") {
					@Override
					public void onBaseResponse(Object response) {
						closeLoading();
						MsjRegisterResult result = (MsjRegisterResult) response;
						// Success needs all three: a result, code 1 and a user object; anything
						// else shows the server's msg or 注册失败.
						if (result != null && result.code == 1 && result.user != null) {
							// If the server answer has no password, the typed one is filled in, so
							// the user handed to onLoggedIn carries the password it was registered
							// with.
							if (TextUtils.isEmpty(result.user.password)) {
								result.user.password = pwd;
							}
							Toast.makeText(SMSRegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							LoginActivityV2.onLoggedIn(SMSRegisterActivity.this, result.user, LoginActivityV2.RESULT_REGISTER, "register");
						} else {
							Toast.makeText(SMSRegisterActivity.this, result == null || TextUtils.isEmpty(result.msg) ? "注册失败" : result.msg, Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Loading is closed and the toast shown only while is_active holds, so a
						// failure after leaving the screen shows nothing.
						if (is_active) {
							closeLoading();
							Toast.makeText(SMSRegisterActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
