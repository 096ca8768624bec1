/*
 * Shows menu lists fetched from a remote service under two tabs, latest (t=1) and hot (t=2), each
 * with its own page counter, adapter and has-more flag. Both tabs share one XListView whose header
 * row holds the tab buttons. loadMenus sends the current tab and its page. The success callback
 * builds a fresh adapter for page 1 or appends for later pages, and an empty result turns off
 * load-more for that tab. Pull-to-refresh resets the current tab's page to 1, load-more increments
 * it, and a failed request rolls the increment back. Switching tabs swaps the adapters and loads
 * only if that tab has never loaded.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.CaidanPagerAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.CaidanInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.CaidanListResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 菜单页面<br>
 * t=1 最新；t=2 最热；page 为页数
 */
public class RecipeActivity extends BaseActivity implements View.OnClickListener {

	private TextView latestTab, hotTab;
	private View tabHeaderView;
	Handler handler = new Handler();
	XListView listView;

	/**
	 * Per-tab flags set false when a page comes back empty and true again when page 1 returns
	 * data; onLoadMore checks them before advancing.
	 */
	boolean hasMoreLatest = true, hasMoreHot = true, loading;
	CaidanListResult result;
	CaidanPagerAdapter latestAdapter, hotAdapter;
	View titleBar;
	TextView titleText;
	/**
	 * Shown by onPullDown through formatRecentTime; stays 0 until the first pull-to-refresh.
	 */
	long lastRefreshTime = 0;
	long lastRequestTime = 0;
	/**
	 * currentTab is 1 for latest and 2 for hot, and is sent as the "t" parameter.
	 */
	int latestPage = 1, hotPage = 1, sessionPage = 1, currentTab = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_recipe);

		titleBar = (View) findViewById(R.id.rl_title);
		// The tab bar is inflated separately and becomes a list header, so its clicks reach this
		// activity's onClick.
		tabHeaderView = View.inflate(RecipeActivity.this,
				R.layout.layout_title_hot_new, null);
		((View) findViewById(R.id.ll_tab)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_title_middle)).setText("菜单");
		View backButton = findViewById(R.id.ll_title_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		latestTab = (TextView) tabHeaderView.findViewById(R.id.tv_tab_zuixin);
		hotTab = (TextView) tabHeaderView.findViewById(R.id.tv_tab_hot);
		latestTab.setOnClickListener(this);
		hotTab.setOnClickListener(this);

		initListView();
		// The loading indicator opened here is closed 300 ms after the first response or error.
		showLoading();
		loadMenus();
	}

	private void initListView() {
		listView = (XListView) findViewById(R.id.lv_recipe);
		listView.addHeaderView(tabHeaderView);
		
		DensityUtils.adjustTitleBar((RelativeLayout)findViewById(R.id.rl_title));
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.OnXListViewListener() {

			@Override
			public void onRefresh() {
				// 点击最新tab时，下拉刷新是加载最新列表；最热Tab时，下拉刷新是加载最热列表；
				if (currentTab == 1) {
					// Resetting to page 1 makes the success callback build a new adapter instead
					// of appending.
					latestPage = 1;
					StatisticsHelper.logEvent(RecipeActivity.this,
							"CommentAndPraisePage", "zuixin_pullrefresh");
				} else {
					hotPage = 1;
					StatisticsHelper.logEvent(RecipeActivity.this,
							"CommentAndPraisePage", "zuire_pullrefresh");
				}
				loadMenus();
				// Records when the refresh started, not when it finished.
				lastRefreshTime = System.currentTimeMillis();
			}

			@Override
			public void onLoadMore() {
				// 点击最新tab时，加载更多是加载最新列表；点击最热tab时，加载更多是加载最热列表。
				if (currentTab == 1) {
					if (hasMoreLatest) {
						// The page is advanced before the request; the error callback undoes this.
						latestPage++;
						loadMenus();
						StatisticsHelper.logEvent(RecipeActivity.this,
								"CommentAndPraisePage", "zuixin_loadmore");
					}
				} else {
					if (hasMoreHot) {
						hotPage++;
						loadMenus();
						StatisticsHelper.logEvent(RecipeActivity.this,
								"CommentAndPraisePage", "zuire_loadmore");
					}
				}

			}
		});

		listView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {

			@Override
			public void onPullDown() {
				listView.setRefreshTime(CommonUtils
						.formatRecentTime(lastRefreshTime));

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Subtracting the header count makes 0 the first menu item.
				position = position - listView.getHeaderViewsCount();
				// 点击最新tab时，点击列表中的item是最新的item数据；点击最热tab时，点击列表中的item是最热的item数据。
				if (currentTab == 1){
					if (position  >= 0
							&& position < latestAdapter.items.size()) {
						CaidanInfo caidanInfo = latestAdapter.items.get(position);
						Intent intent = new Intent(RecipeActivity.this,
								RecipeDetailActivity.class);
						intent.putExtra("recipe_id", caidanInfo.id);
						intent.putExtra("title", caidanInfo.title);
						intent.putExtra("pre_title", "菜单");
						startActivity(intent);
						StatisticsHelper.logEvent(RecipeActivity.this,
								"CommentAndPraisePage", "zuixingmenu_item_click"
										+ (position - 1));
					}
				}else if (currentTab == 2){
					if (position >= 0
							&& position < hotAdapter.items.size()) {
						CaidanInfo caidanInfo = hotAdapter.items.get(position);
						Intent intent = new Intent(RecipeActivity.this,
								RecipeDetailActivity.class);
						intent.putExtra("recipe_id", caidanInfo.id);
						intent.putExtra("title", caidanInfo.title);
						intent.putExtra("pre_title", "菜单");
						startActivity(intent);
						StatisticsHelper.logEvent(RecipeActivity.this,
								"CommentAndPraisePage", "zuiremenu_item_click"
										+ position);
					}
					
				}
			}
		});

	}

	private synchronized void loadMenus() {
		loading = true;
		// The user agent carries the app version name and deviceId.
		String userAgent = "Version:cookbook" + CommonUtils.getVersionName(this)
				+ ";udid:" + deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
		// For example, the hot tab on page 3 sends t=2 and page=3.
		params.put("t", String.valueOf(currentTab));
		if (currentTab == 1) {
			params.put("page", String.valueOf(latestPage));
		} else if (currentTab == 2) {
			params.put("page", String.valueOf(hotPage));
		}

		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			// When a user is logged in, a Basic Authorization header is built from the UTF-8 bytes
			// of "email:password" encoded with Base64Encoder.
			if (UserSession.getInstance().userInfo != null) {
				headers.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession.getInstance().userInfo.email+":"+UserSession
												.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		UILApplication.dataManager.request(
				"https://api.cookbook.example/v5/caidans_list1.php",
				CaidanListResult.class, userAgent, headers, params,
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object json) {
						result = (CaidanListResult) json;
						if (result != null) {
							if (result.data != null && result.data.size() > 0) {
								if (currentTab == 1) {
									if (latestPage == 1) {
										hasMoreLatest = true;
										listView.setPullLoadEnable(true);
										// Quarter of the width left after subtracting density * 38
										// / 160: with displayWidth 1080 and density 480, (1080 -
										// 114) / 4 = 241.5, truncated to 241.
										int itemWidth = (int) ((displayWidth - density * 38 / 160f) / 4);
										latestAdapter = new CaidanPagerAdapter(
												imageLoader, RecipeActivity.this,
												result.data, itemWidth);
										listView.setAdapter(latestAdapter);
									} else {
										// Later pages close the load-more footer and append to the
										// existing adapter.
										listView.finishLoadMore();
										if (latestAdapter != null) {
											if (result.data != null) {
												latestAdapter
														.addItems(result.data);
											}
										}
									}
								} else if (currentTab == 2) {
									if (hotPage == 1) {
										hasMoreHot = true;
										listView.setPullLoadEnable(true);
										int itemWidth = (int) ((displayWidth - density * 38 / 160f) / 4);
										hotAdapter = new CaidanPagerAdapter(
												imageLoader, RecipeActivity.this,
												result.data, itemWidth);
										listView.setAdapter(hotAdapter);
									} else {
										listView.finishLoadMore();
										if (hotAdapter != null) {
											if (result.data != null) {
												hotAdapter.addItems(result.data);
											}
										}
									}
								}
							} else {
								// An empty or missing data list disables load-more for that tab;
								// the page counter is not rolled back.
								if (currentTab == 1) {
									hasMoreLatest = false;
									listView.setPullLoadEnable(false);
									Toast.makeText(RecipeActivity.this, "没有最新菜单了",
											Toast.LENGTH_SHORT).show();
								} else if (currentTab == 2) {
									hasMoreHot = false;
									listView.setPullLoadEnable(false);
									Toast.makeText(RecipeActivity.this, "没有最热菜单了",
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						// The check passes if either counter is 1. Hot page 3 still closes the
						// indicator while latest is on page 1.
						if (latestPage == 1 || hotPage == 1) {
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									closeLoading();
								}
							}, 300);
						}

						// Reached for every response, including a null result, so the flag and
						// refresh header are always reset.
						loading = false;
						listView.finishRefresh();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (latestPage == 1 || hotPage == 1) {
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									closeLoading();
								}
							}, 300);
						}

						listView.finishRefresh();
						listView.finishLoadMore();

						// Rolls back the load-more increment. A failed latest page 4 returns the
						// counter to 3, so the next load-more retries page 4; page 1 is never
						// decremented.
						if (currentTab == 1) {
							if (latestPage > 1) {
								latestPage--;
							}
						} else if (currentTab == 2) {
							if (hotPage > 1) {
								hotPage--;
							}
						}
						loading = false;
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(UILApplication.getInstance()
								.getApplicationContext(), "吃得太撑，稍后再试吧", 0)
								.show();
					}
				});
	}

	@Override
	public void onPause() {
		StatisticsHelper.recordPageView("CommentAndPraisePage");
		super.onPause();
	}

	@Override
	public void onResume() {
		StatisticsHelper.recordEvent("CommentAndPraisePage");
		StatisticsHelper.logEvent(RecipeActivity.this, "CommentAndPraisePage",
				"page_show");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_hot:
			// tab 切换为最热
			StatisticsHelper.logEvent(RecipeActivity.this,
					"CommentAndPraisePage", "tab_zuire_click");
			latestTab.setBackgroundResource(R.drawable.topbar11);
			latestTab.setTextColor(CommonUtils.parseHexColor("FF5151"));
			latestTab.setText("最新");
			hotTab.setBackgroundResource(R.drawable.topbar22);
			hotTab.setTextColor(Color.WHITE);
			hotTab.setText("最热");
			// currentTab is set before setAdapter and loadMenus, so any request sends t=2 with
			// hotPage. Setting a still-null hotAdapter leaves the list empty until data arrives.
			currentTab = 2;
			listView.setPullLoadEnable(hasMoreHot);
			listView.setAdapter(hotAdapter);
			// 如果没有数据，加载之
			if (hotAdapter == null) {
				loadMenus();
			}
			break;
		case R.id.tv_tab_zuixin:
			// tab 切换为最新
			StatisticsHelper.logEvent(RecipeActivity.this,
					"CommentAndPraisePage", "tab_zuixin_click");
			latestTab.setBackgroundResource(R.drawable.topbar1);
			latestTab.setTextColor(Color.WHITE);
			latestTab.setText("最新");
			hotTab.setBackgroundResource(R.drawable.topbar2);
			hotTab.setTextColor(CommonUtils.parseHexColor("FF5151"));
			hotTab.setText("最热");
			currentTab = 1;
			listView.setPullLoadEnable(hasMoreLatest);
			listView.setAdapter(latestAdapter);
			// 如果没有数据，加载之
			if (latestAdapter == null) {
				loadMenus();
			}
			break;
		}

	}
}
