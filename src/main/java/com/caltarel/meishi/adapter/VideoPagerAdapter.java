/*
 * Supplies three ViewPager pages, each a pull-to-refresh XListView filled from one video endpoint
 * with a different sort value. Sort 1 is newest, with a header of recommended authors and a banner
 * carousel; 2 is hot and 3 is albums. Each page's state lives in a ListState subclass built on
 * first bind and reused on rebind. requestPage sends the request and dispatches by sortType to a
 * handler that replaces the adapter on refresh, appends items and decides whether more pages
 * remain. One loadingMore flag serves all pages, and a main-thread Handler advances the banner
 * every 5 seconds while it is not touched.
 */
package com.caltarel.meishi.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.NewHomeTop3Info;
import com.caltarel.meishi.mode.VideoListInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.VideoRecipeResult;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.MainActivity2;
import com.caltarel.meishi.ui.VideoAlbumActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.TrackingUtils;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.view.CirclePageIndicator3;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoPagerAdapter extends PagerAdapter {

	/**
	 * One view per page, kept for the adapter's lifetime; destroyItem detaches a view but leaves
	 * it in this list, so a rebind reuses the same view.
	 */
	public ArrayList<View> pageViews = new ArrayList<View>();

	BaseActivity activity;

	/**
	 * Category for events logged from the lists and the recommendation row; banner events use
	 * statsPage instead.
	 */
	public String trackingCategory = "ms_video";

	public String statsPage;

	/**
	 * Null until page 0 is first bound; the auto-scroll handler and setTopBanners check for null.
	 */
	NewState newState;

	HotState hotState;

	AlbumState albumState;

	/**
	 * Time of the last successful response, shown as the refresh time when a pull starts.
	 */
	private long lastRefreshTime;

	private static final int MSG_SCROLL = 4;

	/**
	 * Shared by all three pages. Only loadPageOnce sets it, and either response callback clears
	 * it, so a refresh or load-more on any page is refused while one is pending.
	 */
	boolean loadingMore = false;

	/**
	 * Runs on the main looper because it moves views. Each MSG_SCROLL advances the banner one page
	 * and queues the next message. The chain stops when there are no banner pages. It is not
	 * renewed while the user drags, a fake drag runs, or MainActivity2.instance is null. Touch
	 * release or startAutoScroll restarts it.
	 */
	Handler autoScrollHandler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (MSG_SCROLL == msg.what && newState != null) {
						if (0 == newState.topIndicator.pageCount) {
							autoScrollHandler.removeMessages(MSG_SCROLL);
						} else {
							if (!newState.userDragging
									&& !newState.topPager.isFakeDragging()
									&& MainActivity2.instance != null) {
								int curItem = newState.topPager
										.getCurrentItem();
								newState.topPager.setCurrentItem(curItem + 1,
										true);
								// The indicator gets the page modulo the real count: curItem 7
								// with 3 banners selects dot 8 % 3 = 2.
								newState.topIndicator
										.setCurrentItem((curItem + 1)
												% newState.topIndicator.pageCount);
								autoScrollHandler.sendEmptyMessageDelayed(
										MSG_SCROLL, 5000);
							}
						}
						return true;
					} else {
						return false;
					}
				}
			});

	/**
	 * Always three pages, matching the three cases in instantiateItem.
	 */
	public VideoPagerAdapter(BaseActivity activity) {
		this.activity = activity;
		pageViews.add(View.inflate(activity, R.layout.pager_video, null));
		pageViews.add(View.inflate(activity, R.layout.pager_video, null));
		pageViews.add(View.inflate(activity, R.layout.pager_video, null));
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key object.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
		arg0.removeView((View) arg2);
	}

	@Override
	public Object instantiateItem(ViewGroup arg0, int arg1) {
		// The first bind of each position builds its state and starts loading; later binds only
		// re-wire the list view.
		View view = pageViews.get(arg1);
		switch (arg1) {
		case 0:
			bindNewPage(view);
			break;

		case 1:
			bindHotPage(view);
			break;

		case 2:
			bindAlbumPage(view);
			break;
		}
		arg0.addView(view);
		return view;
	}

	private void bindAlbumPage(View view) {
		if (albumState == null) {
			albumState = new AlbumState();
			albumState.statsTag = "album";
			// sortType sets the request's sort parameter and also picks the result handler in
			// requestPage.
			albumState.sortType = 3;
			albumState.listView = (XListView) view
					.findViewById(R.id.lv_videolist);
			albumState.listView.setPullRefreshEnable(true);
			albumState.emptyView = view.findViewById(R.id.iv_no_content);
			albumState.progressView = view.findViewById(R.id.progressbar);

			albumState.adapter = new VideoAlbumAdapter(activity, null);
			albumState.listView.setAdapter(albumState.adapter);
			albumState.listView.startLoadMore();
			albumState.listView
					.setXListViewListener(new XListView.OnXListViewListener() {

						@Override
						public void onRefresh() {
							// If any request is pending, the pull ends at once instead of waiting.
							albumState.listView.setRefreshTime(CommonUtils
									.formatRecentTime(lastRefreshTime));
							if (loadingMore) {
								albumState.listView.finishRefresh();
							} else {
								albumState.refreshing = true;
								loadPageOnce(albumState);
							}
						}

						@Override
						public void onLoadMore() {

						}
					});
			// The first load goes through loadPage, which neither checks nor sets loadingMore.
			loadPage(albumState);
		} else {
			albumState.listView = (XListView) view
					.findViewById(R.id.lv_videolist);
			albumState.listView.setPullRefreshEnable(true);
			if (albumState.listView.getHeaderViewsCount() > 1) {
				albumState.listView
						.removeHeaderView(newState.headerView);
			}
			albumState.listView.setAdapter(albumState.adapter);
			// On rebind the scroll listener is installed at once; on first bind it is added only
			// after the first non-empty page arrives.
			albumState.listView.setOnScrollListener(new LoadMoreListener(albumState));
		}
	}

	private void bindHotPage(View view) {
		if (hotState == null) {
			hotState = new HotState();
			hotState.statsTag = "hot";
			hotState.sortType = 2;
			hotState.listView = (XListView) view
					.findViewById(R.id.lv_videolist);
			hotState.listView.setPullRefreshEnable(true);
			hotState.emptyView = view.findViewById(R.id.iv_no_content);
			hotState.progressView = view.findViewById(R.id.progressbar);

			// The hot list hides the divider above its first row; the new list shows it.
			hotState.adapter = new VideoListAdapter(activity, null, true, false, true, trackingCategory, hotState.statsTag);
			hotState.listView.setAdapter(hotState.adapter);
			hotState.listView.startLoadMore();
			hotState.listView.setXListViewListener(new XListView.OnXListViewListener() {

				@Override
				public void onRefresh() {
					hotState.listView.setRefreshTime(CommonUtils
							.formatRecentTime(lastRefreshTime));
					if (loadingMore) {
						hotState.listView.finishRefresh();
					} else {
						hotState.refreshing = true;
						loadPageOnce(hotState);
					}
				}

				@Override
				public void onLoadMore() {

				}
			});
			loadPage(hotState);
		} else {
			hotState.listView = (XListView) view
					.findViewById(R.id.lv_videolist);
			hotState.listView.setPullRefreshEnable(true);
			if (hotState.listView.getHeaderViewsCount() > 1) {
				hotState.listView
						.removeHeaderView(newState.headerView);
			}
			hotState.listView.setAdapter(hotState.adapter);
			hotState.listView.setOnScrollListener(new LoadMoreListener(hotState));
		}
	}

	private void bindNewPage(View view) {
		if (newState == null) {
			newState = new NewState();
			newState.statsTag = "new";
			newState.sortType = 1;
			newState.listView = (XListView) view
					.findViewById(R.id.lv_videolist);
			newState.listView.setPullRefreshEnable(true);
			newState.emptyView = view.findViewById(R.id.iv_no_content);
			newState.progressView = view.findViewById(R.id.progressbar);

			newState.headerView = View.inflate(activity,
					R.layout.header_video_list, null);
			newState.daRenLayout = (LinearLayout) newState.headerView
					.findViewById(R.id.ll_daren_layout);
			newState.daRenTitle = (TextView) newState.headerView
					.findViewById(R.id.tv_daren_title);
			newState.daRenList = (LinearLayout) newState.headerView
					.findViewById(R.id.ll_daren_list);
			newState.topAdLayout = (RelativeLayout) newState.headerView
					.findViewById(R.id.rl_top_ad);
			newState.topPager = (ViewPager) newState.headerView
					.findViewById(R.id.viewpager_top);
			// The banner is 26/75 of the screen width: 1080 px gives 374 px after truncation.
			int height = (int) (activity.displayWidth * 26.0f / 75.0f);
			newState.topAdLayout.getLayoutParams().height = height;
			newState.topPager.getLayoutParams().height = height;
			newState.topIndicator = (CirclePageIndicator3) newState.headerView
					.findViewById(R.id.indicator_top);

			// The header is added as a non-selectable row above the video rows.
			newState.listView.addHeaderView(newState.headerView, null, false);

			newState.adapter = new VideoListAdapter(activity, null, true, true, true, trackingCategory, newState.statsTag);
			newState.listView.setAdapter(newState.adapter);
			newState.listView.startLoadMore();
			newState.listView.setXListViewListener(new XListView.OnXListViewListener() {

				@Override
				public void onRefresh() {
					newState.listView.setRefreshTime(CommonUtils
							.formatRecentTime(lastRefreshTime));
					if (loadingMore) {
						newState.listView.finishRefresh();
					} else {
						newState.refreshing = true;
						loadPageOnce(newState);
					}
				}

				@Override
				public void onLoadMore() {

				}
			});
			loadPage(newState);
		} else {
			newState.listView = (XListView) view
					.findViewById(R.id.lv_videolist);
			newState.listView.setPullRefreshEnable(true);
			// The header is removed when the count exceeds one and then added again, so repeated
			// binds do not stack copies.
			if (newState.listView.getHeaderViewsCount() > 1) {
				newState.listView
						.removeHeaderView(newState.headerView);
			}
			newState.listView.addHeaderView(newState.headerView);
			newState.listView.setAdapter(newState.adapter);
			newState.listView.setOnScrollListener(new LoadMoreListener(newState));
		}
	}

	/**
	 * Fills the recommended-author row only once; later pages keep its existing tiles, and a
	 * missing or empty recommendation list hides the row. Each tile is a fifth of the screen
	 * width, and its icon is 20dp narrower: at 1080 px, with 20dp as 60 px, tiles are 216 px and
	 * icons 156 px square.
	 */
	private void bindRecommend(VideoListInfo result) {
		if (result.video_recommend != null && result.video_recommend.data != null
				&& result.video_recommend.data.size() > 0) {
			if (newState.daRenList.getChildCount() <= 0) {
				final int width = activity.displayWidth / 5 - DensityUtils.dipToPx(activity, 20);
				int itemWidth = activity.displayWidth / 5;
				newState.daRenLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < result.video_recommend.data.size(); i++) {
					final VideoListInfo.VideoRecommend item = result.video_recommend.data.get(i);
					final View itemView = View.inflate(activity,
							R.layout.item_video_meishijia, null);
					newState.daRenList.addView(itemView);
					ImageView icon = (ImageView) itemView
							.findViewById(R.id.iv_user_icon);
					icon.getLayoutParams().width = width;
					icon.getLayoutParams().height = width;
					TextView name = (TextView) itemView
							.findViewById(R.id.tv_user_name);
					activity.imageLoader.displayImage(item.img, icon);
					name.setText(item.name);
					itemView.getLayoutParams().width = itemWidth;
					
					// The index is captured for the event name; the item itself is read back from
					// the view tag on click.
					final int index = i;
  					itemView.setTag(item);
					itemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final VideoListInfo.VideoRecommend item = (VideoListInfo.VideoRecommend) v.getTag();
							if (item != null) {
								StatisticsHelper.logEvent(activity, trackingCategory, "drag_item_" + index);
								Intent i = new Intent(activity, VideoAlbumActivity.class);
								i.putExtra("id", item.id);
								activity.startActivity(i);
							}
						}
					});
				}
			}
		} else {
			newState.daRenLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Unguarded load, used for each page's first request.
	 */
	private void loadPage(final ListState state) {
		requestPage(state);
	}

	/**
	 * Guarded load for refresh and load-more; the flag is set before sending and cleared in both
	 * callbacks.
	 */
	private void loadPageOnce(final ListState state) {
		if (!loadingMore) {
			loadingMore = true;
			requestPage(state);
		}
	}

	private void requestPage(final ListState state) {
		// The User-Agent carries the app version name and the device id.
		String userAgent = "Version:recipeapp" + CommonUtils.getVersionName(activity) + ";udid:" + BaseActivity.deviceId;
		String path = "http://api105.example/v5/video_recipe.php?format=json";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("format", "json");
		// A refresh always asks for page 1; otherwise the request uses the next page tracked in
		// state.
		param.put("page", String.valueOf(state.refreshing ? 1 : state.page));
		param.put("sort", String.valueOf(state.sortType));
		HashMap<String, String> headMap = new HashMap<String, String>();
		try {
			// With a logged-in user, an HTTP Basic Authorization header is built from the Base64
			// of email:password in UTF-8; without one, no auth header is sent.
			if (UserSession.getInstance().userInfo != null) {
				headMap.put("Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession.getInstance().userInfo.email
										+ ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		UILApplication.dataManager.request(path, VideoRecipeResult.class, userAgent,
				headMap, param, new ContextResponseListener(activity,
						"") {

					@Override
					public void onBaseResponse(Object response) {
						// Cleared first, so the handlers and later scrolls can start new loads.
						loadingMore = false;						
						VideoRecipeResult result = (VideoRecipeResult) response;

						lastRefreshTime = System.currentTimeMillis();
						// After a successful refresh the page is reset to 1 and then advanced
						// below, so the next load-more asks for page 2.
						if (state.refreshing && result != null) {
							state.page = 1;
							state.hasMore = true;
						}
						// Advances on every success callback, even when the result is null.
						state.page = state.page + 1;
						if (result != null) {
							switch (state.sortType) {
							case 1:
								handleNewResult(result);
								break;

							case 2:
								handleHotResult(result);
								break;

							case 3:
								handleAlbumResult(result);
								break;
							}
						}
						// refreshing is cleared only after dispatch, because the handlers read it
						// to decide whether to replace the adapter.
						if (state.refreshing) {
							state.refreshing = false;
							state.listView.finishRefresh();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors also clear the shared flag and end a pull, then show a short
						// toast; page stays the same, so the same page is requested next time.
						loadingMore = false;
						if (state.refreshing) {
							state.refreshing = false;
							state.listView.finishRefresh();
						}
						Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * On refresh a new empty adapter replaces the old one, which drops all earlier pages.
	 */
	protected void handleAlbumResult(VideoRecipeResult result) {
		if (albumState.refreshing) {
			albumState.adapter = new VideoAlbumAdapter(activity, null);
			albumState.listView.setAdapter(albumState.adapter);
		}
		if (result.obj != null && result.obj.recommend_list != null
				&& result.obj.recommend_list.size() > 0) {
			// An empty adapter means this is the first page of data, so the load-more scroll
			// listener is installed now.
			if (albumState.adapter.getCount() == 0) {
			    albumState.listView.setOnScrollListener(new LoadMoreListener(albumState));
			}
			
			albumState.adapter.appendAlbums(result.obj.recommend_list);
			// A page shorter than 18 albums is taken as the last one: hasMore turns false, so
			// LoadMoreListener stops asking.
			if (result.obj.recommend_list.size() < 18) {
				albumState.listView.updateLoadState(false, true);
				albumState.progressView.setVisibility(View.GONE);
				albumState.hasMore = false;
			}
			
			if (albumState.adapter.getCount() > 0) {
				albumState.emptyView.setVisibility(View.GONE);
			} else {
				albumState.emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			// An empty response ends loading; the empty view appears only when nothing was loaded
			// before.
			albumState.listView.updateLoadState(false, true);
			albumState.progressView.setVisibility(View.GONE);

			if (albumState.adapter.getCount() == 0) {
				albumState.listView.updateLoadState(false, false);
				albumState.emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void handleHotResult(VideoRecipeResult result) {
		if (hotState.refreshing) {
			hotState.adapter = new VideoListAdapter(activity, null, true, false, true, trackingCategory, hotState.statsTag);
			hotState.listView.setAdapter(hotState.adapter);
		}
		if (result.obj != null && result.obj.video_list != null
				&& result.obj.video_list.size() > 0) {
			if (hotState.adapter.getCount() == 0) {
			    hotState.listView.setOnScrollListener(new LoadMoreListener(hotState));
			}
			
			hotState.adapter.appendItems(result.obj.video_list);
			// Fewer than 10 videos marks the last page: 7 results, for example, set hasMore to
			// false and hide the progress view.
			if (result.obj.video_list.size() < 10) {
				hotState.listView.updateLoadState(false, true);
				hotState.progressView.setVisibility(View.GONE);
				hotState.hasMore = false;
			}
			
			if (hotState.adapter.getCount() > 0) {
				hotState.emptyView.setVisibility(View.GONE);
			} else {
				hotState.emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			hotState.listView.updateLoadState(false, true);
			hotState.progressView.setVisibility(View.GONE);

			if (hotState.adapter.getCount() == 0) {
				hotState.listView.updateLoadState(false, false);
				hotState.emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void handleNewResult(VideoRecipeResult result) {
		if (newState.refreshing) {
			newState.adapter = new VideoListAdapter(activity, null, true, true, true, trackingCategory, newState.statsTag);
			newState.listView.setAdapter(newState.adapter);
		}
		if (result.obj != null && result.obj.video_list != null
				&& result.obj.video_list.size() > 0) {
			// Only for the first page of data are the recommended authors and banners bound from
			// the same response.
			if (newState.adapter.getCount() == 0) {
				bindRecommend(result.obj);
				setTopBanners(result.obj.ad);
                newState.listView.setOnScrollListener(new LoadMoreListener(newState));
			}
			newState.adapter.appendItems(result.obj.video_list);
			if (result.obj.video_list.size() < 10) {
				newState.listView.updateLoadState(false, true);
				newState.progressView.setVisibility(View.GONE);
				newState.hasMore = false;
			}
			
			if (newState.adapter.getCount() > 0) {
				newState.emptyView.setVisibility(View.GONE);
			} else {
				newState.emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			newState.progressView.setVisibility(View.GONE);
			newState.listView.updateLoadState(false, true);

			if (newState.adapter.getCount() == 0) {
				newState.listView.updateLoadState(false, false);
				newState.emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs at most once: it returns while newState is missing or a banner adapter already exists,
	 * so later pages and refreshes keep the first banners.
	 */
	public void setTopBanners(List<NewHomeTop3Info> topBanners) {
		if (newState == null || newState.bannerAdapter != null) {
			return;
		}
		if (topBanners != null && topBanners.size() > 0) {
			newState.topAdLayout.setVisibility(View.VISIBLE);
			newState.bannerAdapter = new HomeTopPagerAdapter(activity.imageLoader,
					MainActivity2.instance, topBanners, newState.topPager, true, statsPage, "adv_click_", false);
			newState.topPager.setAdapter(newState.bannerAdapter);
			newState.topPager.setCurrentItem(0);
			newState.topIndicator.setViewPager(newState.topPager);
			newState.topIndicator.invalidate();
			newState.topIndicator.requestLayout();
			newState.topIndicator
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int arg0) {
							// Positions are reduced modulo the banner count, so position 5 with 3
							// banners tracks banner 2.
							int index = arg0
									% newState.bannerAdapter.items
											.size();
							newState.bannerIndex = index;
							if (index < newState.bannerAdapter.items
									.size()) {
								try {
									NewHomeTop3Info entity = newState.bannerAdapter.items
											.get(index);
									// Reports the banner's impression tracking URL and logs the
									// selection; any exception is printed and ignored.
									TrackingUtils.trackUrl(MainActivity2.instance,
											entity.pv_trackingURL);
									StatisticsHelper.logEvent(MainActivity2.instance, statsPage,
											"top_pageSelect" + index);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onPageScrolled(int arg0,
								float arg1, int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});
			// Pauses auto-scroll while the banner is touched and resumes it 5 seconds after
			// release.
			newState.topPager.setOnTouchListener(new View.OnTouchListener() {

				float downX, downY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						newState.userDragging = true;
						// Only the first MOVE of a gesture records the start point and cancels the
						// pending advance.
						if (!newState.dragStarted) {
							newState.dragStarted = true;
							downX = event.getRawX();
							downY = event.getRawY();
							autoScrollHandler.removeMessages(MSG_SCROLL);
						}

						// Once the finger has moved more than 20 px horizontally, the parent is
						// asked not to intercept, so the enclosing list or pager does not take the
						// swipe.
						if (Math.abs(downX - event.getRawX()) > 20) {
							newState.topPager
									.requestDisallowInterceptTouchEvent(true);
						}
						break;

					case MotionEvent.ACTION_DOWN:
						newState.userDragging = true;
						newState.topPager
								.requestDisallowInterceptTouchEvent(false);
						downX = event.getRawX();
						downY = event.getRawY();
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						newState.userDragging = false;
						newState.dragStarted = false;
						newState.topPager
								.requestDisallowInterceptTouchEvent(false);
						autoScrollHandler.removeMessages(MSG_SCROLL);
						autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL,
								5000);
						break;
					}

					// Returning false leaves the event to the banner pager's own handling.
					return false;
				}
			});
			// Starts the chain 5 seconds after the banners appear, replacing any pending message.
			autoScrollHandler.removeMessages(MSG_SCROLL);
			autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, 5000);
		} else {
			newState.topAdLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Per-page loading state, shared by requestPage, the result handlers and LoadMoreListener.
	 */
	class ListState {

		XListView listView;

		/**
		 * Cleared when a page comes back short; only a successful refresh sets it again.
		 */
		boolean hasMore = true;

		boolean refreshing;

		/**
		 * Next page number to request; starts at 1 and advances after each successful response.
		 */
		int page = 1;

		int sortType;

		View emptyView;

		View progressView;

		String statsTag;
	}

	/**
	 * Adds the header widgets and the banner touch state that the auto-scroll handler reads.
	 */
	class NewState extends ListState {
		public HomeTopPagerAdapter bannerAdapter;

		/**
		 * True while a finger is on the banner; the handler neither advances nor reschedules while
		 * it is set.
		 */
		public boolean userDragging;

		public int bannerIndex = 0;

		boolean dragStarted;

		public VideoListAdapter adapter;

		// headerView
		View headerView;

		LinearLayout daRenLayout;

		TextView daRenTitle;

		LinearLayout daRenList;

		RelativeLayout topAdLayout;

		ViewPager topPager;

		CirclePageIndicator3 topIndicator;
	}

	class HotState extends ListState {
		public VideoListAdapter adapter;
	}

	class AlbumState extends ListState {
		public VideoAlbumAdapter adapter;
	}
	
	/**
	 * Triggers load-more when the last row is visible. With firstVisibleItem 5, visibleItemCount 6
	 * and totalItemCount 11, the end is reached. It also needs a footer view, hasMore, and no
	 * pending request.
	 */
	public class LoadMoreListener implements AbsListView.OnScrollListener {

	    ListState mState;
	    
	    public LoadMoreListener(ListState state) {
	        mState = state;
	    }
	    
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }
        
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem,
                                int visibleItemCount, int totalItemCount) {
          
          if (totalItemCount > 0 && mState.listView.getFooterViewsCount() > 0 && firstVisibleItem + visibleItemCount == totalItemCount && mState.hasMore) {
              if (!loadingMore) {
                  StatisticsHelper.logEvent(activity, trackingCategory, mState.statsTag + "_loadmore");
                  loadPageOnce(mState);
            }
          }
        }
    }

	/**
	 * Cancels the pending banner advance; nothing moves until startAutoScroll or a touch release.
	 */
	public void stopAutoScroll() {
		autoScrollHandler.removeMessages(MSG_SCROLL);
	}

	/**
	 * Restarts the chain, removing any pending message first so only one is queued.
	 */
	public void startAutoScroll() {
		autoScrollHandler.removeMessages(MSG_SCROLL);
		autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, 5000);
	}
}
