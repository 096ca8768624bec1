/*
 * Shows a paged list of users tied to the uid extra, either the accounts that user follows or
 * their fans depending on the is_follow extra, and lets the viewer follow people from the list.
 * onCreate reads the extras, picks the endpoint, builds the title bar and list, then after a short
 * delay loads page 1. Scrolling to the bottom while the footer is attached calls loadMore, which
 * raises page and requests again; the response builds a new adapter on page 1 or appends on later
 * pages. The isActive flag, cleared in onDestroy, keeps late callbacks away from the views, and
 * loading keeps list requests from overlapping. A follow attempt without a session is parked in
 * pendingFollow and retried from onActivityResult once login succeeds.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.UserFollowAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.mode.UserFollowInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.FollowResult;
import com.caltarel.meishi.netresponse.UserFollowListResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.TextUtils2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 关注列表或粉丝列表
 */
public class FollowActivity extends BaseActivity {
	String title;
	String preTitle;

	View titleBar;
	private LinearLayout backButton;
	TextView titleView;
	TextView backTextView;

	Handler handler = new Handler();
	String uid;
	String url;
	boolean isActive;
	/**
	 * Entry whose follow waited for login; onActivityResult replays it for request code 100.
	 */
	UserFollowInfo pendingFollow;
	View emptyView;

