/*
 * Lets the user write a short text and post it either as a question on one cooking step of a dish
 * or as a comment on a report, picking the mode from the intent extras read in onCreate. onCreate
 * fixes the mode, title and analytics page name, wires the text watcher that keeps the submit
 * button's selected state current, and sends a submit tap to submitStep or submitReport. Both
 * submit methods build the shared parameters, the user agent and the optional auth header, then
 * post through UILApplication.dataManager. Their callbacks close the loading view, show a toast
 * and finish the activity only when the server reports success.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.netresponse.BaseResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class CookStepQueryActivity extends BaseActivity {
    private EditText contentEdit;
    /**
     * Blank unless opened for a step question; when set it takes precedence over reportId in the
     * submit handler.
     */
    private String dishId;
    private String reportId;
    /**
     * Step number sent with a question; -1 is the default used when the extra is absent and marks
     * it as missing.
     */
    private int stepNo;
    private TextView submitView;
    /**
     * Analytics page name used by every event and page record here; onCreate changes it to
     * "ReportComment" in comment mode, so onResume and onPause log under the mode's own name.
     */
    String statPage = "CookStepQuery";
    /**
     * Holds this activity so the anonymous listeners can pass it to StatisticsHelper and
     * isNetWork.
     */
    CookStepQueryActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cook_step_query);
        this.activity = this;
        this.dishId = getIntent().getStringExtra("dish_id");
        this.reportId = getIntent().getStringExtra("report_id");
        this.stepNo = getIntent().getIntExtra("stepNo", -1);
        // The screen is usable when either a dish id with a step number or a report id is present;
        // for example dishId "12" with stepNo 3 passes, and dishId "12" with stepNo -1 passes only
        // if reportId is set. Otherwise an error toast is shown and finish is called, but setup
        // below still runs for this instance.
        if ((CommonUtils.isBlank(this.dishId) || this.stepNo == -1) && CommonUtils.isBlank(this.reportId)) {
            Toast.makeText(this, "数据格式错误", Toast.LENGTH_SHORT).show();
            finish();
        }
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(CookStepQueryActivity.this.activity, CookStepQueryActivity.this.statPage, "top_left_back");
                CookStepQueryActivity.this.onBackPressed();
            }
        });
        this.contentEdit = (EditText) findViewById(R.id.et_content);
        this.contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when the length equals 140 exactly, so typing from 139 to 140 shows
                // the toast, while a paste that jumps from 130 to 145 does not.
                if (s.length() == 140) {
                    Toast.makeText(CookStepQueryActivity.this, "已经超出字数限制", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit so the submit button's selected look follows whether the
                // text is blank.
                CookStepQueryActivity.this.updateSubmitState();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.tv_title_middle);
        // A dish id means a question on a cooking step, otherwise a comment on a report
        if (!CommonUtils.isBlank(this.dishId)) {
            titleView.setText("提问");
        } else {
            titleView.setText("评论");
            this.statPage = "ReportComment";
        }
        this.submitView = (TextView) findViewById(R.id.tv_title_right);
        this.submitView.setText("提交");
        this.submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank text is rejected before the network check, so no request or analytics
                // event happens for empty input.
                if (CommonUtils.isBlank(CookStepQueryActivity.this.contentEdit.getText().toString())) {
                    Toast.makeText(CookStepQueryActivity.this, "请输入文字内容", Toast.LENGTH_SHORT).show();
                } else if (CookStepQueryActivity.this.isNetWork(CookStepQueryActivity.this.activity)) {
                    // Dish id is checked first, so when both ids are present the text goes out as
                    // a step question; if both are blank the tap does nothing.
                    if (!CommonUtils.isBlank(CookStepQueryActivity.this.dishId)) {
                        StatisticsHelper.logEvent(CookStepQueryActivity.this.activity, CookStepQueryActivity.this.statPage, "stepQuery_submit_click");
                        CookStepQueryActivity.this.submitStep();
                    } else if (!CommonUtils.isBlank(CookStepQueryActivity.this.reportId)) {
                        StatisticsHelper.logEvent(CookStepQueryActivity.this.activity, CookStepQueryActivity.this.statPage, "reportComment_submit_click");
                        CookStepQueryActivity.this.submitReport();
                    }
                } else {
                    Toast.makeText(CookStepQueryActivity.this.activity, "网络不通畅，请在有网的地方再提交哦，亲", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Show the soft keyboard shortly after the screen opens
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread 500 ms after onCreate, using the edit
                // field's context to reach the input method service.
                InputMethodManager inputManager = (InputMethodManager) CookStepQueryActivity.this.contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(CookStepQueryActivity.this.contentEdit,
                        0);
            }
        }, 500L);
    }

    @Override
    protected void onResume() {
        // Page analytics open on resume and are closed by recordPageView in onPause, so both calls
        // must keep using the same statPage value.
        StatisticsHelper.recordEvent(this.statPage);
        StatisticsHelper.logEvent(this, this.statPage, "page_show");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(this.statPage);
        super.onPause();
    }

    /**
     * Marks the submit view as selected exactly when the text is not blank; this only changes its
     * look, since the click handler does its own blank check.
     */
    public void updateSubmitState() {
        if (CommonUtils.isBlank(this.contentEdit.getText().toString())) {
            this.submitView.setSelected(false);
        } else {
            this.submitView.setSelected(true);
        }
    }

    /**
     * Posts the text as a question on the current dish step, with loading shown until one of the
     * two callbacks closes it.
     */
    public void submitStep() {
        showLoading();
        List<BasicNameValuePair> basicNameValuePairs = ApiRequestParams.buildCommonParams();
        basicNameValuePairs.add(new BasicNameValuePair("id", this.dishId));
        // The step number is sent as its decimal text, for example 3 becomes "3".
        basicNameValuePairs.add(new BasicNameValuePair("step", new StringBuilder(String.valueOf(this.stepNo)).toString()));
        // Sent as the fixed value "1" on every step question.
        basicNameValuePairs.add(new BasicNameValuePair("help", "1"));
        String saytext = this.contentEdit.getText().toString();
        basicNameValuePairs.add(new BasicNameValuePair("saytext", saytext));
        // User agent combines the app version name and the device id, for example version 5.2
        // gives "model:android;Version:cookapp5.2;udid:" followed by the id.
        String userAgent = "model:android;Version:cookapp" + CommonUtils.getVersionName(this) + ";udid:" + this.deviceId;
        HashMap<String, String> headerMap = new HashMap<>();
        // Basic auth header built from the logged-in user's credentials
        if (UserSession.getInstance().userInfo != null) {
            try {
                if (UserSession.getInstance().userInfo != null) {
                    headerMap.put("Authorization",
                            "Basic " + Base64Encoder.encode(new StringBuilder(String.valueOf(UserSession.getInstance().userInfo.email)).append(":")
                            .append(UserSession.getInstance().userInfo.password).toString().getBytes("utf-8")));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The response is parsed as BaseResult, and the header map is sent empty when no user is
        // logged in.
        UILApplication.dataManager.request("http://api.cookbook.example/v5/pub_pl_new.php", BaseResult.class, userAgent, headerMap, basicNameValuePairs, new ContextResponseListener(this, "") {
            @Override
            public void onBaseResponse(Object response) {
                int i;
                CookStepQueryActivity.this.closeLoading();
                BaseResult baseResult = (BaseResult) response;
                // Success means a non-null result with code above zero; code 0 or a negative code
                // counts as failure.
                if (baseResult == null || baseResult.code <= 0) {
                    i = 0;
                } else {
                    i = 1;
                }
                // A server message always wins over the default texts, so code 0 with msg "x"
                // shows "x" and keeps the screen open, while code 1 with an empty msg shows the
                // success toast and finishes.
                if (!(baseResult == null || TextUtils.isEmpty(baseResult.msg))) {
                    Toast.makeText(CookStepQueryActivity.this, baseResult.msg, Toast.LENGTH_SHORT).show();
                } else if (baseResult == null || baseResult.code <= 0) {
                    Toast.makeText(CookStepQueryActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CookStepQueryActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                }
                // Finishing only on success keeps the typed text on screen so the user can retry
                // after a failure.
                if (i != 0) {
                    CookStepQueryActivity.this.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or parse errors close the loading view and show a retry toast; the
                // activity stays open with its text.
                CookStepQueryActivity.this.closeLoading();
                Toast.makeText(CookStepQueryActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as submitStep, but posts a comment on the report to a different endpoint with its
     * own parameter names.
     */
    public void submitReport() {
        showLoading();
        List<BasicNameValuePair> basicNameValuePairs = ApiRequestParams.buildCommonParams();
        // Report comments send the id as "rid" and the text as "comment" instead of "id", "step",
        // "help" and "saytext".
        basicNameValuePairs.add(new BasicNameValuePair("rid", this.reportId));
        String content = this.contentEdit.getText().toString();
        basicNameValuePairs.add(new BasicNameValuePair("comment", content));
        String userAgent = "model:android;Version:cookapp" + CommonUtils.getVersionName(this) + ";udid:" + this.deviceId;
        HashMap<String, String> headerMap = new HashMap<>();
        // Basic auth header built from the logged-in user's credentials
        if (UserSession.getInstance().userInfo != null) {
            try {
                if (UserSession.getInstance().userInfo != null) {
                    headerMap.put("Authorization",
                            "Basic " + Base64Encoder.encode(new StringBuilder(String.valueOf(UserSession.getInstance().userInfo.email)).append(":")
                            .append(UserSession.getInstance().userInfo.password).toString().getBytes("utf-8")));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Uses the same user agent, header map and BaseResult parsing as the step question
        // request.
        UILApplication.dataManager.request("http://api.cookbook.example/v5/pub_report_pl.php", BaseResult.class, userAgent, headerMap, basicNameValuePairs, new ContextResponseListener(this, "") {
            @Override
            public void onBaseResponse(Object response) {
                int i;
                CookStepQueryActivity.this.closeLoading();
                BaseResult baseResult = (BaseResult) response;
                // Success rule matches submitStep: a non-null result with a positive code finishes
                // the activity after the toast.
                if (baseResult == null || baseResult.code <= 0) {
                    i = 0;
                } else {
                    i = 1;
                }
                if (!(baseResult == null || TextUtils.isEmpty(baseResult.msg))) {
                    Toast.makeText(CookStepQueryActivity.this, baseResult.msg, Toast.LENGTH_SHORT).show();
                } else if (baseResult == null || baseResult.code <= 0) {
                    Toast.makeText(CookStepQueryActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CookStepQueryActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                }
                if (i != 0) {
                    CookStepQueryActivity.this.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Error handling matches submitStep, leaving the comment text in place for another
                // try.
                CookStepQueryActivity.this.closeLoading();
                Toast.makeText(CookStepQueryActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
