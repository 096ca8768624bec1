/*
 * Shows a ranking screen whose tabs come from the server. The intent's "t" extra picks which
 * ranking is loaded first, and the response carries both the tab list and that tab's first page.
 * onCreate styles the title bar, builds the indicator helper and requests the data after 50 ms. A
 * successful response builds the pager once, guarded by navReady, and a popup may then be shown. A
 * failed request closes the overlay and finishes the activity.
 */
package com.caltarel.meishi.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.HotPagerAdapter;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.mode.HotTitleInfo;
import com.caltarel.meishi.netresponse.HotResult;
import com.viewpagerindicator.MyTabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class HotActivity extends BaseActivity {
	private LinearLayout backLayout;
	private TextView backText, titleText;
	ViewPager viewPager;
	MyTabPageIndicator tabIndicator;
	HotResult result;
	Handler handler = new Handler();
	/**
	 * Ranking type from the intent's "t" extra, or 1 when the extra is absent; it is sent both in
	 * the query string and as a parameter.
	 */
	int topType;
	int currentIndex;
	boolean alive;
	/**
	 * Set once the tabs are built, so later calls to setupTabs return at once.
	 */
	public boolean navReady;
	View titleBar;
	MyTabPageIndicator.b_2 indicatorHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot);
		alive = true;

		setSwipeBackEnable(false);
		topType = getIntent().getIntExtra("t", 1);
		titleBar = findViewById(R.id.title_out);
		DensityUtils.adjustForStatusBar(titleBar);
		titleBar.setBackgroundColor(Color.parseColor("#fe7b7b"));
		backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
		((ImageView) findViewById(R.id.iv_back)).setImageResource(R.drawable.back_white);
		backText = (TextView) findViewById(R.id.tv_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setTextColor(Color.WHITE);
		backText.setTextColor(Color.WHITE);
		backText.setText(CommonUtils.getFourSpaces(getIntent()));
		titleText.setText(getIntent().getStringExtra("title"));
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		initViews();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (alive) {
					showLoading();
					loadTopList();
				}
			}
		}, 50);
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabIndicator = (MyTabPageIndicator) findViewById(R.id.indicator);
		// Inner helper of the indicator, created against this activity and registered with
		// DensityUtils; its measured height later sizes the pager's top offset.
		indicatorHelper = tabIndicator.new b_2(this);
		DensityUtils.bindHelper(indicatorHelper);
	}

	synchronized private void loadTopList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("t", String.valueOf(topType));
		params.put("page", "1");

		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		UILApplication.dataManager.request("https://api.recipes.example/v5/top_new.php?t=" + topType, HotResult.class, headers, params, new ContextResponseListener(this, "") {
			@Override
			public void onBaseResponse(Object response) {
				// A response of another type leaves result untouched, yet the overlay is still
				// closed and the popup check still runs.
				if (response instanceof HotResult) {
					result = (HotResult) response;
					if (alive) {
						setupTabs();
					}
				}
				if (alive) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeLoading();
							showPopupIfNeeded();
						}
					}, 300);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure there is nothing to show, so the screen finishes after closing the
				// overlay.
				if (alive) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeLoading();
							finish();
						}
					}, 300);
				}
			}
		});
	}

	private void setupTabs() {
		if (result == null) {
			return;
		}
		// Returns early once built, so a second response does not rebuild the adapter.
		if (navReady) {
			return;
		}
		if (result.nav != null && result.nav.size() > 0) {
			HotTitleInfo currentTab = null;
			int index = 0;
			// Finds the tab whose t matches the ranking the server returned; if none matches,
			// index stays 0 and no tab gets the preloaded list.
			for (int i = 0; i < result.nav.size(); i++) {
				if (result.t == result.nav.get(i).t) {
					currentTab = result.nav.get(i);
					index = i;
					break;
				}
			}
			// The first page's list comes with the response itself
			if (currentTab != null) {
				currentTab.list = result.d;
				currentTab.current_page = 1;
				// has_more is true only when the first page holds more than 9 items: 10 items give
				// true and 9 give false.
				currentTab.has_more = result.d != null && result.d.size() > 9;
			}
			tabIndicator.a = true;
			// The pager gets a top offset of the title bar height plus one and a half indicator
			// heights; a 120 px bar and an 80 px indicator give 120 + 120 = 240.
			HotPagerAdapter pagerAdapter = new HotPagerAdapter(this, result.nav, titleBar.getMeasuredHeight() + (int) (indicatorHelper.getMeasuredHeight() * 1.5));
			viewPager.setAdapter(pagerAdapter);
			if (result.nav != null) {
				ArrayList<Integer> topIds = new ArrayList<Integer>();
				for (HotTitleInfo info : result.nav) {
					topIds.add(info.t);
				}
				// The indicator receives the t of every tab, in nav order.
				tabIndicator.setids(topIds);
			}
			tabIndicator.setViewPager(viewPager);
			tabIndicator.setCurrentItem(index);
			tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Logs the title of the selected tab, looked up by its position in nav.
					String tabName = result.nav.get(position).title;
					StatisticsHelper.logEvent(HotActivity.this, "msj5_topList", tabName);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			navReady = true;
		}
	}

	@Override
	protected void onDestroy() {
		alive = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("msj5_topList");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("msj5_topList");
		StatisticsHelper.endSession(this, "msj5_topList");
		super.onResume();
	}

	public void showPopupIfNeeded() {
		// The popup appears only when the manager's status text equals this value and its
		// allowShow flag is set.
		if ("paihangbangnei".equals(TopGroundAdManager.getInstance().getStatusText())) {
			if (TopGroundAdManager.allowShow) {
				TopGroundAdManager.getInstance().show(this, "msj5_topList");
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
