/*
 * Lets a user post a comment, or a reply to an existing comment, on the dish whose id comes in the
 * intent, with a star rating for recipes. onCreate reads the intent extras and closes the screen
 * when the dish id is empty, then initViews wires up the title bar, the rating bar and the text
 * box. A text watcher keeps the send button's selected state in step with whether the text is
 * blank. Tapping send runs submitComment, which posts the common parameters plus id, plid, rate
 * and saytext through the shared data manager, with a Basic Authorization header when a user is
 * logged in. The submitting flag is set before the request and cleared in both callbacks, and
 * onDestroy reads it to decide whether to cancel the pending request.
 */
package com.caltarel.meishi.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ArticlePinlunActivity extends BaseActivity implements View.OnClickListener {
    private String dishId;
    private int isRecipe;
    private String replyId;
    private String replyTo;
    private LinearLayout rateLayout;
    private TextView rateDescView;
    private RatingBar rateBar;
    EditText contentEdit;
    TextView sendButton;
    boolean rated = false;
    boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_pinlun);
        dishId = getIntent().getStringExtra("dish_id");
        isRecipe = getIntent().getIntExtra("is_recipe", 0);
        replyId = getIntent().getStringExtra("plid");
        replyTo = getIntent().getStringExtra("other");

        // With no dish id there is nothing to comment on, so the screen shows an error toast and
        // finishes.
        if (TextUtils.isEmpty(dishId)) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
        }

        initViews();
    }

    private void initViews() {
        LinearLayout llTitleBack = (LinearLayout) findViewById(R.id.ll_title_back);
        TextView tvPreTitle = (TextView) findViewById(R.id.tv_pre_title);
        String preTitle =  getIntent().getStringExtra("pre_title");
        tvPreTitle.setText(CommonUtils.getFourSpaces(getIntent()));
        TextView tvTitleMiddle = (TextView) findViewById(R.id.tv_title_middle);
        tvTitleMiddle.setText("发布评论");
        sendButton = (TextView) findViewById(R.id.tv_title_right);
        sendButton.setText("发布");
        sendButton.setOnClickListener(this);
        llTitleBack.setOnClickListener(this);

        rateDescView = (TextView) findViewById(R.id.tv_rate_desc);
        rateLayout = (LinearLayout) findViewById(R.id.ll_rate);
        rateBar = (RatingBar) findViewById(R.id.rate);
        rateBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                float rate = rateBar.getRating();
                StatisticsHelper.logEvent(ArticlePinlunActivity.this, "CookDishPinlun", "Pinglun_rate_click_" + rate);
            }

        });
        // A touch on an empty bar first sets one star, so any touch starts from at least one star.
        // Returning false lets the RatingBar still handle the touch and move to the star under the
        // finger.
        rateBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (rateBar.getRating() == 0) {
                    rateBar.setRating(1f);
                }
                return false;
            }
        });
        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // After the first rating, a drop to 0 is pushed back to 1, so the bar can't be
                // cleared. setRating calls this listener again with 1, and that call sets the
                // label. Example: dragging to the far left gives 0, which is reset to 1 and then
                // labelled as one star.
                if (rating == 0 && rated) {
                    rateBar.setRating(1f);
                } else {
                    String rateDesc = "";
                    // The cast truncates half stars, so 3.5 becomes 3. Case 0 shares the one-star
                    // label and is reached only before rated is true. Any value outside 0–5 leaves
                    // the label empty.
                    switch ((int) rating) {
                        case 1:
                        case 0:
                            rated = true;
                            rateDesc = "不好吃";
                            break;
                        case 2:
                            rated = true;
                            rateDesc = "感觉一般";
                            break;
                        case 3:
                            rated = true;
                            rateDesc = "味道不错";
                            break;
                        case 4:
                            rated = true;
                            rateDesc = "很好吃";
                            break;
                        case 5:
                            rated = true;
                            rateDesc = "人间美味";
                            break;
                    }
                    rateDescView.setText(rateDesc);
                }
            }
        });

        contentEdit = (EditText) findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toast fires only when the length after a change is exactly 140. It does not
                // fire on every change above 140.
                if (s.length() == 140) {
                    Toast.makeText(ArticlePinlunActivity.this, "已经超出字数限制", Toast.LENGTH_SHORT).show();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                updateSendState();
            }
        });

        // The rating row is hidden for replies (plid present) and for non-recipes; is_recipe
        // defaults to 0 when the extra is missing. The hint names the user being replied to when
        // "other" is set.
        if (!TextUtils.isEmpty(replyId) || isRecipe == 0) {
            rateLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(replyTo)) {
                contentEdit.setHint("输入评论");
            } else {
                contentEdit.setHint("回复" + replyTo);
            }
        } else {
            rateLayout.setVisibility(View.VISIBLE);
        }

        // Called once here so the button starts unselected while the box is empty.
        updateSendState();
    }

    /**
     * The selected state only changes how the button looks. onClick calls submitComment either
     * way, and submitComment checks for blank text again.
     */
    public void updateSendState() {
        if (CommonUtils.isBlank(contentEdit.getText().toString())) {
            sendButton.setSelected(false);
        } else {
            sendButton.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                onBackPressed();
                break;
            case R.id.tv_title_right:
                StatisticsHelper.logEvent(this, "CookDishPinlun",
                        "sendPinglun_click");
                submitComment();
                break;
        }
    }

    /**
     * 发表文章评论
     */
    private void submitComment() {

        if (CommonUtils.isBlank(contentEdit.getText().toString())) {
            Toast.makeText(ArticlePinlunActivity.this, "请输入文字内容", Toast.LENGTH_SHORT).show();
        } else {
            showLoading();
            // When offline, checkNetwork only closes the dialog and shows a toast. The request
            // below is still sent, and its error listener then reports the failure.
            checkNetwork();
            submitting = true;
            String saytext = contentEdit.getText().toString();
            List<BasicNameValuePair> paramsList = ApiRequestParams.buildCommonParams();
            String versionInfo = null;
            HashMap<String, String> headMap = new HashMap<String, String>();
            // When no user is logged in, versionInfo stays null and headMap stays empty, so the
            // request goes out without a version string or Authorization header.
            if (UserSession.getInstance().userInfo != null) {
                versionInfo = "Version:recipeapp" + CommonUtils.getVersionName(this)
                        + ";udid:" + deviceId;
                try {
                    if (UserSession.getInstance().userInfo != null) {
                        // The value is "Basic " followed by the Base64 of "email:password" encoded
                        // as UTF-8 bytes, following the HTTP Basic scheme.
                        headMap.put(
                                "Authorization",
                                "Basic "
                                        + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":"
                                        + UserSession.getInstance().userInfo.password)
                                        .getBytes("utf-8")));
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            paramsList.add(new BasicNameValuePair("id", dishId));

            if (!TextUtils.isEmpty(replyId)) {
                paramsList.add(new BasicNameValuePair("plid", replyId));
            }

            // The rate is always sent, even when the rating row is hidden; in that case it is the
            // bar's untouched value. Float concatenation gives text such as "4.0".
            paramsList.add(new BasicNameValuePair("rate", rateBar.getRating() + ""));
            paramsList.add(new BasicNameValuePair("saytext", saytext));
            UILApplication.dataManager
                    .request("http://api.recipeapp.example/v5/pub_pl.php", BaseResult.class, versionInfo, headMap, paramsList,
                            new ContextResponseListener(this, "") {
                                private BaseResult result;

                                @Override
                                public void onBaseResponse(Object response) {
                                    ArticlePinlunActivity.this.closeLoading();
                                    result = (BaseResult) response;
                                    if (result != null) {
                                        Toast.makeText(ArticlePinlunActivity.this, result.msg, Toast.LENGTH_SHORT)
                                                .show();
                                        // The server's message is shown either way, but the screen
                                        // closes only when code > 0. Otherwise it stays open with
                                        // the text intact so the user can retry.
                                        if (result.code > 0) {
                                            ArticlePinlunActivity.this.finish();
                                        }
                                    }
                                    submitting = false;
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The UI work in this listener is posted to the main thread
                                    // with runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeLoading();
                                            Toast.makeText(ArticlePinlunActivity.this, "发布失败", Toast.LENGTH_SHORT)
                                                    .show();
                                            submitting = false;
                                        }
                                    });
                                }
                            });
        }

    }

    private void checkNetwork() {
        if (!isNetWork(this)) {
            closeLoading();
            Toast.makeText(this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The request is cancelled by the same URL string that was used to send it. This happens
        // only while a submission is pending, so a finished request is left alone.
        if (submitting) {
            UILApplication.dataManager
                    .cancelRequest("http://api.recipeapp.example/v5/pub_pl.php");
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        StatisticsHelper.recordEvent("CookDishPinlun");
        StatisticsHelper.logEvent(this, "CookDishPinlun", "page_show");
        super.onResume();
        StatisticsHelper.resumeStats(this);
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView("CookDishPinlun");
        super.onPause();
        StatisticsHelper.pauseStats(this);
    }
}
