/*
 * Supplies the pages of a ranking-list pager, one page per HotTitleInfo entry, each page holding a
 * pull-to-refresh list. instantiateItem reuses one of seven pre-inflated page views, chosen by
 * position modulo 7, then either fetches the first page from the server through loadFirstPage or
 * rebuilds the list from the entry's cached items through setupList. Every response is stored in
 * the shared result field and handed to applyResult. On page 1, applyResult builds the adapter
 * chosen by the entry's t value and wires the refresh, click and scroll listeners; on later pages
 * it appends items. Scrolling onto the footer raises current_page and calls loadNextPage, and the
 * shared loading flag allows only one next-page request at a time across all pages.
 */
package com.caltarel.meishi.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.HotInfo;
import com.caltarel.meishi.mode.HotTitleInfo;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.netresponse.HotResult;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.FilterResultActivity;
import com.caltarel.meishi.ui.HotActivity;
import com.caltarel.meishi.ui.OfficialRecipeDetailActivity;
import com.caltarel.meishi.ui.RecipeDetailActivity;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.CollectionRefreshListView;
import com.caltarel.meishi.view.CollectionRefreshListView.OnRefreshListener;
import com.caltarel.meishi.view.CollectionRefreshListView.OnScrollCallBack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotPagerAdapter extends PagerAdapter {

	/**
	 * Hosting activity, used as the context for inflation, adapters and analytics events, and to
	 * start the detail screens.
	 */
	HotActivity activity;

	/**
	 * Its size is the page count. Each entry also keeps that page's state (list, current_page,
	 * has_more), so the state survives when the view slot is reused for another position.
	 */
	List<HotTitleInfo> titles = new ArrayList<HotTitleInfo>();

	/**
	 * Seven reusable page layouts. Position p uses pageViews.get(p % 7), so positions 0 and 7
	 * share one view.
	 */
	ArrayList<View> pageViews = new ArrayList<View>();

	/**
	 * One refresh header per slot, indexed by position % 7 in the same way as pageViews.
	 */
	ArrayList<View> headerViews = new ArrayList<View>();

	/**
	 * One loading footer per slot. Its presence in a list marks that more items may follow, and
	 * the scroll callbacks only load the next page while it is attached.
	 */
	ArrayList<View> footerViews = new ArrayList<View>();

	private ImageLoaderHelper placeholderLoader = new ImageLoaderHelper(R.drawable.loading_common_img);

	/**
	 * Passed to each list's setTitleHeight before its header is attached.
	 */
	int titleHeight;

	HashMap<CollectionRefreshListView, Integer> listPositions = new HashMap<CollectionRefreshListView, Integer>();

	/**
	 * A single flag for all pages. loadNextPage sets it, and both of that request's callbacks
	 * clear it. loadFirstPage neither reads nor sets it.
	 */
	boolean loading;

	/**
	 * Holds the latest response from either request. It is written immediately before each
	 * applyResult call, which reads it instead of taking a parameter.
	 */
	HotResult result;

	/**
	 * There is one adapter field per t value. The click and append paths read the field that
	 * matches title.t, so applyResult or setupList must have filled it for that t first.
	 */
	HotListAdapter favoriteAdapter;

	RankAdapter ingredientAdapter;

	SearchRankAdapter searchAdapter;

	RankAdapter categoryAdapter;

	ExpertAdapter celebrityAdapter;

	HotListAdapter commentAdapter;

	HotListAdapter beijingAdapter;

	MenuAdapter menuAdapter;

	boolean removed;

	/**
	 * Inflates all seven page, header and footer views up front. addAll copies the caller's
	 * entries into this adapter's own list, so later adds or removals on the caller's list do not
	 * change getCount.
	 */
	public HotPagerAdapter(HotActivity activity, List<HotTitleInfo> titles,int titleHeight) {
		this.activity = activity;
		this.titles.addAll(titles);
		this.titleHeight=titleHeight;
		pageViews.add(View.inflate(activity, R.layout.pager_hot, null));
		pageViews.add(View.inflate(activity, R.layout.pager_hot, null));
		pageViews.add(View.inflate(activity, R.layout.pager_hot, null));
		pageViews.add(View.inflate(activity, R.layout.pager_hot, null));
		pageViews.add(View.inflate(activity, R.layout.pager_hot, null));
		pageViews.add(View.inflate(activity, R.layout.pager_hot, null));
		pageViews.add(View.inflate(activity, R.layout.pager_hot, null));

		headerViews.add(View.inflate(activity, R.layout.header_collection_refresh, null));
		headerViews.add(View.inflate(activity, R.layout.header_collection_refresh, null));
		headerViews.add(View.inflate(activity, R.layout.header_collection_refresh, null));
		headerViews.add(View.inflate(activity, R.layout.header_collection_refresh, null));
		headerViews.add(View.inflate(activity, R.layout.header_collection_refresh, null));
		headerViews.add(View.inflate(activity, R.layout.header_collection_refresh, null));
		headerViews.add(View.inflate(activity, R.layout.header_collection_refresh, null));

		footerViews.add(View.inflate(activity, R.layout.footer_common_loading, null));
		footerViews.add(View.inflate(activity, R.layout.footer_common_loading, null));
		footerViews.add(View.inflate(activity, R.layout.footer_common_loading, null));
		footerViews.add(View.inflate(activity, R.layout.footer_common_loading, null));
		footerViews.add(View.inflate(activity, R.layout.footer_common_loading, null));
		footerViews.add(View.inflate(activity, R.layout.footer_common_loading, null));
		footerViews.add(View.inflate(activity, R.layout.footer_common_loading, null));
	}

	@Override
	public int getCount() {
		// The count follows the titles, not the seven views. With more than seven titles, several
		// positions share one view.
		return titles.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		return titles.get(position).title;
	}

	/**
	 * Pages are not detached here. instantiateItem detaches a page from its old parent before
	 * adding it again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Slot index example: position 9 gives 9 % 7 = 2, so it shares views with position 2.
		final View page = pageViews.get(position % 7);

		// The page may still be attached from an earlier instantiation. Android rejects adding a
		// view that already has a parent, so the page is detached first, and its footer is dropped
		// so the footer can be re-added by the later code.
		if (page.getParent() != null) {
			final CollectionRefreshListView listView = (CollectionRefreshListView) page.findViewById(R.id.listview);
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footerViews.get(position % 7));
			}
			container.removeView(page);
			removed = true;
		}

		final CollectionRefreshListView listView = (CollectionRefreshListView) page.findViewById(R.id.listview);
		
		// Attaches the header only once per list, and only if that header view is not already
		// inside another parent.
		if (listView.getHeaderViewsCount() < 1 && headerViews.get(position % 7).getParent() == null){
			listView.setTitleHeight(titleHeight);
			listView.setHeaderView(headerViews.get(position % 7), DensityUtils.getScreenWidth(activity));
		}
		// Clears any adapter left by another title that used this slot, so stale rows are not
		// shown while loading.
		listView.setAdapter(null);
		final HotTitleInfo titleInfo = titles.get(position);
		// A null list means the entry was never loaded, or was cleared by a refresh, so it needs a
		// network request. Otherwise the cached items are shown without a request.
		if (titleInfo.list == null) {
			loadFirstPage(listView, titleInfo, position);
		} else {
			setupList(listView, titleInfo, position);
		}
		container.addView(page);
		return page;
	}

	/**
	 * Resets the entry to page 1 and requests it. On success the response is applied and the
	 * refresh indicator is stopped. On failure only the indicator stops, and the current rows
	 * stay. The lock covers only sending the request, not the callbacks, which run later.
	 */
	private synchronized void loadFirstPage(final CollectionRefreshListView listView, final HotTitleInfo title, final int position) {
		title.current_page = 1;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("t", String.valueOf(title.t));
		params.put("page", String.valueOf(title.current_page));

		HashMap<String, String> headers = new HashMap<String, String>();
		// Adds an Authorization header only when a user is logged in. Its value is "Basic "
		// followed by the Base64 form of "email:password" encoded as UTF-8. Java always supports
		// UTF-8, so the catch branch only prints the trace.
		try {
			if (UserSession.getInstance().userInfo != null) {
				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The t value goes both into the query string and into the params map, along with the
		// format and page.
		UILApplication.dataManager.request("https://api.recipes.example/v5/top_new.php?t=" + title.t, HotResult.class, headers, params, new ContextResponseListener(activity, "") {

			@Override
			public void onBaseResponse(Object response) {
				result = (HotResult) response;
				applyResult(listView, title, position);
				listView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listView.onRefreshComplete();
			}
		});

	}

	/**
	 * The caller has already incremented current_page, so this sends the new page number. The
	 * loading check makes a second scroll event during a pending request do nothing.
	 */
	private synchronized void loadNextPage(final CollectionRefreshListView listView, final HotTitleInfo title, final int position) {
		if (!loading) {
			loading = true;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("format", "json");
			params.put("t", String.valueOf(title.t));
			params.put("page", String.valueOf(title.current_page));

			HashMap<String, String> headers = new HashMap<String, String>();
			try {
				if (UserSession.getInstance().userInfo != null) {
					headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			UILApplication.dataManager.request("https://api.recipes.example/v5/top_new.php?t=" + title.t, HotResult.class, headers, params, new ContextResponseListener(activity, "") {

				@Override
				public void onBaseResponse(Object response) {
					result = (HotResult) response;
					applyResult(listView, title, position);
					loading = false;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Rolls back the page number on failure so the next scroll retries the same
					// page. Example: page 3 fails, current_page drops to 2, and the next scroll
					// raises it to 3 again. It never drops below 1.
					if (title.current_page - 1 > 0)
						title.current_page--;
					loading = false;
				}
			});
		}
	}

	private void applyResult(final CollectionRefreshListView listView, final HotTitleInfo title, final int position) {
		// A null response or a null item list is ignored, leaving the list unchanged.
		if (result != null && result.d != null) {
			if (title.current_page == 1) {
				// The footer is added only when the first page has more than 9 items. With 10
				// items the footer appears and scroll-loading is possible; with 9 or fewer the
				// page counts as complete.
				if (result.d.size() > 9 && listView.getFooterViewsCount() < 1 && footerViews.get(position % 7).getParent() == null) {
					listView.addFooterView(footerViews.get(position % 7));
				}
				// The t value picks both the adapter type and the analytics label. A value outside
				// 1 to 8 sets no adapter, although the listeners below are still wired.
				switch (title.t) {
				case 1:
					favoriteAdapter = new HotListAdapter(activity, result.d);
					listView.setAdapter(favoriteAdapter);
					StatisticsHelper.logEvent(activity, "msj5_topList", "最爱菜谱");
					break;
				case 2:
					ingredientAdapter = new RankAdapter(activity, result.d);
					listView.setAdapter(ingredientAdapter);
					StatisticsHelper.logEvent(activity, "msj5_topList", "最热食材");
					break;
				case 3:
					searchAdapter = new SearchRankAdapter(activity, result.d);
					listView.setAdapter(searchAdapter);
					StatisticsHelper.logEvent(activity, "msj5_topList", "最热搜索");
					break;
				case 4:
					categoryAdapter = new RankAdapter(activity, result.d);
					listView.setAdapter(categoryAdapter);
					StatisticsHelper.logEvent(activity, "msj5_topList", "最热栏目");
					break;
				case 5:
					celebrityAdapter = new ExpertAdapter(activity, result.d);
					listView.setAdapter(celebrityAdapter);
					StatisticsHelper.logEvent(activity, "msj5_topList", "最热达人");
					break;
				case 6:
					commentAdapter = new HotListAdapter(activity, result.d);
					listView.setAdapter(commentAdapter);
					StatisticsHelper.logEvent(activity, "msj5_topList", "热门评论");
					break;
				case 7:
					beijingAdapter = new HotListAdapter(activity, result.d);
					listView.setAdapter(beijingAdapter);
					StatisticsHelper.logEvent(activity, "msj5_topList", "北京热门菜谱");
					break;
				case 8:
					menuAdapter = new MenuAdapter(activity, result.d);
					listView.setAdapter(menuAdapter);
					StatisticsHelper.logEvent(activity, "msj5_topList", "最爱菜单");
					break;
				}

				// A pull-to-refresh drops the cached items and the footer, then fetches page 1
				// again. applyResult re-adds the footer if the new first page is long enough.
				listView.setonRefreshListener(new OnRefreshListener() {
					@Override
					public void onRefresh() {
						title.current_page = 1;
						title.has_more = true;
						title.list = null;
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(footerViews.get(position % 7));
						}
						loadFirstPage(listView, title, position);
						StatisticsHelper.logEvent(activity, "msj5_topList", "refreshHeader");
					}
				});

				// List positions include the header at row 0, so position 3 maps to item index 2.
				// The bounds check ignores taps on the header and footer rows.
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						StatisticsHelper.logEvent(activity, "msj5_topList", "itemClick_");
						switch (title.t) {
						case 1:
							if (position - 1 >= 0 && position - 1 < favoriteAdapter.items.size()) {
								HotInfo hotInfo = favoriteAdapter.items.get(position - 1);
								Intent intent = new Intent(activity, CookDetailActivity.class);
								intent.putExtra("dish_id", hotInfo.id);
								intent.putExtra("pre_title", "排行榜");
								activity.startActivity(intent);
							}
							break;
						case 2:
							// The ingredient and search rankings both open the filter screen, with
							// the item title as keyword and title and filter_type 5.
							if (position - 1 >= 0 && position - 1 < ingredientAdapter.hotList.size()) {
								HotInfo hotInfo = ingredientAdapter.hotList.get(position - 1);
								Intent intent = new Intent(activity, FilterResultActivity.class);
								intent.putExtra("keywords", hotInfo.title);
								intent.putExtra("title", hotInfo.title);
								intent.putExtra("pre_title", "排行榜");
								intent.putExtra("filter_type",5);
								activity.startActivity(intent);
							}
							break;
						case 3:
							if (position - 1 >= 0 && position - 1 < searchAdapter.hotList.size()) {
								HotInfo hotInfo = searchAdapter.hotList.get(position - 1);
								Intent intent = new Intent(activity, FilterResultActivity.class);
								intent.putExtra("keywords", hotInfo.title);
								intent.putExtra("pre_title", "排行榜");
								intent.putExtra("title", hotInfo.title);
								intent.putExtra("filter_type",5);
								activity.startActivity(intent);
							}
							break;
						case 4:
							// The category ranking passes bcid, classname and cid. bclassname is
							// added only when ft is non-empty, and is_recipe is set to false only
							// when sft is "0".
							if (position - 1 >= 0 && position - 1 < categoryAdapter.hotList.size()) {
								HotInfo hotInfo = categoryAdapter.hotList.get(position - 1);

								Intent intent = new Intent(activity, FilterResultActivity.class);
								intent.putExtra("bcid", hotInfo.bcid);
								intent.putExtra("pre_title", "排行榜");
								if (hotInfo.ft != null && !"".equals(hotInfo.ft)) {
									intent.putExtra("bclassname", hotInfo.ft);
								}
								intent.putExtra("classname", hotInfo.title);
								intent.putExtra("cid", hotInfo.id);
								if ("0".equals(hotInfo.sft)) {
									intent.putExtra("is_recipe", false);
								}
								activity.startActivity(intent);
							}
							break;
						case 5:
							if (position - 1 >= 0 && position - 1 < celebrityAdapter.hotList.size()) {
								HotInfo hotInfo = celebrityAdapter.hotList.get(position - 1);
								// Opens the user's space only for an id that is neither null nor
								// "0". Other taps in this case do nothing.
								if (hotInfo.id != null && !"0".equals(hotInfo.id)) {
									Navigator.openOthersSpace(activity, hotInfo.id, "排行榜", hotInfo.title);
								}
							}
							break;
						case 6:
							if (position - 1 >= 0 && position - 1 < commentAdapter.items.size()) {
								HotInfo hotInfo = commentAdapter.items.get(position - 1);
								Intent intent = new Intent(activity, CookDetailActivity.class);
								intent.putExtra("dish_id", hotInfo.id);
								intent.putExtra("pre_title", "排行榜");
								activity.startActivity(intent);
							}
							break;

						case 7:
							if (position - 1 >= 0 && position - 1 < beijingAdapter.items.size()) {
								HotInfo hotInfo = beijingAdapter.items.get(position - 1);
								Intent intent = new Intent(activity, CookDetailActivity.class);
								intent.putExtra("dish_id", hotInfo.id);
								intent.putExtra("pre_title", "排行榜");
								activity.startActivity(intent);
							}
							break;
						case 8:
							if (position - 1 >= 0 && position - 1 < menuAdapter.items.size()) {
								HotInfo hotInfo = menuAdapter.items.get(position - 1);
								// A type of 0 opens the recipe detail screen and a type of 1 opens
								// the official recipe screen. Any other type ignores the tap.
								if (hotInfo.type == 0) {
									Intent intent = new Intent(activity, RecipeDetailActivity.class);
									intent.putExtra("recipe_id", hotInfo.id);
									intent.putExtra("title", hotInfo.title);
									intent.putExtra("pre_title", "排行榜");
									activity.startActivity(intent);
								} else if (1 == hotInfo.type) {
									Intent intent = new Intent(activity, OfficialRecipeDetailActivity.class);
									intent.putExtra("recipe_id", hotInfo.id);
									intent.putExtra("title", hotInfo.title);
									intent.putExtra("pre_title", "排行榜");
									activity.startActivity(intent);
								}
							}
							break;
						}
					}

				});

				listView.setOnScrollCallBack(new OnScrollCallBack() {
					@Override
					public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// Loads the next page once the last row is visible and the footer is
						// attached. Example: first visible row 15 plus 5 visible rows equals a
						// total of 20. An empty list or a missing footer never triggers a load.
						if (totalItemCount > 0 && listView.getFooterViewsCount() > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
							if (!loading) {
								title.current_page++;
								loadNextPage(listView, title, position);
								StatisticsHelper.logEvent(activity, "msj5_topList", "refreshFooter");
							}
						}
					}
				});
				// Caches the first page on the entry, so a later instantiateItem for this position
				// uses setupList instead of a request.
				title.list = result.d;
			} else {
				// An empty later page ends paging: the footer is removed and has_more is cleared.
				// Because the scroll callbacks need the footer, no further loads start. If no
				// footer is attached, the else branch runs and appends nothing.
				if (result.d.size() == 0 && listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerViews.get(position % 7));
					title.has_more = false;
				} else {
					// The cached list can be null if a refresh cleared it while this request was
					// in flight. In that case only the adapter receives the new items.
					if (title.list != null) {
						title.list.addAll(result.d);
					}
					// Appends to the adapter field for this t value. That field must already hold
					// the adapter built for this list by the page-1 path or by setupList.
					switch (title.t) {
					case 1:
						favoriteAdapter.addItems(result.d);
						break;
					case 2:
						ingredientAdapter.addItems(result.d);
						break;
					case 3:
						searchAdapter.addItems(result.d);
						break;
					case 4:
						categoryAdapter.addItems(result.d);
						break;
					case 5:
						celebrityAdapter.addItems(result.d);
						break;
					case 6:
						commentAdapter.addItems(result.d);
						break;

					case 7:
						beijingAdapter.addItems(result.d);
						break;
					case 8:
						menuAdapter.addItems(result.d);
						break;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds a page from the entry's cached items without a request. This runs when
	 * instantiateItem finds title.list already set.
	 */
	public void setupList(final CollectionRefreshListView listView, final HotTitleInfo title, final int position) {
		
		// The footer is shown only while has_more holds and the footer view is free. Otherwise any
		// footer is removed, which disables scroll-loading for this list.
		if (title.has_more && listView.getFooterViewsCount() < 1 && footerViews.get(position % 7).getParent() == null) {
			listView.addFooterView(footerViews.get(position % 7));
		} else if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(footerViews.get(position % 7));
		}

		// Creates a new adapter over the cached list each time and replaces the field for this t
		// value.
		switch (title.t) {
		case 1:
			favoriteAdapter = new HotListAdapter(activity, title.list);
			listView.setAdapter(favoriteAdapter);
			StatisticsHelper.logEvent(activity, "msj5_topList", "最爱菜谱");
			break;
		case 2:
			ingredientAdapter = new RankAdapter(activity, title.list);
			listView.setAdapter(ingredientAdapter);
			StatisticsHelper.logEvent(activity, "msj5_topList", "最热食材");
			break;
		case 3:
			searchAdapter = new SearchRankAdapter(activity, title.list);
			listView.setAdapter(searchAdapter);
			StatisticsHelper.logEvent(activity, "msj5_topList", "最热搜索");
			break;
		case 4:
			categoryAdapter = new RankAdapter(activity, title.list);
			listView.setAdapter(categoryAdapter);
			StatisticsHelper.logEvent(activity, "msj5_topList", "最热栏目");
			break;
		case 5:
			celebrityAdapter = new ExpertAdapter(activity, title.list);
			listView.setAdapter(celebrityAdapter);
			StatisticsHelper.logEvent(activity, "msj5_topList", "最热达人");
			break;
		case 6:
			commentAdapter = new HotListAdapter(activity, title.list);
			listView.setAdapter(commentAdapter);
			StatisticsHelper.logEvent(activity, "msj5_topList", "热门评论");
			break;

		case 7:
			beijingAdapter = new HotListAdapter(activity, title.list);
			listView.setAdapter(beijingAdapter);
			StatisticsHelper.logEvent(activity, "msj5_topList", "北京热门菜谱");
			break;
		case 8:
			menuAdapter = new MenuAdapter(activity, title.list);
			listView.setAdapter(menuAdapter);
			StatisticsHelper.logEvent(activity, "msj5_topList", "最爱菜单");
			break;
		}

		// Resets the page number, has_more and the cache, then fetches page 1 again. When the
		// response arrives, applyResult adds the footer only if none is attached.
		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				title.current_page = 1;
				title.has_more = true;
				title.list = null;
				loadFirstPage(listView, title, position);
				StatisticsHelper.logEvent(activity, "msj5_topList", "refreshHeader");
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike the page-1 path, this analytics label includes the title text of the
				// entry.
				StatisticsHelper.logEvent(activity, "msj5_topList", "itemClick_" + title.title);
				switch (title.t) {
				case 1:
					if (position - 1 >= 0 && position - 1 < favoriteAdapter.items.size()) {
						HotInfo hotInfo = favoriteAdapter.items.get(position - 1);
						Intent intent = new Intent(activity, CookDetailActivity.class);
						intent.putExtra("dish_id", hotInfo.id);
						intent.putExtra("pre_title", "排行榜");
						activity.startActivity(intent);
					}
					break;
				case 2:
					// As in applyResult, position minus one gives the item index, because the
					// header takes row 0.
					if (position - 1 >= 0 && position - 1 < ingredientAdapter.hotList.size()) {
						HotInfo hotInfo = ingredientAdapter.hotList.get(position - 1);
						Intent intent = new Intent(activity, FilterResultActivity.class);
						intent.putExtra("keywords", hotInfo.title);
						intent.putExtra("pre_title", "排行榜");
						intent.putExtra("title", hotInfo.title);
						intent.putExtra("filter_type",5);
						activity.startActivity(intent);
					}
					break;
				case 3:
					if (position - 1 >= 0 && position - 1 < searchAdapter.hotList.size()) {
						HotInfo hotInfo = searchAdapter.hotList.get(position - 1);
						Intent intent = new Intent(activity, FilterResultActivity.class);
						intent.putExtra("keywords", hotInfo.title);
						intent.putExtra("pre_title", "排行榜");
						intent.putExtra("title", hotInfo.title);
						intent.putExtra("filter_type",5);
						activity.startActivity(intent);
					}
					break;
				case 4:
					// Uses the same extras as the page-1 path: bclassname only when ft is
					// non-empty, and is_recipe false only when sft is "0".
					if (position - 1 >= 0 && position - 1 < categoryAdapter.hotList.size()) {
						HotInfo hotInfo = categoryAdapter.hotList.get(position - 1);

						Intent intent = new Intent(activity, FilterResultActivity.class);
						intent.putExtra("bcid", hotInfo.bcid);
						if (hotInfo.ft != null && !"".equals(hotInfo.ft)) {
							intent.putExtra("bclassname", hotInfo.ft);
						}
						intent.putExtra("classname", hotInfo.title);
						intent.putExtra("cid", hotInfo.id);
						if ("0".equals(hotInfo.sft)) {
							intent.putExtra("is_recipe", false);
						}
						intent.putExtra("pre_title", "排行榜");
						activity.startActivity(intent);
					}
					break;
				case 5:
					if (position - 1 >= 0 && position - 1 < celebrityAdapter.hotList.size()) {
						HotInfo hotInfo = celebrityAdapter.hotList.get(position - 1);
						if (hotInfo.id != null && !"0".equals(hotInfo.id)) {
							Navigator.openOthersSpace(activity, hotInfo.id, "排行榜", hotInfo.title);
						}
					}
					break;
				case 6:
					if (position - 1 >= 0 && position - 1 < commentAdapter.items.size()) {
						HotInfo hotInfo = commentAdapter.items.get(position - 1);
						Intent intent = new Intent(activity, CookDetailActivity.class);
						intent.putExtra("dish_id", hotInfo.id);
						intent.putExtra("pre_title", "排行榜");
						activity.startActivity(intent);
					}
					break;

				case 7:
					if (position - 1 >= 0 && position - 1 < beijingAdapter.items.size()) {
						HotInfo hotInfo = beijingAdapter.items.get(position - 1);
						Intent intent = new Intent(activity, CookDetailActivity.class);
						intent.putExtra("dish_id", hotInfo.id);
						intent.putExtra("pre_title", "排行榜");
						activity.startActivity(intent);
					}
					break;
				case 8:
					// Only type 0 and type 1 menu items open a screen. Other types do nothing.
					if (position - 1 >= 0 && position - 1 < menuAdapter.items.size()) {
						HotInfo hotInfo = menuAdapter.items.get(position - 1);
						if (hotInfo.type == 0) {
							Intent intent = new Intent(activity, RecipeDetailActivity.class);
							intent.putExtra("recipe_id", hotInfo.id);
							intent.putExtra("pre_title", "排行榜");
							intent.putExtra("title", hotInfo.title);
							activity.startActivity(intent);
						} else if (1 == hotInfo.type) {
							Intent intent = new Intent(activity, OfficialRecipeDetailActivity.class);
							intent.putExtra("recipe_id", hotInfo.id);
							intent.putExtra("pre_title", "排行榜");
							intent.putExtra("title", hotInfo.title);
							activity.startActivity(intent);
						}
					}
					break;
				}
			}
		});

		listView.setOnScrollCallBack(new OnScrollCallBack() {
			@Override
			public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Uses the same last-row rule as the page-1 path, but logs no analytics event when
				// it triggers a load.
				if (totalItemCount > 0 && listView.getFooterViewsCount() > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
					if (!loading) {
						title.current_page++;
						loadNextPage(listView, title, position);
					}
				}
			}
		});
	}
}