	ListView listView;
	View headerView;
	View footerView;
	UserFollowAdapter adapter;
	/**
	 * 1-based page sent to the server; loadMore raises it before requesting and the error handler
	 * lowers it again, so a retry asks for the same page.
	 */
	int page = 1;
	/**
	 * True from the start of loadList until either callback runs; loadMore checks it so repeated
	 * scroll events start only one request, and onDestroy checks it before cancelling.
	 */
	boolean loading;
	UserFollowListResult listResult;
	int selectedIndex;
	FollowResult followResult;
	/**
	 * Compared with TopGroundAdManager's status text in trackPage to decide whether to show its
	 * content on this list.
	 */
	private static final String FOLLOW_TYPE = "guanzhu";
	private static final String FANS_TYPE = "fensi";
	private boolean isFollowList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);
		isActive = true;
		title = getIntent().getStringExtra("title");
		preTitle = getIntent().getStringExtra("pre_title");
		isFollowList = getIntent().getBooleanExtra("is_follow",false);
		uid = getIntent().getStringExtra("uid");
		// finish() only schedules the close, so the rest of onCreate still runs; the isActive
		// check in the delayed load below then skips the request once the activity is destroyed.
		if(uid == null || "".equals(uid)){
			finish();
		}
		if(!isFollowList){
			url = "http://api.recipes.example/v5/user_fans.php";
		}else{
			url = "http://api.recipes.example/v5/user_follows.php";
		}
		titleBar = findViewById(R.id.rl_title);
		DensityUtils.adjustView(titleBar);
		backButton = (LinearLayout) titleBar.findViewById(R.id.ll_title_back);
		titleView = (TextView) titleBar.findViewById(R.id.tv_title);
		backTextView = (TextView) titleBar.findViewById(R.id.tv_back);
		titleView.setText(title);
		backTextView.setText(preTitle);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(isActive){
					showLoading();
					loadList();
				}
			}
		}, 50);
	}
	
	private void initViews(){
		emptyView = findViewById(R.id.iv_nofollower);
		listView = (ListView) findViewById(R.id.lv_follow);
		headerView = View.inflate(this, R.layout.header_title_space, null);
		
		footerView = View.inflate(this, R.layout.footer_common_loading, null);
		// The header is an empty spacer matching the title bar's measured height, so every list
		// position is one higher than its adapter index, which the click handler undoes with
		// position-1.
		headerView.findViewById(R.id.v_title_space).getLayoutParams().height = titleBar.getMeasuredHeight();
		listView.addHeaderView(headerView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Loads more only when the last row is visible and the footer is attached; the
				// footer marks that more pages may exist. Example: 10 rows plus header and footer
				// give totalItemCount 12, so firstVisibleItem 5 with 7 visible triggers. onScroll
				// fires repeatedly, so the loading flag in loadMore filters duplicates.
				if(totalItemCount>0 && listView.getFooterViewsCount()>0 && (firstVisibleItem+visibleItemCount) == totalItemCount){
					loadMore();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps on the header or footer fall outside this range and are ignored; entries
				// whose user_id is null or "0" are also ignored.
				if((position-1)>=0 && (position-1) < adapter.follows.size()){
					UserFollowInfo info = adapter.follows.get(position-1);
					if(info.user_id!=null&&!"0".equals(info.user_id)){
						Navigator.openOthersSpace(FollowActivity.this,info.user_id,title,"");
						if(!isFollowList){
							StatisticsHelper.logEvent(FollowActivity.this, "msj4_fansControl", "itemClicked");
						}else{
							StatisticsHelper.logEvent(FollowActivity.this, "msj4_attensControl", "itemClicked");
						}

					}
				}
			}
		});
	}
	
	private void loadMore(){
		if(loading==false){
			page++;
			loadList();
			if(!isFollowList){
				StatisticsHelper.logEvent(FollowActivity.this, "msj4_fansControl", "LoadMore");
			}else{
				StatisticsHelper.logEvent(FollowActivity.this, "msj4_attensControl", "LoadMore");
			}
		}
	}

	/**
	 * The Authorization header is added only when a session exists; otherwise the request is sent
	 * without it.
	 */
	private synchronized void loadList() {
		loading = true;
		String userAgent = "Version:recipeapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		Map<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("uid", uid);
		params.put("page", String.valueOf(page));

		Map<String, String> headers = new HashMap<String, String>();
		try {
			if(UserSession.getInstance().userInfo!=null){
				// Basic credentials are the Base64 of "email:password" encoded as UTF-8, which
				// Java always supports, so the catch does not trigger in practice.
				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		UILApplication.dataManager.request(url, UserFollowListResult.class, userAgent, headers,params, new ContextResponseListener(this, "") {

			@Override
			public void onBaseResponse(Object response) {
				listResult = (UserFollowListResult) response;
				if(isActive){
					if (listResult.follow_list != null) {
						if (page == 1) {
							if (listResult.follow_list.size() > 0) {
								// A first page of 10 or more entries attaches the footer, which
								// enables load-more; with 7 entries no footer is added and
								// onScroll never pages. The footer count check keeps it from being
								// added twice.
								if (listResult.follow_list.size() > 9
										&& listView.getFooterViewsCount() < 1) {
									listView.addFooterView(footerView);
								}
								// Each page-1 response replaces the adapter; later pages append to
								// it through addFollows.
								adapter = new UserFollowAdapter(FollowActivity.this,listResult.follow_list, new AttentionClickListener());
								listView.setAdapter(adapter);
							} else {
								emptyView.setVisibility(View.VISIBLE);
							}
						} else {
							if (listResult.follow_list.size() > 0) {
								// A later page with fewer than 10 entries, or none, removes the
								// footer, which stops further paging.
								if (listResult.follow_list.size() < 10
										&& listView.getFooterViewsCount() > 0) {
									listView.removeFooterView(footerView);
								}
								adapter.addFollows(listResult.follow_list);
							} else {
								if (listView.getFooterViewsCount() > 0) {
									listView.removeFooterView(footerView);
								}
							}
						}
					}
					// The loading indicator is closed and trackPage run only after the first page,
					// 300 ms later.
					if (page == 1) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								closeLoading();
								trackPage();
							}
						}, 300);
					}
					
				}
				// Cleared even when inactive, so the flag never stays set after a response.
				loading = false;
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if(isActive){
					// A failed first page leaves nothing to show, so the activity closes after 300
					// ms; a failed later page keeps the rows already shown.
					if(page == 1){
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								closeLoading();
								finish();
							}
						}, 300);
					}
				}
				if(page>1){
					page--;
				}
				loading = false;
				Toast.makeText(FollowActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Sends a follow request for followInfo.user_id and writes the returned code into
	 * followInfo.type; without a session it asks for login instead.
	 */
	private void follow(final UserFollowInfo followInfo){
		String userAgent = "Version:recipeapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		Map<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("uid", followInfo.user_id);
		
		Map<String, String> headers = new HashMap<String, String>();
		try {
			if(UserSession.getInstance().userInfo!=null){
				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}else{
				// not logged in: remember the target and retry after login
				pendingFollow = followInfo;
				// The dialog's login action opens LoginActivityV2 with request code 100, the code
				// onActivityResult checks.
				TextUtils2.showLoginDialog(FollowActivity.this, 4, new TextUtils2.LoginAction() {
					
					@Override
					public void onLogin() {
						Intent intent = new Intent(FollowActivity.this,LoginActivityV2.class);
						startActivityForResult(intent, 100);
					}
				},null);
				// Returns before the network request because no credentials exist yet.
				return;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request("http://api.recipes.example/v2/add_follow.php", FollowResult.class, userAgent, headers,params, new ContextResponseListener(this, "") {

			@Override
			public void onBaseResponse(Object response) {
				followResult = (FollowResult) response;
				if (followResult != null) {
					// Codes 0, 1 and 2 are copied into followInfo.type (for example code 1 gives
					// type 1) and the same update broadcast is sent; any other code leaves type
					// unchanged.
					switch (followResult.code) {
						case 0:
							followInfo.type = 0;
							Intent intent = new Intent("com.caltarel.meishi.action.update.user_follow");
							sendBroadcast(intent);
							break;
						case 1:
							followInfo.type = 1;
							Intent intent1 = new Intent("com.caltarel.meishi.action.update.user_follow");
							sendBroadcast(intent1);
							break;
						case 2:
							followInfo.type = 2;
							Intent intent2 = new Intent("com.caltarel.meishi.action.update.user_follow");
							sendBroadcast(intent2);
							break;
					}
					// The row object was changed in place, so redrawing the list is enough for its
					// button to show the new type.
					adapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(FollowActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cleared before anything else so callbacks still pending see an inactive activity and
		// skip view work.
		isActive = false;
		if(loading){
			// Only the list request for url is cancelled, and only while a load is in flight.
			UILApplication.dataManager.cancelRequest(url);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if(!isFollowList){
			StatisticsHelper.recordPageView("msj4_fansControl");
		}else{
			StatisticsHelper.recordPageView("msj4_attensControl");
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(!isFollowList){
			StatisticsHelper.recordEvent("msj4_fansControl");
			StatisticsHelper.endSession(FollowActivity.this, "msj4_fansControl");
		}else{
			StatisticsHelper.recordEvent("msj4_attensControl");
			StatisticsHelper.endSession(FollowActivity.this, "msj4_attensControl");
		}
		super.onResume();
	}
	
	/**
	 * Shows TopGroundAdManager content only when its status text matches this list's kind and
	 * allowShow is set; called once, after the first page loads.
	 */
	public void trackPage() {
		if(!isFollowList){
			if(FANS_TYPE.equals(TopGroundAdManager.getInstance().getStatusText())){
				if(TopGroundAdManager.getInstance().allowShow)
					TopGroundAdManager.getInstance().show(FollowActivity.this, "msj4_fansControl");
			}
			
		}else{
			if(FOLLOW_TYPE.equals(TopGroundAdManager.getInstance().getStatusText())){
				if(TopGroundAdManager.getInstance().allowShow)
					TopGroundAdManager.getInstance().show(FollowActivity.this, "msj4_attensControl");
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Passed to every adapter this activity builds; expects the clicked view's tag to be the row's
	 * UserFollowInfo, logs the click, then calls follow.
	 */
	class AttentionClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			final UserFollowInfo tag = (UserFollowInfo)view.getTag();
			if(tag!=null){
				String countEvent;
				if(!isFollowList){
					countEvent = "msj4_fansControl";
					StatisticsHelper.logEvent(FollowActivity.this, countEvent, "attentionClicked");
				}else{
					countEvent = "msj4_attensControl";
					StatisticsHelper.logEvent(FollowActivity.this, countEvent, "attentionClicked");
				}
				follow(tag);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Retries the parked follow only if a session now exists; resultCode is not checked, so
		// the session alone decides.
		if (requestCode == 100&&UserSession.getInstance().userInfo!=null) {
			follow(pendingFollow);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
