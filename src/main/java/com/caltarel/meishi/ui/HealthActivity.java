/*
 * Shows a pull-to-refresh article list with a looping image banner in its header, fed page by page
 * from one JSON endpoint. onCreate builds the views and, after a short delay, requests page 1.
 * Every request goes through requestHealthData, whose callbacks store the response in result and
 * hand it to showResult. showResult either rebuilds the adapter and banner for page 1 or appends a
 * later page, and the page counter only moves forward once a later page arrives with items. The
 * alive flag, cleared first in onDestroy, keeps late callbacks and timer ticks from touching the
 * views.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.ArticleAdapter;
import com.caltarel.meishi.adapter.HomeTopImgPagerAdapter;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.TrackingUtils;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.mode.HomeTopImgInfo;
import com.caltarel.meishi.netresponse.HealthResult;
import com.caltarel.meishi.view.CirclePageIndicator2;
import com.caltarel.meishi.view.MyViewPager;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HealthActivity extends BaseActivity {
	private LinearLayout backLayout;
	private TextView backText, titleText;
	private XListView listView;
	private ArticleAdapter listAdapter;
	View headerView, footerView;
	/**
	 * Main-thread handler used for the delayed first load and the delayed closing of the loading
	 * overlay.
	 */
	Handler handler = new Handler();
	boolean loaded;

	HealthResult result;
	boolean alive;
	boolean loading;
	/**
	 * Set when page 1 is shown, and turned into the relative time the list displays while it is
	 * pulled down.
	 */
	long lastRefreshTime = 0;
	/**
	 * Last page that has been shown; next-page requests ask for page + 1, and only a successful
	 * non-empty response moves it forward.
	 */
	int page = 1;

	MyViewPager topViewPager;
	CirclePageIndicator2 topIndicator;
	HomeTopImgPagerAdapter topAdapter;
	Timer autoScrollTimer;
	View titleBar;

	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health);
		alive = true;

		preferences = getSharedPreferences("config", MODE_PRIVATE);

		titleBar = findViewById(R.id.rl_title);

		initViews();

		// The first load is deferred by 50 ms, and the alive check skips it if the activity is
		// already gone by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (alive) {
					showLoading();
					loadCurrentPage();
				}
			}
		}, 50);
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
		backText = (TextView) findViewById(R.id.tv_back);
		titleText = (TextView) findViewById(R.id.tv_title);

		backText.setText(getIntent().getStringExtra("pre_title"));
		titleText.setText(getIntent().getStringExtra("title"));
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView = (XListView) findViewById(R.id.lv_health);
		listView.setPullRefreshEnable(true);
		// Bottom loading is driven by the scroll listener and the footer view, not by the list's
		// own pull-up.
		listView.setPullLoadEnable(false);
		headerView = View.inflate(this, R.layout.header_health_activity, null);
		footerView = View.inflate(this, R.layout.footer_common_loading, null);
		listView.addHeaderView(headerView);
		listView.setXListViewListener(new XListView.OnXListViewListener() {

			@Override
			public void onRefresh() {
				// Pulling down restarts from page 1, so showResult replaces the adapter and
				// rebuilds the banner instead of appending.
				page = 1;
				loadCurrentPage();
			}

			@Override
			public void onLoadMore() {
			}
		});

		listView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {

			@Override
			public void onPullDown() {
				listView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads more only while the footer is attached and the last row, footer included,
				// is visible; the footer exists only when page 1 had more than 9 items, and it is
				// removed when a later page comes back empty.
				if (totalItemCount > 0) {
					if (listView.getFooterViewsCount() > 0) {
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							loadNextPage();
						}
					}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header view, so with one header a tap at position 1 is
				// adapter item 0; taps on the header or footer fall outside the adapter range and
				// are ignored.
				int index = position - listView.getHeaderViewsCount();
				if (listAdapter == null || index < 0 || index >= listAdapter.getCount()) {
					return;
				}
				DishInfo item = (DishInfo) listAdapter.getItem(index);
				Intent intent = new Intent(HealthActivity.this, ArticleDetailActivity.class);
				intent.putExtra("dish_id", item.id);
				intent.putExtra("pre_title", titleText.getText());
				startActivity(intent);
				StatisticsHelper.logEvent(HealthActivity.this, "msj4_healthPage", "recipeDetail");
			}
		});
	}

	private void loadCurrentPage() {
		requestHealthData(page);
	}

	private void loadNextPage() {
		// The loading flag is set at request start and cleared in both callbacks, so repeated
		// scroll events do not fire overlapping requests for the same next page.
		if (!loading) {
			requestHealthData(page + 1);
			StatisticsHelper.logEvent(this, "msj4_healthPage", "loadMore");
		}
	}

	/**
	 * Every request, whether first load, refresh or next page, goes through here; pageNumber is
	 * captured so the callback knows which page the response belongs to.
	 */
	synchronized private void requestHealthData(final int pageNumber) {
		loading = true;
		String userAgent = "Version:recipes" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("page", String.valueOf(pageNumber));

		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			// An Authorization header is added only when UserSession holds userInfo; otherwise the
			// request goes out without one.
			if (UserSession.getInstance().userInfo != null) {
				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		UILApplication.dataManager.request("https://api.recipes.example/v5/health_main.php?format=json", HealthResult.class, userAgent, headers, params, new ContextResponseListener(this, "") {

			@Override
			public void onBaseResponse(Object response) {
				// The response replaces result even after the activity is gone, and the banner's
				// page listener later reads top_imgs from it.
				result = (HealthResult) response;
				if (alive) {
					if (result != null) {
						showResult(pageNumber);
					}
					// Checks the page counter, not pageNumber, so the overlay from onCreate is
					// closed 300 ms later only while no later page has been appended.
					if (page == 1) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								closeLoading();
							}
						}, 300);
					}
				}
				// Runs whether or not the activity is alive, ending the pull-down header and
				// releasing the loading flag for the next request.
				listView.finishRefresh();
				loading = false;
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (alive) {
					if (page == 1) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								closeLoading();
							}
						}, 300);
					}
				}
				// A failure on any page shows the same toast; page stays unchanged, so reaching
				// the end again requests the same page number.
				Toast.makeText(HealthActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				listView.finishRefresh();
				loading = false;
			}
		});
	}

	private void setupTopBanner() {
		// Does nothing when the response has no banner images, leaving the header's pager without
		// an adapter.
		if (result.top_imgs != null) {
			if (result.top_imgs.size() > 0) {
				topViewPager = (MyViewPager) findViewById(R.id.viewpager_top);
				topIndicator = (CirclePageIndicator2) findViewById(R.id.indicator_top);
				topAdapter = new HomeTopImgPagerAdapter(this, "msj4_healthPage", result.top_imgs);
				topViewPager.setAdapter(topAdapter);
				// With 11 images the start item is 210000 - 210000 % 11 = 209990, which is 19090 *
				// 11, so the banner opens on image 0.
				if (result.top_imgs.size() > 0) {
					// Start far from zero, aligned to the first image, so the banner can loop in both directions
					topViewPager.setCurrentItem(2100 * 100 - (2100 * 100) % result.top_imgs.size());
				}
				topIndicator.setViewPager(topViewPager);
				topIndicator.invalidate();
				topIndicator.requestLayout();

				topIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						try {
							// The pager position is huge, so it is reduced modulo the image count
							// before the item is picked for logging and tracking; any exception
							// here is swallowed.
							position = position % result.top_imgs.size();
							HomeTopImgInfo item = result.top_imgs.get(position);
							StatisticsHelper.logEvent(HealthActivity.this, "msj4_healthPage", "Top_pageSelect_" + position);
							TrackingUtils.trackUrl(HealthActivity.this, item.pv_trackingURL);
						} catch (Exception e) {
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
				// Returns false so the pager still handles every event; this listener only steers
				// auto-scroll and the parent list's interception.
				topViewPager.setOnTouchListener(new View.OnTouchListener() {
					float startX, startY;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							topViewPager.requestDisallowInterceptTouchEvent(false);
							startX = event.getRawX();
							startY = event.getRawY();
							// While touching is true, timer ticks skip their page advance without
							// cancelling the timer.
							touching = true;
							break;
						}
						case MotionEvent.ACTION_MOVE: {
							touching = true;
							// The first move of a gesture cancels the timer, and dragStarted keeps
							// later moves from doing it again.
							if (!dragStarted) {
								dragStarted = true;
								stopAutoScroll();
							}
							float moveX = startX - event.getRawX();
							// Once the finger has moved more than 20 px sideways, the parent list
							// is told not to intercept, so the horizontal swipe stays with the
							// pager.
							if (Math.abs(moveX) > 20) {
								topViewPager.requestDisallowInterceptTouchEvent(true);
							}
							break;
						}
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							// Lifting or cancelling clears the static dragging flag on MyViewPager
							// and restarts auto-scroll with a fresh 5 s delay.
							MyViewPager.dragging = false;
							touching = false;
							topViewPager.requestDisallowInterceptTouchEvent(false);
							startAutoScroll();
							dragStarted = false;
							break;
						default:
							break;
						}
						return false;
					}
				});
				startAutoScroll();
			}
		}
	}

	boolean touching, dragStarted;

	private void stopAutoScroll() {
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
	}

	int lastPosition;
	int unusedCount;
	int extraCount;
	private void startAutoScroll() {
		// Cancels any running timer first, so each call leaves exactly one timer scheduled.
		stopAutoScroll();
		autoScrollTimer = new Timer();
		autoScrollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread every 5 s after an initial 5 s; the page change
				// itself is posted to the UI thread.
				if (topIndicator.pageCount == 0) {
					autoScrollTimer.cancel();
					return;
				}
				if (!touching && !topViewPager.isFakeDragging() && alive) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							int position = topViewPager.getCurrentItem();
							topViewPager.setCurrentItem(position + 1, true);
							// The indicator gets the wrapped index: with a pageCount of 3 and the
							// pager at 210000, the pager moves to 210001 and the indicator to
							// 210001 % 3 = 1.
							topIndicator.setCurrentItem((position + 1) % topIndicator.pageCount);
						}
					});
				}
			}
		}, 5000, 5000);
	}

	private void showResult(int pageNumber) {
		if (result.list != null) {
			if (pageNumber == 1) {
				lastRefreshTime = System.currentTimeMillis();
				// A footer, and so bottom loading, is attached only when page 1 returned more than
				// 9 items; the count check keeps refreshes from adding it twice.
				if (result.list.size() > 9) {
					if (listView.getFooterViewsCount() < 1) {
						listView.addFooterView(footerView);
					}
				}
				setupTopBanner();
				listAdapter = new ArticleAdapter(this, result.list);
				listView.setAdapter(listAdapter);
			} else {
				// An empty later page removes the footer, which stops the scroll listener from
				// requesting more.
				if (result.list.size() == 0 && listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				} else {
					page++;
					listAdapter.addDishes(result.list);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// alive is cleared before anything else, so callbacks and timer ticks that arrive after
		// this point skip their UI work.
		alive = false;
		super.onDestroy();
		stopAutoScroll();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("msj4_healthPage");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("msj4_healthPage");
		StatisticsHelper.endSession(this, "msj4_healthPage");
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity directly, and the key event is still passed on to the
			// superclass.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
