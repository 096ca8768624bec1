/*
 * Backs a two-page pager: the first page lists the users a given user follows and the second lists
 * that user's fans, each as an endlessly scrolling list fed from a JSON endpoint. instantiateItem
 * builds or rebinds a page through initFollowList or initFansList, which keep per-page progress in
 * a FollowListState. requestList fetches the state's current page and routes the reply by URL to
 * onFollowsLoaded or onFansLoaded. A LoadMoreScrollListener, attached once page 1 arrives, calls
 * loadMore near the bottom, and row buttons go through FollowClickListener to toggleFollow.
 */
package com.caltarel.meishi.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.mode.UserFollowInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.FollowResult;
import com.caltarel.meishi.netresponse.UserFollowListResult;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.LoginActivityV2;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.TextUtils2;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class FollowPagerAdapter extends PagerAdapter {
	private static final String PAGE_TAG = "fansAndguanzhu";
	/**
	 * Both page views are inflated once in the constructor and kept for the adapter's life, so a
	 * page that destroyItem removed and that is later re-instantiated reuses the same widgets and
	 * the same FollowListState.
	 */
	public ArrayList<View> pageViews = new ArrayList<View>();

	BaseActivity activity;
	FollowListState followState;
	FollowListState fansState;
	String userId;
	String fromPage;

	public FollowPagerAdapter(BaseActivity activity, String userId, String fromPage) {
		this.activity = activity;
		pageViews.add(View.inflate(activity, R.layout.pager_video, null));
		pageViews.add(View.inflate(activity, R.layout.pager_video, null));
		this.userId = userId;
		this.fromPage = fromPage;
	}

	@Override
	public int getCount() {
		// Fixed at two to match the switch in instantiateItem: position 0 is the follow list and
		// position 1 the fans list.
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached from the container; it stays in pageViews for the next
		// instantiateItem.
		container.removeView((View) object);
	}

	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		switch (position) {
		case 0:
			initFollowList(view);
			break;
		case 1:
			initFansList(view);
			break;
		}
		// The cached view itself is returned as the page key, which is what isViewFromObject's
		// identity check expects.
		container.addView(view);
		return view;
	}

	/**
	 * Shared by both tabs: loadMore sets it and both request callbacks clear it, so a load-more on
	 * one tab waits while the other tab's request is pending. The first-page request from the init
	 * methods calls requestList directly and does not set it.
	 */
	boolean loading;

	class FollowListState {
		String url;
		UserFollowAdapter adapter;
		XListView listView;
		View emptyView;
		View progressBar;
		/**
		 * Next server page to request; starts at 1 and advances only after a non-empty reply.
		 */
		int page = 1;
		/**
		 * Cleared once a reply holds fewer than 10 entries, after which scrolling no longer asks
		 * for more.
		 */
		boolean hasMore = true;
	}

	private void initFansList(View view) {
		// The first visit creates the state, wires the list and fires the page-1 request. Later
		// visits to the same cached view only look up the widgets again and show either the rows
		// already loaded or the empty image.
		if (fansState == null) {
			if (fansState == null) {
				fansState = new FollowListState();
			}
			fansState.url = "http://api.cookbook.example/v5/user_fans.php";
			fansState.listView = (XListView) view.findViewById(R.id.lv_videolist);
			fansState.listView.setPullRefreshEnable(false);
			// The fans tab passes false, which only changes the analytics event name the button
			// click logs.
			fansState.adapter = new UserFollowAdapter(activity, null, new FollowClickListener(false, fansState));
			fansState.emptyView = view.findViewById(R.id.iv_no_content);
			fansState.progressBar = view.findViewById(R.id.progressbar);
			fansState.listView.startLoadMore();
			fansState.listView.setAdapter(fansState.adapter);
			fansState.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position for the header
					if (position - 1 >= 0 && position - 1 < fansState.adapter.follows.size()) {
						// The upper bound also drops clicks on positions past the data, such as
						// the footer: with 3 entries, positions 1 to 3 map to indices 0 to 2 and
						// position 4 is ignored.
						UserFollowInfo item = fansState.adapter.follows.get(position - 1);
						if (item.user_id != null && !"0".equals(item.user_id)) {
							StatisticsHelper.logEvent(activity, PAGE_TAG, "item_click");
							Navigator.openOthersSpace(activity, item.user_id, fromPage, "");
						}
					}
				}
			});

			requestList(fansState);
		} else {
			fansState.listView = (XListView) view.findViewById(R.id.lv_videolist);
			fansState.emptyView = view.findViewById(R.id.iv_no_content);
			fansState.progressBar = view.findViewById(R.id.progressbar);
			fansState.progressBar.setVisibility(View.GONE);
			// With rows already loaded, reattaching the existing adapter restores them without a
			// new request; with none, the empty image is shown instead of the list.
			if (fansState.adapter.getCount() > 0) {
				fansState.listView.setAdapter(fansState.adapter);
			} else {
				fansState.listView.setVisibility(View.GONE);
				fansState.emptyView.setVisibility(View.VISIBLE);
				fansState.listView.setOnScrollListener(new LoadMoreScrollListener(fansState));
			}
		}
	}

	/**
	 * A reply shorter than 10 entries is treated as the last page. For example, 25 fans arrive as
	 * 10, 10 and 5; after the third reply hasMore is false and page is 4.
	 */
	protected void onFansLoaded(UserFollowListResult result) {
		fansState.progressBar.setVisibility(View.GONE);
		if (result.follow_list != null && result.follow_list.size() > 0) {
			fansState.adapter.addFollows(result.follow_list);
			if (result.follow_list.size() < 10) {
				fansState.listView.updateLoadState(false, false);
				fansState.hasMore = false;
			}
			if (fansState.page == 1) {
				// The scroll listener is attached only after the first page is in, so scrolling
				// cannot start a load-more before page 1 answers.
				fansState.listView.setOnScrollListener(new LoadMoreScrollListener(fansState));
			}
			fansState.page++;
		} else {
			// An empty or missing list also ends paging in the list footer; the empty image
			// appears only when nothing was ever loaded.
			fansState.listView.updateLoadState(false, false);
			if (fansState.adapter.getCount() == 0) {
				fansState.emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Same setup as initFansList but for position 0 and the follows endpoint. The URL must match
	 * the one checked in requestList's callback, because that comparison is how replies reach
	 * onFollowsLoaded.
	 */
	private void initFollowList(View view) {
		if (followState == null) {
			if (followState == null) {
				followState = new FollowListState();
			}
			followState.url = "http://api.cookbook.example/v5/user_follows.php";
			followState.listView = (XListView) view.findViewById(R.id.lv_videolist);
			followState.listView.setPullRefreshEnable(false);
			followState.adapter = new UserFollowAdapter(activity, null, new FollowClickListener(true, followState));
			followState.emptyView = view.findViewById(R.id.iv_no_content);
			followState.progressBar = view.findViewById(R.id.progressbar);
			followState.listView.startLoadMore();
			followState.listView.setAdapter(followState.adapter);
			followState.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position for the header
					if (position - 1 >= 0 && position - 1 < followState.adapter.follows.size()) {
						UserFollowInfo item = followState.adapter.follows.get(position - 1);
						if (item.user_id != null && !"0".equals(item.user_id)) {
							StatisticsHelper.logEvent(activity, PAGE_TAG, "item_click");
							Navigator.openOthersSpace(activity, item.user_id, fromPage, "");
						}
					}
				}
			});
			requestList(followState);
		} else {
			followState.listView = (XListView) view.findViewById(R.id.lv_videolist);
			followState.emptyView = view.findViewById(R.id.iv_no_content);
			followState.progressBar = view.findViewById(R.id.progressbar);
			followState.progressBar.setVisibility(View.GONE);
			if (followState.adapter.getCount() > 0) {
				followState.listView.setAdapter(followState.adapter);
			} else {
				followState.listView.setVisibility(View.GONE);
				followState.emptyView.setVisibility(View.VISIBLE);
				followState.listView.setOnScrollListener(new LoadMoreScrollListener(followState));
			}
		}
	}

	/**
	 * Mirror of onFansLoaded for followState, with the same 10-entry last-page rule.
	 */
	protected void onFollowsLoaded(UserFollowListResult result) {
		followState.progressBar.setVisibility(View.GONE);
		if (result.follow_list != null && result.follow_list.size() > 0) {
			followState.adapter.addFollows(result.follow_list);
			if (result.follow_list.size() < 10) {
				followState.listView.updateLoadState(false, false);
				followState.hasMore = false;
			}
			if (followState.page == 1) {
				followState.listView.setOnScrollListener(new LoadMoreScrollListener(followState));
			}
			followState.page++;
		} else {
			followState.listView.updateLoadState(false, false);
			if (followState.adapter.getCount() == 0) {
				followState.emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	class LoadMoreScrollListener implements AbsListView.OnScrollListener {
		FollowListState state;

		public LoadMoreScrollListener(FollowListState state) {
			this.state = state;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer, so this fires when the very last row of the
			// list, footer included, is on screen.
			if (totalItemCount > 0 && state.listView.getFooterViewsCount() > 0) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (state.hasMore) {
						if (!loading) {
							loadMore(state);
						}
					}
				}
			}
		}
	}

	/**
	 * The flag check here and in the scroll listener keeps repeated onScroll calls from stacking
	 * requests.
	 */
	public void loadMore(FollowListState state) {
		if (!loading) {
			loading = true;
			requestList(state);
		}
	}

	private synchronized void requestList(final FollowListState state) {
		// The udid string has the form Version:cookbook followed by the version name, then ;udid:
		// followed by the device id.
		String udid = "Version:cookbook" + CommonUtils.getVersionName(activity) + ";udid:" + BaseActivity.deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("uid", userId);
		params.put("page", state.page + "");
		HashMap<String, String> headers = new HashMap<String, String>();
		// A Basic Authorization header is built from the stored email and password only when a
		// session exists; otherwise the request goes out without it.
		try {
			if (UserSession.getInstance().userInfo != null) {
				headers.put(
						"Authorization",
						"Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		UILApplication.dataManager.request(state.url, UserFollowListResult.class, udid, headers, params, new ContextResponseListener(activity, "") {

			@Override
			public void onBaseResponse(Object res) {
				final UserFollowListResult result = (UserFollowListResult) res;
				if (result != null) {
					// Both tabs share one callback, and the reply is routed by comparing the
					// state's URL.
					if ("http://api.cookbook.example/v5/user_follows.php".equals(state.url)) {
						onFollowsLoaded(result);
					} else {
						onFansLoaded(result);
					}
				}
				// Reset even when the result is null, so paging can resume.
				loading = false;
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				loading = false;
			}
		});
	}

	class FollowClickListener implements View.OnClickListener {

		boolean isFollowsTab;
		FollowListState state;

		FollowClickListener(boolean isFollowsTab, FollowListState state) {
			this.isFollowsTab = isFollowsTab;
			this.state = state;
		}

		@Override
		public void onClick(View v) {
			// When checkLogin returns false, the click ends before the loading indicator is shown.
			if (!activity.checkLogin()) {
				return;
			}
			activity.showLoading();
			// The row's UserFollowInfo is read from the clicked view's tag.
			UserFollowInfo info = (UserFollowInfo) v.getTag();
			if (info != null) {
				if (!isFollowsTab) {
					StatisticsHelper.logEvent(activity, PAGE_TAG, "fans_attentionClicked");
				} else {
					StatisticsHelper.logEvent(activity, PAGE_TAG, "guangzhu_attentionClicked");
				}
				toggleFollow(info, state);
			}
		}
	}

	/**
	 * Holds the entry whose follow toggle stopped at the login prompt.
	 */
	UserFollowInfo pendingFollowInfo;

	/**
	 * Sends the target's user_id to the add-follow endpoint; the code in the reply becomes the
	 * entry's type and the owning tab redraws.
	 */
	private void toggleFollow(final UserFollowInfo info, final FollowListState state) {
		String udid = "Version:cookbook" + CommonUtils.getVersionName(activity) + ";udid:" + BaseActivity.deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("uid", info.user_id);
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			// Without a session, no request is sent: the entry is kept in pendingFollowInfo, and
			// the login dialog opens LoginActivityV2 with request code 100.
			if (UserSession.getInstance().userInfo == null) {
				pendingFollowInfo = info;
				TextUtils2.showLoginDialog(activity, 4, new TextUtils2.LoginAction() {

					@Override
					public void onLogin() {
						Intent intent = new Intent(activity, LoginActivityV2.class);
						activity.startActivityForResult(intent, 100);
					}
				}, null);
				return;
			}
			headers.put(
					"Authorization",
					"Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		UILApplication.dataManager.request("http://api.cookbook.example/v2/add_follow.php", FollowResult.class, udid, headers, params, new ContextResponseListener(activity, "") {

			@Override
			public void onBaseResponse(Object res) {
				activity.closeLoading();
				final FollowResult result = (FollowResult) res;
				if (result != null) {
					// Codes 0, 1 and 2 are copied into info.type, and each sends the same
					// follow-update broadcast; any other code leaves type unchanged.
					switch (result.code) {
					case 0:
						info.type = 0;
						Intent intent = new Intent("com.caltarel.meishi.action.update.user_follow");
						activity.sendBroadcast(intent);
						break;
					case 1:
						info.type = 1;
						Intent intent2 = new Intent("com.caltarel.meishi.action.update.user_follow");
						activity.sendBroadcast(intent2);
						break;
					case 2:
						info.type = 2;
						Intent intent3 = new Intent("com.caltarel.meishi.action.update.user_follow");
						activity.sendBroadcast(intent3);
						break;
					}
					// Redraws the rows of the tab that owns the clicked button so they show the
					// new info.type.
					state.adapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				activity.closeLoading();
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
