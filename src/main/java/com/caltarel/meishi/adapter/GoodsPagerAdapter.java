/*
 * Builds a swipeable set of goods lists, one page per category, and inflates every page's view in
 * the constructor. When the pager creates a page, the list is hidden and wired for pull-to-refresh
 * and load-more, and loadPage fetches the category's first page. Refresh resets the category's
 * current_page to 1 and load-more raises it by one before fetching. A reply for page 1 replaces
 * the list's adapter through bindGoods, and a reply for a later page appends through appendGoods.
 * Each category's current_page is the state all these steps share.
 */
package com.caltarel.meishi.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.GoodsItem;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.GoodsListResult;
import com.caltarel.meishi.netresponse.GoodsListResult.CategoryItem;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.GoodsDetailActivity;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class GoodsPagerAdapter extends PagerAdapter {

	BaseActivity activity;
	ArrayList<CategoryItem> categories = new ArrayList<GoodsListResult.CategoryItem>();
	ArrayList<View> pageViews = new ArrayList<View>();
	ArrayList<GoodsItem> goodsItems = new ArrayList<GoodsItem>();
	/**
	 * Stays true until loadPage first runs for preloadPosition. That one call shows the goods
	 * passed in, and every later load goes to the network.
	 */
	boolean firstLoad;
	int preloadPosition;

	ImageLoaderHelper listener;

	public GoodsPagerAdapter(BaseActivity context,
			ArrayList<CategoryItem> categories, ArrayList<GoodsItem> goodsItems, ImageLoaderHelper listener, int preloadPosition) {
		this.categories.clear();
		this.categories.addAll(categories);
		if(goodsItems != null) {
			this.goodsItems.clear();
			this.goodsItems.addAll(goodsItems);
		}
		activity = context;
		this.listener = listener;
		firstLoad = true;

		pageViews.clear();
		this.preloadPosition = preloadPosition;
		// One page view per category, so pageViews.size() always equals getCount(). For any valid
		// position the modulo used below changes nothing, e.g. 2 % 5 = 2.
		for (int i = 0; i < categories.size(); i++) {
			pageViews.add(View.inflate(activity, R.layout.pager_goods_list, null));
		}

	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageViews.get(position % pageViews.size()));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return categories.get(position % pageViews.size()).name;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The same inflated view is added back each time the page is created, and destroyItem
		// removes that view again.
		container.addView(pageViews.get(position % pageViews.size()), 0);

		final XListView listView = ((XListView) pageViews.get(
				position % pageViews.size()).findViewById(R.id.lv_goods_list));
		// The list stays hidden until the first bind or server reply arrives. Each path in
		// loadPage makes it visible again, including the error path.
		listView.setVisibility(View.INVISIBLE);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.OnXListViewListener() {

			@Override
			public void onRefresh() {
				categories.get(position % pageViews.size()).current_page = 1;
				listView.setPullLoadEnable(true);
				loadPage(listView, position);
				StatisticsHelper.logEvent(activity, "buy_goods_list", "pullrefresh");
			}

			@Override
			public void onLoadMore() {
				categories.get(position % pageViews.size()).current_page++;
				loadPage(listView, position);
				StatisticsHelper.logEvent(activity, "buy_goods_list", "loadmore");
			}
		});

		// A page created again after being destroyed starts over. Its old adapter is dropped and
		// it reloads from page 1.
		listView.setAdapter(null);
		categories.get(position % pageViews.size()).current_page = 1;
		loadPage(listView, position);

		return pageViews.get(position % pageViews.size());
	}

	public void loadPage(final XListView listView, final int position) {

		// This path binds the constructor's goods with no request. If another page loads first,
		// firstLoad remains true until the preload page is reached.
		if (firstLoad && position == preloadPosition) {
			// It's firstLoad and current page is preload page, just bind the
			// data.
			bindGoods(listView, goodsItems);
			firstLoad = false;

			if (listView.getVisibility() == View.INVISIBLE) {
				listView.setVisibility(View.VISIBLE);
			}

		} else {
			// Load the page.
			String userAgent = "Version:cookbook"
					+ CommonUtils.getVersionName(activity) + ";udid:"
					+ BaseActivity.deviceId;

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("format", "json");
			params.put(
					"cid1",
					String.valueOf(categories
							.get(position % pageViews.size()).cid1));
			params.put(
					"cid2",
					String.valueOf(categories
							.get(position % pageViews.size()).cid2));
			params.put(
					"page",
					String.valueOf(categories
							.get(position % pageViews.size()).current_page));
			// The source of the first preloaded item is sent with every request. With no preloaded
			// goods, the parameter is left out.
			if (!goodsItems.isEmpty()) {
				params.put(
						"goodsSource",
						goodsItems.get(0).goodsSource);
			}

			HashMap<String, String> headers = new HashMap<String, String>();
			// The header holds the Base64 of "email:password" in UTF-8, and it is added only when
			// a user is logged in. If the encoding fails, the request goes out without the header.
			try {
				if (UserSession.getInstance().userInfo != null) {
					headers.put(
							"Authorization",
							"Basic "
									+ Base64Encoder.encode((UserSession
											.getInstance().userInfo.email + ":" + UserSession
											.getInstance().userInfo.password)
											.getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			UILApplication.dataManager.request("http://api.cookbook.example/v5/goods_list1.php",
					GoodsListResult.class, userAgent, headers, params,
					new ContextResponseListener(activity, "") {

						@Override
						public void onBaseResponse(Object state) {
							GoodsListResult result = (GoodsListResult) state;
							if (result != null && result.goods_list != null) {
								// Page 1 replaces the whole adapter, so a refresh discards the
								// rows it had before. Later pages append to the existing adapter.
								if (categories.get(position % pageViews.size()).current_page == 1) {
									bindGoods(listView, result.goods_list);
									listView.finishRefresh();
								} else {
									appendGoods(listView, result.goods_list);
									listView.finishLoadMore();
								}
								// A reply with fewer than 10 items ends paging, because load-more
								// is turned off. The same rule runs in bindGoods for the preloaded
								// goods.
								if (result.goods_list.size() < 10) {
									listView.setPullLoadEnable(false);
								}
							}
							if (listView.getVisibility() == View.INVISIBLE) {
								listView.setVisibility(View.VISIBLE);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed load-more undoes its increment, so the next attempt asks
							// for the same page again. For example, a failed page 3 goes back to
							// 2, and the next load-more requests 3 again. Page 1 is never lowered.
							if (categories.get(position % pageViews.size()).current_page > 1) {
								categories.get(position % pageViews.size()).current_page--;
							}
							listView.finishRefresh();
							listView.finishLoadMore();

							if (listView.getVisibility() == View.INVISIBLE) {
								listView.setVisibility(View.VISIBLE);
							}

							Toast.makeText(activity, "吃得太撑，稍后再试吧",
									Toast.LENGTH_SHORT).show();

						}
					});
		}
	}

	/**
	 * Each call installs a fresh GoodsListAdapter. Its click handler opens GoodsDetailActivity for
	 * type "0" and MyWebView with the item's url for type "1". Any other type does nothing.
	 */
	private void bindGoods(final XListView listView,
			final ArrayList<GoodsItem> goods) {
		listView.setAdapter(new GoodsListAdapter(
				activity,
				goods,
				listener,
				false,
				null,
				"buy_goods_list",
				"buy_cover",
				new GoodsListAdapter.OnGoodsClickListener() {

					@Override
					public void onGoodsClick(GoodsItem item) {
						Intent intent = null;
						if ("0".equals(item.type)) {
							intent = new Intent(activity,
									GoodsDetailActivity.class);
							intent.putExtra("sourceContent", "buy_cover");
							intent.putExtra("id", item.id);
							intent.putExtra("goodsSource", item.goodsSource);
						} else if ("1".equals(item.type)) {
							intent = new Intent(activity, MyWebView.class);
							intent.putExtra("url", item.url);
						}
						if (intent != null) {
							activity.startActivity(intent);
						}
					}
				}));
		if (goods.size() < 10) {
			listView.setPullLoadEnable(false);
		}
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter, so the goods adapter has to be
	 * unwrapped first. This requires bindGoods to have set a GoodsListAdapter before any later
	 * page arrives.
	 */
	private void appendGoods(XListView listView,
			final ArrayList<GoodsItem> goods) {
		((GoodsListAdapter) ((HeaderViewListAdapter) listView.getAdapter())
				.getWrappedAdapter()).appendGoods(goods);
	}
}
