/*
 * Lists goods for the category given by the cid1, cid2, type, title and goodsSource extras, in one
 * of two layouts. A type of 3 uses a pull-to-refresh XListView that loads numbered pages. Any
 * other type uses a tabbed ViewPager built from the reply's category list. Both layouts use
 * requestGoodsList: its success handler sends the shared result field to showGoodsList or
 * showCategoryPages by type, and its error handler ends the list gesture and rolls back the page
 * counter. The loading flag is true while a request is in flight.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.GoodsListAdapter;
import com.caltarel.meishi.adapter.GoodsPagerAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.mode.GoodsItem;
import com.caltarel.meishi.mode.ImgInfo;
import com.caltarel.meishi.netresponse.GoodsListResult;
import com.caltarel.meishi.netresponse.GoodsListResult.CategoryItem;
import com.caltarel.meishi.view.MyViewPager;
import com.caltarel.meishi.view.XListView;
import com.viewpagerindicator.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class GoodsListActivity extends BaseActivity {

	private TextView titleView;

	private static final String pageName = "buy_goods_list";

	/**
	 * cid1, cid2 and type stay 0 when their extra is missing or not a number.
	 */
	int cid1;
	int cid2;
	private int type;
	private String title;
	private MyViewPager viewPager;
	private TabPageIndicator tabIndicator;

	private XListView listView;
	private ArrayList<CategoryItem> categories;
	boolean loading;

	/**
	 * Starts at 1. onRefresh resets it to 1, onLoadMore increments it, and a failed request undoes
	 * the increment.
	 */
	int page = 1;

	/**
	 * Holds only the latest reply; each response overwrites it before the show methods read it.
	 */
	protected GoodsListResult result;

	private GoodsListAdapter goodsAdapter;

	private String goodsSource = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		titleView = (TextView) findViewById(R.id.tv_title_middle);
		titleView.setText("分类列表");
		findViewById(R.id.ll_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		String cid1Str = getIntent().getStringExtra("cid1");
		String cid2Str = getIntent().getStringExtra("cid2");
		String type1Str = getIntent().getStringExtra("type");
		goodsSource = getIntent().getStringExtra("goodsSource");
		// An extra such as "abc" is caught and gives 0, the same as a missing extra.
		if (!TextUtils.isEmpty(cid1Str))
			try {
				cid1 = Integer.parseInt(cid1Str);
			} catch (NumberFormatException e) {
				cid1 = 0;
			}
		if (!TextUtils.isEmpty(cid2Str))
			try {
				cid2 = Integer.parseInt(cid2Str);
			} catch (NumberFormatException e) {
				cid2 = 0;
			}
		if (!TextUtils.isEmpty(type1Str))
			try {
				type = Integer.parseInt(type1Str);
			} catch (NumberFormatException e) {
				type = 0;
			}
		title = getIntent().getStringExtra("title");

		titleView.setText(title);

		// scrollable is assigned through the class, so it is a static field set before the pager
		// is configured.
		if (type != 3) {
			MyViewPager.scrollable = false;
			setupViewPager();
		} else {
			setupListView();
		}

		showLoading();
		requestGoodsList();

	}

	private void setupViewPager() {
		findViewById(R.id.lv_goods).setVisibility(View.GONE);
		viewPager = (MyViewPager) findViewById(R.id.vp_goods_list);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator_goods_list);
		// Starts with an empty adapter, null goods and 0 so the indicator can attach before any
		// data arrives.
		GoodsPagerAdapter adapter = new GoodsPagerAdapter(this,
				new ArrayList<CategoryItem>(), null, imageLoader, 0);
		viewPager.setAdapter(adapter);
		tabIndicator.setViewPager(viewPager);
	}

	private void setupListView() {
		findViewById(R.id.ll_goods_list).setVisibility(View.GONE);
		listView = (XListView) findViewById(R.id.lv_goods);
		listView.setXListViewListener(new XListView.OnXListViewListener() {
			@Override
			public void onRefresh() {
				// Load-more is re-enabled because showGoodsList turns it off after a short page.
				page = 1;
				listView.setPullLoadEnable(true);
				requestGoodsList();
				StatisticsHelper.logEvent(GoodsListActivity.this, pageName,
						"pullrefresh");
			}

			@Override
			public void onLoadMore() {
				page++;
				requestGoodsList();
				StatisticsHelper.logEvent(GoodsListActivity.this, pageName,
						"loadmore");
			}
		});
	}

	private void requestGoodsList() {
		loading = true;
		String tag = "Version:cookapp"
				+ CommonUtils.getVersionName(GoodsListActivity.this) + ";udid:"
				+ deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		// cid1 and cid2 are always sent, as "0" when they were not given.
		params.put("cid1", String.valueOf(cid1));
		params.put("cid2", String.valueOf(cid2));
		params.put("page", String.valueOf(page));
		if (!TextUtils.isEmpty(goodsSource))
			params.put("goodsSource", goodsSource);

		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null)
				headers.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession
										.getInstance().userInfo.email
										+ ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		UILApplication.dataManager.request(
				"http://api.cookapp.example/v5/goods_list1.php",
				GoodsListResult.class,
				tag,
				headers,
				params,
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object response) {
						result = (GoodsListResult) response;
						// A null reply updates no view, but the spinner and the loading flag are
						// still cleared.
						if (result != null) {
							if (type != 3) {
								showCategoryPages();
							} else {
								showGoodsList();
							}
						}
						closeLoading();
						loading = false;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The page number tells which gesture was running: above 1 means
						// load-more, otherwise refresh.
						if (type == 3 && listView != null) {
							if (page > 1)
								listView.finishLoadMore();
							else
								listView.finishRefresh();
						}
						// If page 3 fails, page goes back to 2 so the next load-more asks for 3
						// again; a failed first page stays 1.
						if (page > 1)
							page--;
						loading = false;
						closeLoading();
						Toast.makeText(GoodsListActivity.this,
								"吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * i counts the categories before the first one whose cid1 matches. For cid1 values 5, 7, 9 and
	 * cid1 7, the loop ends with i = 1 and exist true, and all three are still added.
	 */
	private void showCategoryPages() {
		categories = new ArrayList<CategoryItem>();
		int i = 0;
		boolean exist = false;
		if (result.category != null) {
			for (CategoryItem item : result.category) {
				if (!exist && Integer.valueOf(item.cid1) == cid1) {
					exist = true;
				} else if (!exist) {
					i++;
				}
				categories.add(item);
			}
		}
		GoodsPagerAdapter adapter = null;
		// The matched index reaches the adapter only for type 1; every other case passes -1.
		if (exist && type == 1) {
			adapter = new GoodsPagerAdapter(GoodsListActivity.this, categories,
					result.goods_list, imageLoader, i);
		} else {
			adapter = new GoodsPagerAdapter(GoodsListActivity.this, categories,
					result.goods_list, imageLoader, -1);
		}
		viewPager.setAdapter(adapter);
		tabIndicator.c();
		if (exist && type == 1) {
			// Only a type-1 match moves to its tab; otherwise the pager stays on its first page.
			viewPager.setCurrentItem(i);
		}

		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The title follows the selected tab only for type 1, and only when the position
				// is inside the category list.
				if (type == 1 && categories != null
						&& categories.size() > position) {
					titleView.setText(categories.get(position).name);
				}
				StatisticsHelper.logEvent(GoodsListActivity.this, pageName,
						"listpager_selected" + position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Page 1 builds a fresh adapter and ends the refresh; later pages append to the existing
	 * adapter and end the load-more.
	 */
	private void showGoodsList() {

		if (page == 1) {
			if (result.img != null) {
				ImgInfo imgInfo = new ImgInfo();
				imgInfo.img = result.img;
				imgInfo.width = result.width;
				imgInfo.height = result.height;
				imgInfo.displayWidth = displayWidth;
				// The two branches differ only in the header image flag and its ImgInfo. In both,
				// item type "0" opens GoodsDetailActivity with id and goodsSource, type "1" opens
				// MyWebView with the url, and any other type does nothing.
				goodsAdapter = new GoodsListAdapter(this, result.goods_list,
						imageLoader, true, imgInfo, pageName, "buy_list",
						new GoodsListAdapter.OnGoodsClickListener() {

							@Override
							public void onGoodsClick(GoodsItem item) {
								Intent intent = null;
								if ("0".equals(item.type)) {
									intent = new Intent(
											GoodsListActivity.this,
											GoodsDetailActivity.class);
									intent.putExtra("sourceContent",
											"buy_list");
									intent.putExtra("id", item.id);
									intent.putExtra("goodsSource",
											item.goodsSource);
								} else if ("1".equals(item.type)) {
									intent = new Intent(
											GoodsListActivity.this,
											com.caltarel.meishi.ui.MyWebView.class);
									intent.putExtra("url", item.url);
								}
								if (intent != null) {
									startActivity(intent);
								}
							}
						}

				);
			} else {
				goodsAdapter = new GoodsListAdapter(this, result.goods_list,
						imageLoader, false, null, pageName, "buy_list",
						new GoodsListAdapter.OnGoodsClickListener() {

							@Override
							public void onGoodsClick(GoodsItem item) {
								Intent intent = null;
								if ("0".equals(item.type)) {
									intent = new Intent(
											GoodsListActivity.this,
											GoodsDetailActivity.class);
									intent.putExtra("sourceContent",
											"buy_list");
									intent.putExtra("id", item.id);
									intent.putExtra("goodsSource",
											item.goodsSource);
								} else if ("1".equals(item.type)) {
									intent = new Intent(
											GoodsListActivity.this,
											com.caltarel.meishi.ui.MyWebView.class);
									intent.putExtra("url", item.url);
								}
								if (intent != null) {
									startActivity(intent);
								}
							}
						});
			}
			listView.setAdapter(goodsAdapter);
			listView.finishRefresh();
		} else {
			// goodsAdapter is null if page 1 never loaded; the new goods are then dropped.
			if (goodsAdapter != null)
				goodsAdapter.appendGoods(result.goods_list);
			listView.finishLoadMore();
		}

		// fewer than a full page means there is nothing more to load
		if (result.goods_list != null && result.goods_list.size() < 10) {
			// For example, a reply of 7 goods turns load-more off, while exactly 10 leaves it on.
			// A null goods_list never turns it off.
			listView.setPullLoadEnable(false);
		}
	}

	@Override
	protected void onResume() {
		// A page_show event is logged on every resume, including returns from a detail screen.
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.logEvent(this, pageName, "page_show");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
	}

}
