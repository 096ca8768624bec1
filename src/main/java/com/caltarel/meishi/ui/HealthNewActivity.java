/*
 * Shows a screen of health content tabs: it fetches the tab data from a remote endpoint, builds a
 * pager adapter from the result and binds it to a tab indicator. onCreate wires the views before
 * starting the request, because the response callback attaches the adapter to them. When the page
 * changes, the selected page's auto-scroll timer starts and every other page's timer stops;
 * onDestroy stops them all. A flag set when a tab is reselected decides whether the next page
 * selection is logged.
 */
package com.caltarel.meishi.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.HealthPagerAdapter;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.netresponse.HealthResult;
import com.viewpagerindicator.HealthTabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class HealthNewActivity extends BaseActivity {
	private LinearLayout backLayout;
	private TextView backText, titleText;
	private HealthPagerAdapter tabAdapter;
	Handler handler = new Handler();
	HealthNewActivity self;
	/**
	 * alive becomes true in onCreate; loading is true from the start of loadTabData until either
	 * the success or the error callback runs.
	 */
	boolean alive, loading;

	long lastRefreshTime = 0;

	View titleBar;

	private static final String PAGE_ID = "healthNewPage";

	SharedPreferences preferences;
	private ViewPager viewPager;
	private HealthTabPageIndicator tabIndicator;
	/**
	 * Set by the reselect listener and cleared at the end of each onPageSelected, so only a
	 * selection that follows a reselect logs a tag_pageSelect event.
	 */
	boolean tabReselected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_health);
		alive = true;
		self = this;
		preferences = getSharedPreferences("config", MODE_PRIVATE);

		// Must run before loadTabData, since the response callback uses viewPager and
		// tabIndicator.
		initViews();

		showLoading();
		loadTabData();
	}

	private void loadTabData() {
		loading = true;
		String userAgent = "Version:recipes" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");

		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			// The Authorization header is added only for a signed-in user: email and password are
			// joined with a colon, UTF-8 encoded and Base64 encoded; otherwise the request goes
			// out without it.
			if (UserSession.getInstance().userInfo != null) {
				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		UILApplication.dataManager.request("https://api.recipes.example/v5/health_main.php?format=json", HealthResult.class, userAgent, headers, params, new ContextResponseListener(this, "") {

			@Override
			public void onBaseResponse(Object response) {
				loading = false;
				closeLoading();
				HealthResult result = (HealthResult) response;
				// A null result leaves the pager without an adapter; the loading view is already
				// closed.
				if (result != null) {
					tabAdapter = new HealthPagerAdapter(HealthNewActivity.this, PAGE_ID, result.classes, result.list, result.top_imgs);
					viewPager.setAdapter(tabAdapter);
					tabIndicator.setViewPager(viewPager);
					// Selects the first class whose is_select is 1; for is_select values [0, 1, 1]
					// the indicator moves to index 1, and if none match it keeps its default tab.
					for (int i = 0; result.classes != null && i < result.classes.size(); i++) {
						if (result.classes.get(i).is_select == 1) {
							tabIndicator.setCurrentItem(i);
							break;
						}
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure a short toast is shown and loading ends, leaving the pager empty.
				Toast.makeText(HealthNewActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				loading = false;
				closeLoading();
			}
		});
	}

	private void initViews() {
		titleBar = findViewById(R.id.rl_title);
		backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
		backText = (TextView) findViewById(R.id.tv_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		backText.setText(CommonUtils.getFourSpaces(getIntent()));
		titleText.setText(getIntent().getStringExtra("title"));
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatisticsHelper.logEvent(self, PAGE_ID, "top_left_back");
				finish();
			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabIndicator = (HealthTabPageIndicator) findViewById(R.id.indicator);
		tabIndicator.setOnTabReselectedListener(new HealthTabPageIndicator.OnTabReselectedListener() {
			@Override
			public void onTabReselected(int position) {
				StatisticsHelper.logEvent(self, PAGE_ID, "tag_title" + position);
				tabReselected = true;
			}
		});
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Reduces the position to a page index, e.g. position 7 with 3 pages gives 1.
				position = position % tabAdapter.pages.length;
				if (tabReselected) {
					StatisticsHelper.logEvent(self, PAGE_ID, "tag_pageSelect" + position);
				}

				if (tabAdapter != null) {
					for (int i = 0; i < tabAdapter.pages.length; i++) {
						HealthPagerAdapter.HealthPage tab = tabAdapter.pages[i];
						if (tab != null) {
							// Only the page whose index equals the reduced position auto-scrolls
							// with its timer running.
							if (tab.index != position) {
								tab.autoScroll = false;
								tab.stopTimer();
							} else {
								tab.autoScroll = true;
								tab.startTimer();
							}
						}
					}
				}
				tabReselected = false;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops each page's timer so none keeps running once the screen is destroyed.
		if (tabAdapter != null) {
			for (HealthPagerAdapter.HealthPage tab : tabAdapter.pages) {
				if (tab != null) {
					tab.stopTimer();
				}
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(PAGE_ID);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(PAGE_ID);
		StatisticsHelper.endSession(this, PAGE_ID);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
