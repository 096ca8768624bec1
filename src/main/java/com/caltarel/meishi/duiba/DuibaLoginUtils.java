/*
 * Fetches an auto-login URL from the server for the current user and either loads it into a given
 * WebView or starts CreditActivity with it. isAutoLoginUrl allows only one request at a time: it
 * is set before the request and cleared when the response, the error or a dialog dismissal ends
 * it. Both callbacks drop results once the flag is clear, so cancelling the progress dialog
 * discards a late reply. jumpDuibaMall also installs the static CreditActivity listener that
 * handles share, login, copy and refresh actions from the page.
 */
package com.caltarel.meishi.duiba;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.ShareDialog;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.umeng.socialize.controller.UMSocialService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class DuibaLoginUtils {

	private UMSocialService umSocialService;
	private boolean isAutoLoginUrl = false;
	private Context mContext;
	private ProgressDialog pDialog;
	
	public DuibaLoginUtils(UMSocialService umSocialService) {
		this.umSocialService = umSocialService;
	}
	
	private void showPDialog(String msg) {
		if (pDialog == null) {
        	pDialog = new ProgressDialog(mContext);
        	pDialog.setCancelable(true);
        	pDialog.setCanceledOnTouchOutside(false);
        	pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (isAutoLoginUrl) {
						isAutoLoginUrl = false;
					}
				}
			});
        } else {
        	pDialog.dismiss();
        }
        pDialog.setMessage(msg);
        pDialog.show();
	}
	
	private void closePDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
        }
	}
	
	/**
	 * Does nothing while a request is pending or when no user is signed in. If the given context,
	 * or failing that the WebView's, differs from the stored one, the old dialog is dropped so a
	 * new one is built on the right context.
	 */
	public void loadAutoLoginUrl(Context context, final WebView wv, String rUrl) {
		if (isAutoLoginUrl) {
			return;
		}
		if (UserSession.getInstance().userInfo == null) {
			return;
		}
		isAutoLoginUrl = true;
		if (context != null && mContext != context) {
			mContext = context;
			pDialog = null;
		} else if (wv != null && wv.getContext() != mContext) {
			mContext = wv.getContext();
			pDialog = null;
		}
		
		showPDialog("正在自动登录...");
		
		Map<String, String> params = new HashMap<String, String>();
		// When rUrl is given, it is URL-encoded and sent as the redirect parameter so the returned
		// URL can lead back to that page.
		String url = rUrl == null ? String.format("https://api.foodapp.example/duiba/login.php?user_id=%s", 
				UserSession.getInstance().userInfo.user_id) : String.format("https://api.foodapp.example/duiba/login.php?user_id=%s&redirect=%s", UserSession.getInstance().userInfo.user_id, encodeParam(rUrl));
		Map<String,String> headers = new HashMap<String,String>();
		try {
			if(UserSession.getInstance().userInfo != null){
				// The Basic credentials are the Base64 of the UTF-8 bytes of email and password
				// joined by a colon.
				headers.put("Authorization", "Basic "+ Base64Encoder.encode((UserSession.getInstance().userInfo.email+":"+UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		UILApplication.dataManager.request(url,
				AutoLoginUrlResult.class, null, headers, params, new ContextResponseListener(mContext, "") {

					@Override
					public void onBaseResponse(Object response) {
						if (!isAutoLoginUrl) {
							return;
						}
						closePDialog();
						AutoLoginUrlResult r = (AutoLoginUrlResult) response;
						String aUrl = "";
						if(r != null && r.obj != null){
							aUrl = r.obj.url;
							
						} 
						// A WebView caller, such as onLoginClick below, gets the URL loaded in
						// place; otherwise a new CreditActivity is opened. Each path has its own
						// failure message.
						if (wv != null) {
							if (!TextUtils.isEmpty(aUrl)) {
								wv.loadUrl(aUrl);
							} else {
								Toast.makeText(wv.getContext(), "登录失败，请重试", Toast.LENGTH_SHORT).show();
							}
						} else {
							if (!TextUtils.isEmpty(aUrl)) {
								jumpDuibaMall(aUrl);
							} else {
								Toast.makeText(mContext, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
							}
						}
						isAutoLoginUrl = false;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError toastMsg) {
						if (!isAutoLoginUrl) {
							return;
						}
						closePDialog();
						if (wv != null) {
							Toast.makeText(mContext, "登录失败，请重试", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
						}
						isAutoLoginUrl = false;
					}
				});
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	private void jumpDuibaMall(String url) {
		Intent intent = new Intent();
		intent.setClass(mContext, CreditActivity.class);
		intent.putExtra("url", url);
		mContext.startActivity(intent);
		// This is a static field, so each call replaces the listener set by the previous one.
		CreditActivity.creditsListener = new CreditActivity.CreditsListener() {
			
			@Override
			public void onShareClick(WebView webView, String url, String img,
					String desc, String summary) {
				// The share text is desc, then a fixed source tag, then the URL.
				String sUrl = desc+ "(来自食谱助手)" + url ;
				new ShareDialog(umSocialService, webView.getContext(), desc, sUrl,
						img, url).showShareDialog();
			}
			
			@Override
			public void onLoginClick(WebView webView, String url) {
				if (UserSession.getInstance().isLoggedIn()) {
					// Passing a null context makes loadAutoLoginUrl use the WebView's context and
					// load the result into that same page.
					loadAutoLoginUrl(null, webView, url);
				}
			}

			@Override
			public void onCopyCode(WebView webView, String code) {
				ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(code);
				Toast.makeText(webView.getContext(), "已复制，券码为：" + code, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLocalRefresh(WebView webView, String url) {
				
			}
		};
	}
}
