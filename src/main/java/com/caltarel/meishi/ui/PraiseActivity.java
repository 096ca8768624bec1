/*
 * Lists the praise messages for the current user in a paged XListView. loadData and both
 * RefreshListener callbacks go through requestPraises. The loading flag lets it run only one
 * request at a time. The success callback stores the reply in result and calls bindResult. That
 * method shows or hides the count header and either replaces the adapter for the first page or
 * appends to it for later pages. finish cancels the pending request for the list endpoint before
 * closing.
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
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.PraiseListAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.UnreadBadge;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.PraiseResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.view.XListView;

import java.util.HashMap;

/** 
 * @Description 消息->点赞
*/
public class PraiseActivity extends BaseActivity{
	private XListView listView;
	/**
	 * Last page appended; it is set to 1 on first load and refresh, and raised in bindResult only
	 * after a later page returned items, so a failed or empty load-more asks for the same page+1
	 * again.
	 */
	private int page = 1;
	/**
	 * Latest parsed reply; bindResult reads this field rather than a parameter, so it must be
	 * assigned before bindResult runs.
	 */
	private PraiseResult result;
	private PraiseListAdapter adapter;
	private long lastRefreshTime;
	private TextView praiseCountView;
	private String pageName="PraisePage";
	private View headerView;
	/**
	 * True while a request is in flight; requestPraises drops calls while it is set, and both the
	 * success and error callbacks clear it.
	 */
	private boolean loading = false;
	/**
	 * Tracks whether headerView is attached, so repeated replies with if_egg "1" add the header
	 * only once.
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
		listView.updateLoadState(false, false);
		listView.setXListViewListener(new RefreshListener());
		
		TextView tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		TextView tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_right.setVisibility(View.GONE);
		tv_title_middle.setText("点赞");
		
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(PraiseActivity.this, pageName, "titleBack");
				finish();
			}
		});
		headerView = View.inflate(this, R.layout.news_praise_collection_header, null);
		praiseCountView = (TextView) headerView.findViewById(R.id.praise_or_collection_times);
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
	/**
	 * @Description 第一次加载数据
	*/
	private void loadData(){
		showLoading();
		page = 1;
		requestPraises(page,true);
	}
	/**
	 * @Description 加载服务器上的点赞列表数据
	 * @param firest 请求的是否为第一页
	*/
	private synchronized void requestPraises( final int page, final boolean firest){
		if(!loading){
			loading = true;
			String url = "http://api.cookbook.example/v5/msg_zan.php";
			String app_key = "Version:recipeapp"+CommonUtils.getVersionName(PraiseActivity.this)+";udid:"+deviceId;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("page", String.valueOf(page));
			params.put("format", "json");
			HashMap<String, String> headers = new HashMap<String, String>();
			try {
				// The Authorization header is added only when a user is signed in: email and
				// password are joined with ":", encoded as UTF-8 and then Base64. If encoding
				// throws, the exception is printed and the request still goes out without the
				// header.
				if (UserSession.getInstance().userInfo != null) {
					headers.put(
							"Authorization",
							"Basic "
									+ Base64Encoder.encode((UserSession
											.getInstance().userInfo.email
											+ ":" + UserSession.getInstance().userInfo.password)
											.getBytes("utf-8")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			UILApplication.dataManager.request(url, PraiseResult.class, app_key, headers,params,
					new ContextResponseListener(this,""){
				@Override
				public void onBaseResponse(Object response) {
					result = (PraiseResult) response;
					// A null reply leaves the list untouched, but the code below still closes the
					// loading view, stops both list animations and clears loading.
					if(result!=null){
						lastRefreshTime = System.currentTimeMillis();
						listView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
						bindResult(firest);
						UnreadBadge.refresh(true);
					}
					closeLoading();
					listView.finishRefresh();
					listView.finishLoadMore();
					loading = false;
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listView.finishRefresh();listView.finishLoadMore();
					closeLoading();
					Toast.makeText(PraiseActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					listView.showNetworkError(); loading = false;
				}});
		}
	}	
	private void bindResult(boolean firest){
		// Only if_egg equal to "1" shows the header with egg_num; any other value, null included,
		// removes the header and resets headerAdded.
		if("1".equals(result.if_egg)){
			if(!headerAdded){
				listView.addHeaderView(headerView);
				headerAdded = true;
			}
			praiseCountView.setText("你总共被赞了"+result.egg_num+"次");
		}else{
			listView.removeHeaderView(headerView);
			headerAdded = false;
		}
		// The first page builds a new adapter, discarding earlier items, so a pull-refresh starts
		// the list over.
		if(firest){//数据是第一页的情况。
			adapter = new PraiseListAdapter(PraiseActivity.this, result.chat_list, imageLoader);
			listView.setAdapter(adapter);
			if(result.chat_list!=null&&result.chat_list.size()>0){
				Log.e("CommentAndPraiseActivity", "msg.list:"+result.chat_list.size());
				// Fewer than 10 items is taken as the last page. For example, 7 items turns
				// load-more off, while exactly 10 turns it on. If nothing more exists, the next
				// load-more then gets an empty page and shows the "no more content" toast.
				if(result.chat_list.size()<10){//如果返回一页当前没有10条数据
					listView.updateLoadState(false, false);
				}else{
					listView.setPullLoadEnable(true);
				}
			}else{
				listView.updateLoadState(false,false);
				listView.showEmptyState();
			}
		}else{
			if(result.chat_list!=null&&result.chat_list.size()>0){
				// page advances only here: after page 2 arrives with 10 items, page becomes 2 and
				// the next load-more asks for 3.
				page ++;
				if(result.chat_list.size()<10){
					listView.updateLoadState(false, true);
				}else{
					listView.setPullLoadEnable(true);
				}
				adapter.addItems(result.chat_list);
			}else{
				Toast.makeText(this, "没有更多内容了", Toast.LENGTH_SHORT).show();
				listView.updateLoadState(false, true);
			}
		}
	}

	private class RefreshListener implements XListView.OnXListViewListener{
		@Override
		public void onRefresh() {
			page = 1;
			requestPraises(page,true);
			listView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
			StatisticsHelper.logEvent(PraiseActivity.this, pageName, "pullrefresh");
		}
		@Override
		public void onLoadMore() {
			// Requests the page after the last one appended without changing the field; bindResult
			// increments it once items arrive.
			requestPraises(page+1,false);
			listView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
			StatisticsHelper.logEvent(PraiseActivity.this, pageName, "loadmore");
		}
	}
	@Override
	public void finish() {
		// Cancels by the same URL string that requestPraises uses, so the two literals must stay
		// identical.
		UILApplication.dataManager.cancelRequest("http://api.cookbook.example/v5/msg_zan.php");
		super.finish();
	}
}
