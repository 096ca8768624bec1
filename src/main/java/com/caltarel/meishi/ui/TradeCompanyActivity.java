/*
 * Shows a web page in an embedded WebView and lets that page open native screens of the app.
 * onCreate builds the final address from the intent's url extra or a default, adds a from=android
 * parameter and extra parameters for a logged-in user, then sets up the views and the WebView
 * before loading it. The web client keeps links to the start page's host inside the view and hands
 * other hosts and non-http schemes to the system. Page scripts call back through the methods
 * exposed under the name androidWeb, and nativeMethod turns a Base64-wrapped JSON action into a
 * screen launch. Lifecycle callbacks pause, resume and tear down the view and record page
 * statistics.
 */
package com.caltarel.meishi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.ShareDialog;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.AlarmCache;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.mode.WebAction;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.view.CustomWebView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 交易和商家
 *
 */
public class TradeCompanyActivity extends BaseActivity {
    /**
     * Looked up in initViews; initWebView and loadurl both call into it, so initViews must run
     * before them, as onCreate does.
     */
    private CustomWebView webView;
    private TextView titleView;
    /**
     * Made visible when a page starts, hidden when it finishes, and fed the progress value the
     * chrome client reports in between.
     */
    private ProgressBar progressBar;
    /**
     * Passed with every statistics call so that all events from this screen share one tag.
     */
    private String pageTag = "TradeCompanyPage";
    /**
     * Used when the intent has no url extra. onCreate rewrites this field, and the web client
     * later compares each link's host against the host of this final value.
     */
    private String url = "http://www.meishij.net";
    /**
     * Created on the first share action from the page and reused for any later one.
     */
    private ShareDialog shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_company);
        setSwipeBackEnable(false);

        if (getIntent().getStringExtra("url") != null) {
            // trim strips spaces around the passed address before any parameters are appended.
            url = getIntent().getStringExtra("url").trim();
        }

        if (url.contains("?")) {
            url = url + "&from=android";
        } else {
            url = url + "?from=android";
        }

        if (UserSession.getInstance().userInfo != null) {

            url = url.replaceFirst("^http://", "https://");
            if (url.contains("?")) {
                url = url + "&un=" + URLEncoder.encode(UserSession.getInstance().userInfo.email) + "&pw=" + URLEncoder.encode(UserSession.getInstance().userInfo.password);
            } else {
                url = url + "?un=" + URLEncoder.encode(UserSession.getInstance().userInfo.email) + "&pw=" + URLEncoder.encode(UserSession.getInstance().userInfo.password);
            }
        }

        // The views and WebView settings must exist before loadurl runs, because loadurl loads
        // through the webView field.
        initViews();
        initWebView();
        loadurl(url);
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        webView = (CustomWebView) findViewById(R.id.myweb);

        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TradeCompanyActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_pre_title)).setText(CommonUtils.getFourSpaces(getIntent()));

        titleView = (TextView) findViewById(R.id.tv_title_middle);
        // 标题
        String title = getIntent().getStringExtra("title");
        // Falls back to the fixed label when the extra is missing or empty. onReceivedTitle later
        // replaces whichever text is set with the page's own title.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("商家信息");
        }
        // INVISIBLE rather than GONE, so the right-hand slot still takes its space and the title
        // layout stays the same.
        findViewById(R.id.tv_title_right).setVisibility(View.INVISIBLE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();

        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgent + " meishij model:" + "android" + ";Version:meishij" + CommonUtils.getVersionName(this) + ";");

        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true); //设置缩放按钮， 默认为false
        settings.setSupportZoom(true); //设置支持缩放， 默认为true
        settings.setUseWideViewPort(true);//设置 适配屏幕大小， 默认为false
        settings.setDomStorageEnabled(true); // 打开本地缓存提供JS调用
        // The cache mode is chosen once, from connectivity at setup time. It is not changed if the
        // network comes or goes later.
        if (NetStateCache.isNetworkConnected(this)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 根据cache-control决定是否从网络上拿数据
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 没网，则从本地获取，即离线加载
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                if (host != null && url.startsWith("http") && !host.equalsIgnoreCase(Uri.parse(TradeCompanyActivity.this.url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }

                // Schemes other than http and https, such as tel: or mailto:, are handed to the
                // system as a VIEW intent. A failure, such as no app being able to handle the
                // intent, is caught and printed.
                if (!url.startsWith("http://") && !url.startsWith("https://") && !"about:blank".equals(url)) {
                    try {
                        Uri uri_before = Uri.parse(url);
                        Intent i_before = new Intent(Intent.ACTION_VIEW, uri_before);
                        startActivity(i_before);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Same-host http(s) links and about:blank reach this line after passing the checks
                // above. The base WebViewClient returns false, so the WebView loads the address
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时拒绝加载
                handler.cancel();
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {


                // Passes the 0 to 100 page progress straight to the bar, without scaling.
                progressBar.setProgress(newProgress);
            }

            //网页的title
            @Override
            public void onReceivedTitle(WebView view, String title) {


                // Overwrites the title set in initViews once the page reports its document title.
                if (titleView != null) {
                    titleView.setText(title);
                }
            }


        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled inside the view. The file's address is handed to the
                // system as a VIEW intent, and whatever app claims it takes over.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // Exposes this activity's @JavascriptInterface methods to page script as the object
        // androidWeb. Those calls arrive on a WebView background thread, which is why nativeMethod
        // moves its work onto the UI thread.
        webView.addJavascriptInterface(this, "androidWeb");

    }

    public void loadurl(String url) {
        // Any address containing "tel:" anywhere, not only at the start, starts a call instead of
        // loading in the view.
        if (url.contains("tel:")) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
            startActivity(intent);
        } else {
            // For a logged-in user, the page is requested with an Authorization header: "Basic "
            // followed by the Base64 of "email:password" encoded as UTF-8.
            if (UserSession.getInstance().userInfo != null) {
                HashMap<String, String> header = new HashMap<String, String>();
                try {
                    if (UserSession.getInstance().userInfo != null) {
                        header.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(url, header);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Called by page script. It opens the goods screen with a fixed source value of "buy_shangjia"
     * and an empty goodsSource, unlike the goods_detail action in nativeMethod, which takes its
     * source from the page.
     */
    @JavascriptInterface
    public void gopageGoodsDetail(String goods_id, String goods_title) {
        StatisticsHelper.logEvent(this, pageTag, "gopageGoodsDetail_call");
        Intent i = new Intent(this, GoodsDetailActivity.class);
        i.putExtra("id", goods_id);
        i.putExtra("pre_title", "返回");
        i.putExtra("sourceContent", "buy_shangjia");
        i.putExtra("title", goods_title);
        i.putExtra("goodsSource", "");
        this.startActivity(i);
    }

    /**
     * Returns 1 if AlarmCache already holds an alarm for this key and timestamp, and 0 otherwise,
     * so page script receives a plain number.
     */
    @JavascriptInterface
    public int getHassetRemind(String remindKey, long time_stamp) {
        if (AlarmCache.getInstance().hasAlarm(getApplicationContext(), remindKey, time_stamp)) {
            return 1;
        }
        return 0;
    }

    @JavascriptInterface
    public void setRemind(String remindKey, int hasRemind, long time_stamp, String mDateWeek) {
        // A hasRemind of exactly 1 cancels the alarm for this key and timestamp. Any other value,
        // such as 0 or 2, adds an alarm that carries the given weekday text.
        if (hasRemind == 1) {
            StatisticsHelper.logEvent(this, pageTag, "setRemind(cancel)_call");
            AlarmCache.getInstance().cancelAlarm(getApplicationContext(), remindKey, time_stamp);
        } else {
            StatisticsHelper.logEvent(this, pageTag, "setRemind_call");
            AlarmCache.getInstance().addAlarm(getApplicationContext(), remindKey, mDateWeek, time_stamp);
        }
    }


    /**
     * The argument is Base64 text that wraps a JSON WebAction. Empty input, undecodable Base64 and
     * JSON that fails to parse all end in the same error toast. Work is posted to the UI thread
     * because toasts, dialogs and activity starts are made from here, while bridge calls come in
     * on a background thread.
     */
    @JavascriptInterface
    public void nativeMethod(final String strJson) {
        final Activity activity = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gson parser = new Gson();
                WebAction actioninfo;
                if (TextUtils.isEmpty(strJson)) {
                    Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        byte[] result = Base64.decode(strJson, Base64.DEFAULT);
                        // Builds the JSON text from the decoded bytes using the platform default
                        // charset.
                        String base64 = new String(result);
                        actioninfo = parser.fromJson(base64, WebAction.class);
                    } catch (Exception e) {
                        // Any decoding or parsing exception is turned into null, so it takes the
                        // same toast-and-return path as a null parse result.
                        actioninfo = null;
                    }
                    if (actioninfo == null) {
                        Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if ("share".equals(actioninfo.act)) {
                        if (shareHelper == null) {
                            shareHelper = new ShareDialog(umSocialService, activity);
                        }
                        // One ShareDialog is reused across share actions and updated with the
                        // action's t, w, p and h fields.
                        shareHelper.updateShareInfo(actioninfo.t, actioninfo.w, actioninfo.p, actioninfo.h);
                    } else if ("shicai_detail".equals(actioninfo.act)
                            ) {
                        // Each detail branch passes the action's i field as the id, under the key
                        // its target screen reads: "id", "dish_id", "hid" or "report_id". The
                        // recipe and article screens both use "dish_id".
                        Intent intent = new Intent(activity, MaterialDetailActivity.class);
                        intent.putExtra("id", actioninfo.i);
                        intent.putExtra("title", actioninfo.t);
                        intent.putExtra("pre_title", "返回");
                        activity.startActivity(intent);
                    } else if ("recipe_detail".equals(actioninfo.act)) {
                        Intent intent = new Intent(activity, CookDetailActivity.class);
                        intent.putExtra("dish_id", actioninfo.i);
                        intent.putExtra("pre_title", "返回");
                        activity.startActivity(intent);
                    } else if ("wenzhang_detail".equals(actioninfo.act)) {
                        Intent intent = new Intent(activity, ArticleDetailActivity.class);
                        intent.putExtra("dish_id", actioninfo.i);
                        intent.putExtra("pre_title", "返回");
                        activity.startActivity(intent);

                    } else if ("goods_detail".equals(actioninfo.act)) {
                        Intent intent = new Intent(activity, GoodsDetailActivity.class);
                        intent.putExtra("id", actioninfo.i);
                        intent.putExtra("sourceContent", actioninfo.goods_source);
                        intent.putExtra("title", actioninfo.t);
                        intent.putExtra("pre_title", "返回");
                        intent.putExtra("is_tips", false);
                        activity.startActivity(intent);

                    } else if ("up_recipe".equals(actioninfo.act)) {
                        Intent intent = new Intent(activity, DishReleaseOneActivity.class);
                        intent.putExtra("hid", actioninfo.i);
                        intent.putExtra("pre_title", "返回");
                        activity.startActivity(intent);

                    } else if ("freeapply_goods".equals(actioninfo.act)) {
                        Intent intent = new Intent(activity, FreeApplyActivity.class);
                        intent.putExtra("id", actioninfo.i);
                        intent.putExtra("pre_title", "返回");
                        activity.startActivity(intent);

                    } else if ("report_comment".equals(actioninfo.act)) {
                        Intent intent = new Intent(activity, CookStepQueryActivity.class);
                        intent.putExtra("report_id", actioninfo.i);
                        intent.putExtra("pre_title", "返回");
                        activity.startActivity(intent);

                    } else if (actioninfo.jump != null) {
                        // Any act not listed above falls to the generic jump handler, which is
                        // invoked directly with a null view. If jump is also null, the action does
                        // nothing.
                        new ClickInfoListener(activity, "返回", actioninfo.jump, "", "", "").onClick(null);
                    }


                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back first steps through the page's history. Only when no history is left does it finish
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            goBack();
            result = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            // Keys other than Back go straight to the base handling. Back reaches this line only
            // after finish has already been called.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Checks the history again before stepping back, and shows a toast instead when none remains.
     */
    private void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            Toast.makeText(this, "不能再后退了", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            // Stops loading and replaces the page with an empty fragment, so the current page is
            // unloaded before the view is destroyed.
            webView.loadData("<a></a>", "text/html", "utf-8");
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // A page view is recorded on every pause and an event on every resume, so each stretch of
        // time the screen is shown produces one matching pair.
        StatisticsHelper.recordPageView(pageTag);
        super.onPause();
        if (webView != null) {
            webView.pause();
        }
    }

    @Override
    protected void onResume() {
        StatisticsHelper.recordEvent(pageTag);
        StatisticsHelper.logEvent(this, pageTag, "page_show");

        super.onResume();
        if (webView != null) {
            webView.resume();
        }
    }

}
