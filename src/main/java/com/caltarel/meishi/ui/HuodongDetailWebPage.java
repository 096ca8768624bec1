/*
 * Hosts a single web page in a full-screen CustomWebView, starting from the "url" intent extra or
 * the default address, with a close button that finishes the activity. onCreate must run initViews
 * before initWebSettings and openUrl, because both use the webView field that initViews fills. The
 * WebViewClient built in initWebSettings hands non-web links to other apps and drives the loading
 * indicator. The lifecycle methods forward resume, pause and destroy to the WebView and report
 * page events to StatisticsHelper.
 */
package com.caltarel.meishi.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.view.CustomWebView;

import java.net.URLEncoder;

public class HuodongDetailWebPage extends BaseActivity {
	private CustomWebView webView = null;
	private String pageTag = "HuodongDetailWebPage";
	private String url = "http://www.meishij.net";
	private View closeButton;
	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper; openUrl
	 * relies on that to get loadUrl back onto the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_detail_webpage);
 		findViewById(R.id.tab1).getBackground().setAlpha(160);
		setSwipeBackEnable(false);
		
		// Only a non-null extra replaces the default address, and it is trimmed of surrounding
		// whitespace.
		if (getIntent().getStringExtra("url")!=null) {
			url= getIntent().getStringExtra("url").trim();
		}
		
		if (UserSession.getInstance().userInfo != null){
			url = url.replaceFirst("^http://", "https://");
			if (url.contains("?")) {
				url+="&un="+ URLEncoder.encode(UserSession.getInstance().userInfo.email) + "&pw="+UserSession.getInstance().userInfo.password;
			}else {
				url+="?un="+ URLEncoder.encode(UserSession.getInstance().userInfo.email) + "&pw="+UserSession.getInstance().userInfo.password;
			}
		}
		initViews();
		initWebSettings();
		openUrl(webView, url);
	
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(pageTag);
		StatisticsHelper.endSession(this, pageTag);
		super.onResume();
		if (webView != null) {
			webView.resume();
		}
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageTag);
		super.onPause();
		if (webView != null) {
			webView.pause();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebSettings() {
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();

		// The app marker and version name are appended to the stock user agent rather than
		// replacing it, so pages see both.
		settings.setUserAgentString(settings.getUserAgentString()
				+ " meishij model:android;Version:meishij"
				+ CommonUtils.getVersionName(this));

		// 启用支持javascript
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(false);
		settings.setUseWideViewPort(true);
		settings.setDomStorageEnabled(true);
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any scheme that does not start with "http" (which covers https) and is not
				// about:blank goes to whichever app resolves an ACTION_VIEW intent; a parse or
				// launch failure is only printed.
				if (!(url.startsWith("http") || "about:blank".equals(url))) {
					try {
						Uri uri = Uri.parse(url);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoading();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				closeLoading();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};
		webView.setWebViewClient(webViewClient);
	}

	/**
	 * The check runs on a new background thread. A URL containing "tel:" anywhere goes to
	 * ACTION_CALL; anything else is posted through handler so that loadUrl executes on the UI
	 * thread.
	 */
	public void openUrl(final WebView webView, final String url) {
		new Thread() {
			@Override
			public void run() {
				if (url.contains("tel:")) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse(url));
					startActivity(intent);

				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(url);
						}
					});

				}
			}
		}.start();
	}

	private void initViews() {
		webView = (CustomWebView) findViewById(R.id.myweb);
		closeButton=findViewById(R.id.ll_close);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(HuodongDetailWebPage.this,
						pageTag, "close_click");
				finish();
				
			}
		});
	}

	/**
	 * Releases the WebView before the activity's own teardown; the null check covers an onCreate
	 * that stopped before initViews assigned it.
	 */
	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();

	}

}
