// Stand-in for the duiba credit mall SDK's CreditActivity: the mall's page in a WebView, with the listener the app hands it.
package com.caltarel.meishi.duiba;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the mall page given as the "url" extra (the auto-login address) in a WebView; links stay in
 * the page. The mall's own share, log-in and coupon-copy requests never come here, so the listener
 * is only kept.
 */
public class CreditActivity extends Activity {
	public static CreditsListener creditsListener;

	public interface CreditsListener {
		void onShareClick(WebView webView, String url, String img, String desc, String summary);

		void onLoginClick(WebView webView, String url);

		void onCopyCode(WebView webView, String code);

		void onLocalRefresh(WebView webView, String url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
