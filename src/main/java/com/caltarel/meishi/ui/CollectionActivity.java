/*
 * Shows a paged list of collection notifications from a server endpoint, with pull-to-refresh and
 * load-more. onCreate builds the views and calls loadData, which asks for page 1. Both list
 * callbacks also go through requestPage, and the loading flag allows only one request at a time
 * until a success or error callback clears it. A successful response is stored in result and
 * handed to updateList. That method replaces or appends adapter items, shows or removes a count
 * header, and sets the list's load-more state from a page size of 10.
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
import com.caltarel.meishi.adapter.PraiseListAdapter2;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.category.UnreadBadge;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.netresponse.PraiseResult;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.view.XListView;

import java.util.HashMap;

/**
 * @ClassName: CollectionActivity.java
 * @Description: 收藏页面
 */
public class CollectionActivity extends BaseActivity {

	private XListView listView;
	
	private PraiseListAdapter2 adapter;
	
	/**
	 * Last page shown. Refresh resets it to 1, and updateList raises it only after a non-empty
	 * load-more page, so onLoadMore always asks for page + 1.
	 */
	private int page = 1;
	
	private View headerView;
	
	/**
	 * Time in milliseconds of the last non-null response, formatted into the list's refresh-time
	 * label.
	 */
	private long lastRefreshTime;
	
	/**
	 * Set by requestPage and cleared only in its response callbacks; while it is true, any further
	 * request is dropped.
	 */
	private boolean loading = false;
	
	private String pageName = "CollectionPage";
	
	/**
	 * Latest parsed response; updateList reads it, so it must be assigned before that call.
	 */
	private PraiseResult result;
	
	private TextView collectionCountView;

	/**
	 * Records whether headerView is attached, so addHeaderView runs at most once across repeated
	 * refreshes.
	 */
	private boolean headerAdded = false;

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
		// The load state starts cleared; updateList enables load-more only after a full first page
		// arrives.
		listView.updateLoadState(false, false);
		listView.setXListViewListener(new CollectionRefreshListener());
		//顶部
		TextView titleView = (TextView) findViewById(R.id.tv_title_middle);
		TextView sendBtn = (TextView) findViewById(R.id.tv_title_right);
		sendBtn.setVisibility(View.GONE);
		titleView.setText("收藏");
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(CollectionActivity.this, pageName, "titleBack");
				finish();
			}
		});
		// Inflated once here and attached or removed later in updateList, depending on each
		// response.
		headerView = View.inflate(this, R.layout.news_praise_collection_header, null);
		collectionCountView = (TextView) headerView.findViewById(R.id.praise_or_collection_times);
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
	 * Sends one request with the page number and json format. When a user is logged in, it adds a
	 * Basic Authorization header built from the session email and password. If that encoding
	 * throws, the stack trace is printed and the request is sent without the header.
	 */
	private synchronized void requestPage(int pageIndex, final boolean isRefresh) {
		if(loading){
			return;
		}
		loading = true;
		// Tells the server the app version name and the device id.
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
		String url =  "http://api.recipes.example/v5/msg_collect.php";
		UILApplication.dataManager.request(url, PraiseResult.class, userAgent, header, parms, new ContextResponseListener(CollectionActivity.this, "") {

			@Override
			public void onBaseResponse(Object response) {
				// A null response leaves the list untouched but still reaches the cleanup below.
				result = (PraiseResult) response;
				if (result != null) {
					lastRefreshTime = System.currentTimeMillis();
					listView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
					updateList(isRefresh);
					UnreadBadge.refresh(true);
				}
				closeLoading();
				listView.finishRefresh();
				listView.finishLoadMore();
				// The flag is cleared last so the next refresh or load-more can pass; the error
				// path below clears it too.
				loading = false;
			}

		}, new Response.ErrorListener() {

            @Override
			public void onErrorResponse(VolleyError error) {
				listView.finishRefresh();
				listView.finishLoadMore();
				closeLoading();
				Toast.makeText(CollectionActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				listView.showNetworkError();
				loading = false;
			}
		});
	}

	/**
	 * The count header appears only when if_egg is "1"; any other value removes it. A refresh
	 * builds a new adapter, while load-more appends to the current one. A page with fewer than 10
	 * items counts as the last page. For example, a refresh returning 7 items turns load-more off,
	 * while 10 items enables pull-to-load.
	 */
	private void updateList(boolean isRefresh) {
		if("1".equals(result.if_egg)){
			if (!headerAdded) {
				listView.addHeaderView(headerView);
				headerAdded = true;
			}
			collectionCountView.setText("你总共被收藏了" + result.egg_num + "次");
		}else{
			listView.removeHeaderView(headerView);
			headerAdded = false;
		}
		if (isRefresh) {
			adapter = new PraiseListAdapter2(CollectionActivity.this, result.chat_list, imageLoader);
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
				// page moves forward only here, so a failed or empty load-more asks for the same
				// page again; with page 2 shown, the next request is for 3.
				page++;
				if (result.chat_list.size() < 10){
					listView.updateLoadState(false, true);
				} else{
					listView.setPullLoadEnable(true);
				}
                adapter.addItems(result.chat_list);
			} else {
				// An empty load-more page leaves page unchanged and marks the list as having no
				// more data.
				Toast.makeText(CollectionActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
				listView.updateLoadState(false, true);
			}
		}
	}

	private class CollectionRefreshListener implements XListView.OnXListViewListener {

		@Override
		public void onRefresh() {
			page = 1;
			requestPage(page, true);
			// While the new request is in flight, the label still shows the time of the previous
			// successful load.
			listView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
			StatisticsHelper.logEvent(CollectionActivity.this, pageName, "pullrefresh");
		}

		@Override
		public void onLoadMore() {
			requestPage(page + 1, false);
			listView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
			StatisticsHelper.logEvent(CollectionActivity.this, pageName, "loadmore");
		}

	}
	
	@Override
	public void finish() {
		// Asks the data manager to cancel pending requests for this URL before the activity
		// closes.
		String url = "http://api.recipes.example/v5/msg_list_comment_zan.php";
		UILApplication.dataManager.cancelRequest(url);
		super.finish();
	}
}
