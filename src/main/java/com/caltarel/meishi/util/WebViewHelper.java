/*
 * Sets up a CustomWebView for in-app pages. setupWebView turns on JavaScript and DOM storage, ties
 * the progress bar to load progress, and exposes the activity object to scripts as androidWeb.
 * Every link tap is routed through loadUrl unless it is an http(s) link to a host other than the
 * first page's host. loadUrl records that first host in trustedHost, opens tel: links in the
 * dialer, and, when a user is logged in, moves the address to https and adds a Basic Authorization
 * header. handleWebAction decodes a base64 JSON WebAction on the main thread, then shares, starts
 * a detail screen or follows the action's jump.
 */
package com.caltarel.meishi.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.caltarel.meishi.ShareDialog;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.mode.WebAction;
import com.caltarel.meishi.ui.ArticleDetailActivity;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.GoodsDetailActivity;
import com.caltarel.meishi.ui.MaterialDetailActivity;
import com.caltarel.meishi.view.CustomWebView;
import com.google.gson.Gson;
import com.umeng.socialize.controller.UMSocialService;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Runs the in-app web pages: the page loads inside the web view (signed in with the user's
 * Authorization header), the progress bar follows it, and the page's calls to the activity's
 * nativeMethod (base64 JSON of a WebAction) share, open an app screen or follow a jump.
 */
public class WebViewHelper {

	private final Activity activity;
	private final CustomWebView webView;
	private final UMSocialService socialService;
	private final String pageTag;
	private final String srcType;
	private ShareDialog shareDialog;
	/**
	 * Holds the host of the first non-tel address passed to loadUrl. It is set once and never
	 * changed, and it decides which link taps stay in the web view.
	 */
	private String trustedHost;

	public WebViewHelper(Activity activity, CustomWebView webView, UMSocialService socialService, String pageTag, String srcType) {
		this.activity = activity;
		this.webView = webView;
		this.socialService = socialService;
		this.pageTag = pageTag;
		this.srcType = srcType;
	}

	public void setupWebView(final ProgressBar progressBar) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link leaves the app only if both hosts are known, the link starts with http
				// (which also matches https), and the link's host differs from trustedHost,
				// ignoring case. A link tapped before trustedHost is set always stays in the web
				// view.
				String host = Uri.parse(url).getHost();
				if (host != null && trustedHost != null && !host.equalsIgnoreCase(trustedHost)
						&& url.startsWith("http")) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Returning true stops the web view from loading the address on its own. Every
				// in-app navigation therefore goes through loadUrl and gets its https rewrite and
				// header.
				loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the bar even if no progress callback reported 100.
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar shows below 100 and hides at 100, so it can disappear before
				// onPageFinished runs.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
				progressBar.setProgress(newProgress);
			}
		});
		// Scripts call methods of the activity object under the name androidWeb.
		webView.addJavascriptInterface(activity, "androidWeb");
	}

	public void loadUrl(String url) {
		// tel: links open the dialer and return before trustedHost can take a host from them.
		if (url.startsWith("tel:")) {
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			return;
		}
		// The first address loaded fixes trustedHost; later loads to other hosts do not change it.
		if (trustedHost == null) {
			trustedHost = Uri.parse(url).getHost();
		}
		HashMap<String, String> header = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				url = url.replaceFirst("^http://", "https://");
				// The header is built fresh on each call from the current session, so a login or
				// logout takes effect on the next load.
				header.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// With nobody logged in, the map is empty and no extra header is sent.
		webView.loadUrl(url, header);
	}

	public void reload() {
		webView.reload();
	}

	public void goForward() {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	/**
	 * Back walks the page history first and closes the activity only when there is none left.
	 */
	public void goBackOrFinish() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			activity.finish();
		}
	}

	/**
	 * Loading is stopped before the view is destroyed.
	 */
	public void destroyWebView() {
		webView.stopLoading();
		webView.destroy();
	}

	/** Called from the page's script thread: the action runs on the main thread. */
	public void handleWebAction(final String modal) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty argument and a failed decode both get the same parameter-error toast.
				if (TextUtils.isEmpty(modal)) {
					Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
					return;
				}
				WebAction action;
				try {
					// A failure in base64 decoding or JSON parsing becomes null here instead of
					// escaping the Runnable.
					action = new Gson().fromJson(new String(Base64.decode(modal, Base64.DEFAULT)), WebAction.class);
				} catch (Exception e) {
					action = null;
				}
				if (action == null) {
					Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
					return;
				}
				// Every decoded action is logged as nativeMethod_ plus its act, before any branch
				// is chosen.
				StatisticsHelper.logEvent(activity, pageTag, "nativeMethod_" + action.act);
				Intent intent = null;
				if ("share".equals(action.act)) {
					// One ShareDialog is built on first use and reused. Later shares only call
					// updateShareInfo with the action's t, w, p and h.
					if (shareDialog == null) {
						shareDialog = new ShareDialog(socialService, activity);
					}
					shareDialog.updateShareInfo(action.t, action.w, action.p, action.h);
				} else if ("shicai_detail".equals(action.act)) {
					intent = new Intent(activity, MaterialDetailActivity.class);
					intent.putExtra("id", action.i);
					intent.putExtra("title", action.t);
				} else if ("recipe_detail".equals(action.act)) {
					intent = new Intent(activity, CookDetailActivity.class);
					intent.putExtra("dish_id", action.i);
				} else if ("wenzhang_detail".equals(action.act)) {
					intent = new Intent(activity, ArticleDetailActivity.class);
					intent.putExtra("dish_id", action.i);
				} else if ("goods_detail".equals(action.act)) {
					intent = new Intent(activity, GoodsDetailActivity.class);
					intent.putExtra("id", action.i);
					// An empty goods_source falls back to the srcType given to the constructor.
					intent.putExtra("sourceContent", TextUtils.isEmpty(action.goods_source) ? srcType : action.goods_source);
					intent.putExtra("title", action.t);
				} else if (action.jump != null) {
					new ClickInfoListener(activity, "返回", action.jump, pageTag, "", "").onClick(null);
				}
				if (intent != null) {
					// Every detail screen started here gets 返回 as its pre_title.
					intent.putExtra("pre_title", "返回");
					activity.startActivity(intent);
				}
			}
		});
	}
}
