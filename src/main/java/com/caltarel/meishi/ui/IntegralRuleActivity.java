/*
 * Shows the activity rules in a web view under a fixed title, with the loading view covering it
 * until the page finishes or fails. The web view is resumed, paused and destroyed along with the
 * activity lifecycle. Each visit and each back tap is reported to StatisticsHelper under
 * IntegralRulePage.
 */
package com.caltarel.meishi.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.view.CustomWebView;

public class IntegralRuleActivity extends BaseActivity {

	private CustomWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_rule);

		((TextView) findViewById(R.id.tv_title)).setText("活动规则");

		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(IntegralRuleActivity.this, "IntegralRulePage", "top_left_back");
				finish();
			}
		});

		// Shown before loading starts; onPageFinished or onReceivedError closes it, so a failed
		// load does not leave it up.
		showLoading();

		webView = (CustomWebView) findViewById(R.id.wv_integral_rule);
		webView.loadUrl("http://api.cookbook.example/v5/try_rules.php");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On failure the loading view is closed as well, and a toast tells the user the
				// network is poor.
				closeLoading();
				Toast.makeText(IntegralRuleActivity.this, "网络不给力!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("IntegralRulePage");
		StatisticsHelper.endSession(this, "IntegralRulePage");
		super.onResume();
		if (webView != null){
			webView.resume();
		}
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("IntegralRulePage");
		super.onPause();
		if (webView != null){
			webView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null){
			webView.destroy();
		}
		super.onDestroy();
	}
}
