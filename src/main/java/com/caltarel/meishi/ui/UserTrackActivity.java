/*
 * Shows the user's track ("足迹") list page by page from a recent-items endpoint and lets the user
 * clear it. Load-more asks for currentPage + 1, and handleTrackResult advances currentPage only
 * after a successful later page. The first page also fixes totalPages, which decides whether
 * load-more stays enabled. Item actions are sent by type to navigation, ClickInfoListener or a
 * lazily built TopicFavorHelper, and activity results are forwarded to that helper. The title's
 * right button clears everything after a confirmation dialog by posting act=del_all to the same
 * endpoint.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.action.TopicFavorHelper;
import com.caltarel.meishi.adapter.UserTrackAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.TopicColumnNetResult;
import com.caltarel.meishi.netresponse.UserTrackResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.view.SHListItemView;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class UserTrackActivity extends BaseActivity implements View.OnClickListener {
	
	private XListView trackList;
	private UserTrackAdapter trackAdapter;
	private TopicFavorHelper actionHelper;
	
	/**
	 * Set from the page-1 response and compared with each loaded page to decide whether more pages
	 * exist.
	 */
	private int totalPages = 0;
	/**
	 * Last page loaded successfully; load-more requests the next one, and a failed request leaves
	 * this unchanged so the same page is retried.
	 */
	private int currentPage = 1;
	
	private static final String PAGE_NAME = "UserTrackPage";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_track);
		
		findViewById(R.id.ll_title_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_pre_title)).setText(CommonUtils.getFourSpaces(getIntent()));
		((TextView)findViewById(R.id.tv_title_middle)).setText("足迹");
		TextView tvClearAll = (TextView)findViewById(R.id.tv_title_right);
		tvClearAll.setText("清空");
		tvClearAll.setOnClickListener(this);
		
		trackList = (XListView)findViewById(R.id.lv_list);
		// Pull-to-refresh is off and load-more stays disabled until the first response reports
		// more than one page.
		trackList.footer.setState(com.caltarel.meishi.view.XListViewFooter.STATE_NORMAL);
		trackList.setPullRefreshEnable(false);
		trackList.updateLoadState(false, false);
		trackList.setXListViewListener(new XListView.OnXListViewListener() {
			
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				StatisticsHelper.logEvent(UserTrackActivity.this, PAGE_NAME, "loadmore");
				loadTrackPage(currentPage + 1);
			}
		});
		
		// The adapter starts with no items, and each response fills it through setItems.
		trackAdapter = new UserTrackAdapter(this, null, itemActionListener);
		trackList.setAdapter(trackAdapter);
		
		currentPage = 1;
		showLoading();
		loadTrackPage(currentPage);
	}
	
	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(PAGE_NAME);
	    StatisticsHelper.logEvent(this, PAGE_NAME, "page_show");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(PAGE_NAME);
		super.onPause();
	}
	
	private void loadTrackPage(final int page) {
		String version = "Version:recipeapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":"
		    			+ UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		UILApplication.dataManager.request("http://api.recipeapp.example/v5/recent.php", UserTrackResult.class, version, headers, params, new ContextResponseListener(this, "") {
			
			@Override
			public void onBaseResponse(Object response) {
				closeLoading();
				if (is_active) {
					// Anything that is not a UserTrackResult becomes null, so it takes the same
					// error path as a network failure.
					UserTrackResult result = (response != null && (response instanceof UserTrackResult)) ? (UserTrackResult)response : null;
					handleTrackResult(page, result);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoading();
				if (is_active) {
					// Results are applied only while is_active is true; loading is closed either
					// way.
					handleTrackResult(page, null); // be null so that it fires an error message
				}
			}
		});
	}
	
	private void handleTrackResult(int page, UserTrackResult result) {
		// Stops whichever indicator matches the request: page 1 came from onCreate, later pages
		// from load-more.
		if (page == 1) {
			trackList.finishRefresh();
		} else {
			trackList.finishLoadMore();
		}
		// Only a non-null result with code 1 counts as success; anything else shows a toast and
		// leaves the list and paging untouched.
		if (result != null && result.code == 1) {
			if (trackAdapter == null) {
				trackAdapter = new UserTrackAdapter(this, result.obj, itemActionListener);
				trackList.setAdapter(trackAdapter);
			} else {
				// The boolean is true for page 1 and for the clear-all reset, and false for later
				// pages.
				if (page == 1) {
					trackAdapter.setItems(result.obj, true);
				} else {
					trackAdapter.setItems(result.obj, false);
				}
			}
			if (page == 1) {
				totalPages = result.total_page;
			} else {
				currentPage++;
			}
			// With total_page 3: after page 1, 1 < 3 keeps load-more on; page 2 makes currentPage
			// 2 and it stays on; page 3 makes currentPage 3, and 3 < 3 fails, so it calls
			// updateLoadState(false, true). A single-page list gets (false, false).
			if (page < totalPages) {
				trackList.updateLoadState(true, false);
			} else {
				trackList.updateLoadState(false, page==1 ? false : true);
			}
		} else {
			// A server message is preferred; otherwise a generic retry toast is shown.
			if (result != null && !TextUtils.isEmpty(result.msg)) {
				Toast.makeText(this, result.msg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private SHListItemView.OnItemClickListener itemActionListener = new SHListItemView.OnItemClickListener() {
		
		@Override
		public void onClick(int actionType, TopicColumnNetResult.TopicItem item, SHListItemView.OnItemActionListener listener) {
			if (item != null) {
				switch (actionType) {
				case 1:
					StatisticsHelper.logEvent(UserTrackActivity.this, PAGE_NAME, "item_click");
					// Items with sourceType "1" go through ClickInfoListener with their jump data
					// and tracking URL; others open TopicDetailActivity only when they have a tid.
					if (item.sourceType != null && item.sourceType.equals("1")) {
						ClickInfoListener listener2 = new ClickInfoListener(UserTrackActivity.this, "足迹", item.jump, null, null, item.click_trackingURL);
						listener2.onClick(null);
					} else if (!TextUtils.isEmpty(item.tid)) {
						Intent intent = new Intent(UserTrackActivity.this, TopicDetailActivity.class);
						intent.putExtra("gid", String.valueOf(item.gid));
						intent.putExtra("tid", item.tid);
						intent.putExtra("pre_title", "足迹");
						startActivity(intent);
					}
					break;
				case 2:
					StatisticsHelper.logEvent(UserTrackActivity.this, PAGE_NAME, "item_userhead_click");
					Navigator.openOthersSpace(UserTrackActivity.this, item.user_info.user_id, "足迹", "");
					break;
				case 5:
					StatisticsHelper.logEvent(UserTrackActivity.this, PAGE_NAME, "item_from");
					if (item.recipe_info != null && item.recipe_info.from != null) {
						ClickInfoListener listener2 = new ClickInfoListener(UserTrackActivity.this, "足迹", item.recipe_info.from, null, null, item.click_trackingURL);
						listener2.onClick(null);
					}
					break;
				case 6:
					StatisticsHelper.logEvent(UserTrackActivity.this, PAGE_NAME, "item_comment");
					// The helper is created lazily and then reused, so onActivityResult can
					// forward to the instance that started the comment or favor flow.
					if (actionHelper == null) {
						actionHelper = new TopicFavorHelper();
					}
					actionHelper.publishComment(UserTrackActivity.this, item);
					break;
				case 7:
					StatisticsHelper.logEvent(UserTrackActivity.this, PAGE_NAME, "item_zan");
					if (actionHelper == null) {
						actionHelper = new TopicFavorHelper();
					}
					// The listener from the item view is passed on so the helper can report the
					// favor result back to that view.
					actionHelper.toggleTopicFavor(UserTrackActivity.this, item, listener);
					break;
				default:
					break;
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			onBackPressed();
			break;
		case R.id.tv_title_right:
			StatisticsHelper.logEvent(this, PAGE_NAME, "clearAll_click");
			// The dialog appears only when the adapter holds items; an empty list gets a "nothing
			// to clear" toast instead.
			if (trackAdapter != null && trackAdapter.getCount() > 0) {
				new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("是否要清空所有足迹？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StatisticsHelper.logEvent(UserTrackActivity.this, PAGE_NAME, "clearAll_comfirm_click");
						dialog.cancel();
						clearAllTracks();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StatisticsHelper.logEvent(UserTrackActivity.this, PAGE_NAME, "clearAll_cancel_click");
						dialog.cancel();
					}
				}).show();
			} else {
				Toast.makeText(this, "没有要清空的内容", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	private void clearAllTracks() {
    	showLoading();
		String version = "Version:recipeapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":"
		    			+ UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("act", "del_all");
		UILApplication.dataManager.request("http://api.recipeapp.example/v5/recent.php", BaseResult.class, version, headers, params, new ContextResponseListener(this, "") {

			@Override
			public void onBaseResponse(Object response) {
				closeLoading();
				if (is_active) {
					BaseResult result = (BaseResult)response;
					// The message starts as the generic failure text, becomes the success text on
					// code 1, and is replaced by any non-empty server msg.
					String errorMsg = "吃得太撑，稍后再试吧";
					if (result != null && result.code == 1) {
						errorMsg = "已成功清空"; // when succeed, shows "已成功清空" by default
						// Empties the adapter and resets paging to one page, so load-more stays
						// off until a new first page is loaded.
						trackAdapter.setItems(null, true);
						trackList.updateLoadState(false, false);
						currentPage = 1;
						totalPages = 1;
					}
					if (result != null && !TextUtils.isEmpty(result.msg)) {
						errorMsg = result.msg;
					}
					Toast.makeText(UserTrackActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoading();
				if (is_active) {
					Toast.makeText(UserTrackActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only once a helper exists, that is, after a comment or favor
		// action on this screen.
		if (actionHelper != null) {
			boolean satisfied = actionHelper.onActivityResult(requestCode, resultCode, data);
			if (satisfied) {
				
			}
		}
	}
}
