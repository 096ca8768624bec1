/*
 * Shows a paged list of comment notifications with pull-to-refresh and load-more. onCreate sets up
 * the list and title bar, then loadData asks for page 1. Every request goes through requestPage,
 * which the loading flag limits to one at a time. The response callback stores the result and
 * calls updateList, which replaces the adapter on refresh or appends items on load-more. It also
 * sets the load-more state from a page size of 10.
 */
package com.caltarel.meishi.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.CommentAdapter2;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.category.UnreadBadge;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.netresponse.CommentResult;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.view.XListView;

import java.util.HashMap;

/**
 * @ClassName: CommentActivity.java
 * @Description: 评论页面
 */
public class CommentActivity extends BaseActivity {

	private XListView listView;
	
	private CommentAdapter2 adapter;
	
	/**
	 * Last page shown. Refresh resets it to 1, and updateList raises it only after a non-empty
	 * load-more page.
	 */
	private int page = 1;
	
	private long lastRefreshTime;
	
	/**
	 * Set by requestPage and cleared only in its success or error callback; while it is true, new
	 * requests are ignored.
	 */
	private boolean loading = false;
	
	private String pageName = "CommentPage";
	
	/**
	 * Latest parsed response, read by updateList.
	 */
	private CommentResult result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_and_praise);
		initViews();
		loadData();
	}
	
	private void initViews() {
		listView = (XListView) findViewById(R.id.xlv_comment_and_praise);
		listView.setPullRefreshEnable(true);
		listView.updateLoadState(false, false);
		listView.setXListViewListener(new CommentRefreshListener());
		//顶部
		TextView titleView = (TextView) findViewById(R.id.tv_title_middle);
		TextView sendBtn = (TextView) findViewById(R.id.tv_title_right);
		sendBtn.setVisibility(View.GONE);
		titleView.setText("评论");
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(CommentActivity.this, pageName, "titleBack");
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.logEvent(this, pageName, "page_show");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
	}

	private void loadData() {
		showLoading();
		page = 1;
		requestPage(page, true);
	}

	/**
	 * Sends the page number and json format. A Basic Authorization header built from the session
	 * email and password is added only when a user is logged in. An encoding exception is printed,
	 * and the request then goes out without the header.
	 */
	private synchronized void requestPage(int pageIndex, final boolean isRefresh) {
		if(loading){
			return;
		}
		loading = true;
		String userAgent = "Version:recipeapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("page", String.valueOf(pageIndex));
		parms.put("format", "json");
		//登陆状态下，将Authorization放入header, Authorization=Basic base64(email:password)
		HashMap<String, String> header = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				String str = UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password;
				String auth = Base64Encoder.encode(str.getBytes("utf-8"));
				header.put("Authorization", "Basic " + auth);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url =  "http://api.recipes.example/v5/msg_comment.php";
		UILApplication.dataManager.request(url, CommentResult.class, userAgent, header, parms, new ContextResponseListener(CommentActivity.this, "") {

			@Override
			public void onBaseResponse(Object response) {
				result = (CommentResult) response;
				// On a null response the list is left as it was, but the spinners and the loading
				// flag are still reset below.
				if (result != null) {
					lastRefreshTime = System.currentTimeMillis();
					listView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
					updateList(isRefresh);
					UnreadBadge.refresh(true);
				}
				closeLoading();
				listView.finishRefresh();
				listView.finishLoadMore();
				// The flag is reset last so the next pull or load-more is accepted.
				loading = false;
			}

		}, new Response.ErrorListener() {

            @Override
			public void onErrorResponse(VolleyError error) {
				listView.finishRefresh();
				listView.finishLoadMore();
				closeLoading();
				Toast.makeText(CommentActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				listView.showNetworkError();
				loading = false;
			}
		});
	}

	/**
	 * A refresh swaps in a new adapter; load-more appends to the existing one. Fewer than 10 items
	 * means no further pages, so 4 items turns load-more off and 10 items enables it. An empty
	 * refresh shows the empty state.
	 */
	private void updateList(boolean isRefresh) {
		if (isRefresh) {
			adapter = new CommentAdapter2(CommentActivity.this, result.chat_list, imageLoader);
			listView.setAdapter(adapter);
			if (result.chat_list != null && result.chat_list.size() > 0) {
				Log.e("CommentAndPraiseActivity","msg.list:" + result.chat_list.size());
				if (result.chat_list.size() < 10){
					listView.updateLoadState(false, false);
				} else{
					listView.setPullLoadEnable(true);
				}
			} else {
				listView.updateLoadState(false, false);
				listView.showEmptyState();
			}
		} else {
			if (result.chat_list != null && result.chat_list.size() > 0) {
				// Advancing only on a non-empty page means an empty or failed load-more requests
				// the same page again.
				page++;
				if (result.chat_list.size() < 10){
					listView.updateLoadState(false, true);
				} else{
					listView.setPullLoadEnable(true);
				}
				adapter.appendItems(result.chat_list);
			} else {
				// The page count stays as it is, and the list is marked as having nothing more to
				// load.
				Toast.makeText(CommentActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
				listView.updateLoadState(false, true);
			}
		}
	}

	private class CommentRefreshListener implements XListView.OnXListViewListener {

		@Override
		public void onRefresh() {
			// Restarts from the first page; requestPage ignores the call if a request is still
			// loading.
			page = 1;
			requestPage(page, true);
			StatisticsHelper.logEvent(CommentActivity.this, pageName, "pullrefresh");
		}

		@Override
		public void onLoadMore() {
			requestPage(page + 1, false);
			StatisticsHelper.logEvent(CommentActivity.this, pageName, "loadmore");
		}

	}
	
	@Override
	public void finish() {
		// Cancels pending requests for this URL with the data manager before the activity closes.
		String url = "http://api.recipes.example/v5/msg_list_comment_zan.php";
		UILApplication.dataManager.cancelRequest(url);
		super.finish();
	}
}
