/*
 * Shows the paginated comments for one dish, sorted by newest or hottest, and lets a signed-in
 * user like a comment, reply to it, post a new comment, copy it or report it. onCreate reads the
 * dish id and loads page 1. The tab buttons and the list's pull-to-refresh and load-more callbacks
 * all go through loadComments, which either replaces the adapter (refresh) or appends to it (load
 * more). Responses are dropped when the activity is no longer active or when the sort tab changed
 * after the request was sent. Likes go through voteComment, which keeps at most one request per
 * comment in flight. A long press opens a single reused arrow popup whose click listener is
 * pointed at the pressed comment each time.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.CommentAdapter;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.DebouncedClickListener;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.DishCommentListResult;
import com.caltarel.meishi.netresponse.TopicDetailNetResult;
import com.caltarel.meishi.view.ArrowPopup;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class CookDishPinlunListActivity extends BaseActivity implements OnClickListener{
	
	private View replyLayout;
	private XListView commentListView;
	private Button newestButton;
	private Button hotestButton;
	private LayoutInflater inflater;
	/**
	 * True means the newest tab is selected. Each list request captures this value so its
	 * callbacks can tell whether the tab changed meanwhile.
	 */
	boolean isNewestSort = true;
	/**
	 * Stays 0 until the first successful refresh; the pull-down header formats it as the last
	 * refresh time.
	 */
	long lastRefreshTime = 0;
	private int selectedColor = Color.parseColor("#FF5151");
	private int selectedTextColor = Color.parseColor("#FEFEFE");
	/**
	 * 1-based page number. Refreshes and tab switches reset it to 1, load more increments it
	 * before sending, and a failed load more decrements it back.
	 */
	int page = 1;
	
	private String preTitle;
	
	private String dishId;
	private int isRecipe;
	/**
	 * Null until the first refresh response arrives. Each successful refresh replaces it; load
	 * more appends to it.
	 */
	CommentAdapter<TopicDetailNetResult.Comment> commentAdapter;
	
	
	/**
	 * Ids of comments with a like request in flight. Both the request path and the callbacks
	 * update it only while holding pendingLock.
	 */
	ArrayList<String> pendingCommentIds = new ArrayList<String>();
	ReentrantLock pendingLock = new ReentrantLock();
	
	/**
	 * The popup views and their listener are built on the first long press and then reused.
	 */
	CommentPopupListener menuClickListener;
	View popupView;
	ArrowPopup pointerPopup = null;
	TextView copyView;
	TextView replyView;
	TextView reportView;
	
	/**
	 * 标识Activity是否活跃，如果不是活跃状态，则请求回调执行空
	 */
	boolean active;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		active = true;
		inflater = LayoutInflater.from(this);
		
		// The same id is sent as the list request's id parameter, as news_id in like requests and
		// as cook_id in reports.
		dishId = getIntent().getStringExtra("dish_id");
		
		initViews();
		
		isRecipe = getIntent().getIntExtra("is_recipe", 0);
		
		page = 1;
		isNewestSort = true;
		showLoading();
		loadComments(isNewestSort, true);
	}
	
	DishCommentListResult commentListResult;
	/**
	 * Set only from refresh responses and compared with the adapter count to decide whether load
	 * more stays enabled.
	 */
	int totalCount;
	/**
	 * These pending flags tell onDestroy which requests still need cancelling.
	 */
	boolean listRequestPending;
	boolean zanRequestPending;
	
	@Override
	protected void onDestroy() {
		active = false;
		// Requests are cancelled by their URL, so these strings must match the ones passed to
		// request() below.
		if (listRequestPending) {
			UILApplication.dataManager.cancelRequest("http://api.cookbook.example/v5/pl_list.php");
		}
		if (zanRequestPending) {
			UILApplication.dataManager.cancelRequest("http://api.cookbook.example/v5/news_pl_zan.php?format=json");
		}
		super.onDestroy();
	}
	
	private void initViews() {
		
		TextView preTitleTextView = (TextView) findViewById(R.id.tv_pre_title);
		preTitleTextView.setText(CommonUtils.getFourSpaces(getIntent()));
		
		// 标题栏
		findViewById(R.id.ll_title_back).setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText("评论列表");
		titleTextView.setVisibility(View.VISIBLE);
		findViewById(R.id.iv_share).setVisibility(View.INVISIBLE);
		
		newestButton = (Button) findViewById(R.id.btn_newest);
		hotestButton = (Button) findViewById(R.id.btn_hotest);
		newestButton.setOnClickListener(this);
		hotestButton.setOnClickListener(this);
		
		replyLayout = findViewById(R.id.rl_reply);
		replyLayout.setOnClickListener(this);
		commentListView = (XListView) findViewById(R.id.lv_comment_list);
		// Both pull actions start disabled. Refresh is turned on after the first successful load,
		// and load more only while fewer items than the total are shown.
		commentListView.setPullRefreshEnable(false);
		commentListView.setPullLoadEnable(false);
		commentListView.setXListViewListener(new XListView.OnXListViewListener() {

				@Override
				public void onRefresh() {
					page = 1;
					loadComments(isNewestSort, true);
				}

				/**
				 * 加载更多
				 */
				@Override
				public void onLoadMore() {
					page++;
					loadComments(isNewestSort, false);
				}
				
			});
		commentListView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
				
				@Override
				public void onPullDown() {
					// Runs on each pull-down so the header shows the time elapsed since
					// lastRefreshTime.
					commentListView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
				}
			});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			onBackPressed();
			break;
		case R.id.rl_reply:
			openPostPage();
			break;
		case R.id.btn_newest:
			// Acts only on an actual switch, so tapping the tab that is already selected sends no
			// request.
			if (!isNewestSort) {
				isNewestSort = true;
				highlightNewestTab();
				showLoading();
				page = 1;
				loadComments(isNewestSort, true);
			}
			break;
		case R.id.btn_hotest:
			if (isNewestSort) {
				isNewestSort = false;
				highlightHotestTab();
				showLoading();
				page = 1;
				loadComments(isNewestSort, true);
			}
			break;
		default:
			break;
		}
	}
	
	private void highlightNewestTab() {
		// The selected tab takes the accent background with light text; the other tab gets the
		// swapped pair.
		newestButton.setBackgroundColor(selectedColor);
		newestButton.setTextColor(selectedTextColor);
		
		hotestButton.setBackgroundColor(selectedTextColor);
		hotestButton.setTextColor(selectedColor);
	}
	
	private void highlightHotestTab() {
		hotestButton.setBackgroundColor(selectedColor);
		hotestButton.setTextColor(selectedTextColor);
		
		newestButton.setBackgroundColor(selectedTextColor);
		newestButton.setTextColor(selectedColor);
	}
	
	private void loadComments(final boolean newestSort, final boolean refresh) {
		String userAgent = "Version:meishij" + CommonUtils.getVersionName(CookDishPinlunListActivity.this) + ";udid:" + deviceId;
		HashMap<String, String> requestHeaders = new HashMap<String, String>();
		try {
			// The Authorization header is sent only when session user info exists. If the encoding
			// is unsupported, the stack trace is printed and the request goes out without the
			// header.
			if (UserSession.getInstance().userInfo != null) {
				String credentials = UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password;
				String userAuth = "Basic " + Base64Encoder.encode(credentials.getBytes("utf-8"));
				requestHeaders.put("Authorization", userAuth);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Parameters read the current page and isNewestSort fields. The newestSort argument is
		// kept only so the callbacks can compare it later.
		HashMap<String, String> params = ApiRequestParams.buildIdPageOrderParams(dishId, page, isNewestSort);
		listRequestPending = true;
			UILApplication.dataManager.request("http://api.cookbook.example/v5/pl_list.php", DishCommentListResult.class, 
					userAgent, requestHeaders, params, 
					new ContextResponseListener(this, "") {
							@Override
							public void onBaseResponse(Object result) {
								if (active) {
									// 如果请求回来时标志位发生了变化，则不刷新列表
					        	if ((newestSort && isNewestSort) || (!isNewestSort && !newestSort)) {
								closeLoading();
								commentListResult = (DishCommentListResult) result;
								ArrayList<TopicDetailNetResult.Comment> tempComments = new ArrayList<TopicDetailNetResult.Comment>();
								// A null result or null data is treated as an empty page.
								if (commentListResult != null && commentListResult.data != null) {
									tempComments.addAll(commentListResult.data);
								}
								// Refresh replaces the whole adapter, records the total and the
								// refresh time, and re-arms pull-to-refresh.
								if (refresh) {
									lastRefreshTime = System.currentTimeMillis();
									commentListView.setPullRefreshEnable(true);
									totalCount = commentListResult.total;
									commentAdapter = new CommentAdapter<TopicDetailNetResult.Comment>(
											inflater, tempComments, null, false, 0);
									setCommentAdapterListener(commentAdapter);
									commentListView.setAdapter(commentAdapter);
									commentListView.finishRefresh();
								} else {
									// An empty page appends nothing, but finishLoadMore still runs
									// so the footer stops loading.
									if(tempComments.size() > 0) {
										commentAdapter.addItems(tempComments);
									}
									commentListView.finishLoadMore();
								}
								// For example, with a total of 45 and 40 items shown, load more
								// stays on; once all 45 are shown it is turned off.
								if (commentAdapter.getCount() < totalCount) {
									commentListView.setPullLoadEnable(true);
								} else {
									commentListView.setPullLoadEnable(false);
								}
					        	}
								// Cleared only when the activity is active and the sort check has
								// been passed or skipped; after destroy the flag is left as it
								// was.
								listRequestPending = false;
								}
							}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (active) {
								// 如果请求回来时标志位发生了变化，则不刷新列表
					        	if ((newestSort && isNewestSort) || (!isNewestSort && !newestSort)) {
								closeLoading();
								// Undoes the increment made in onLoadMore so the next load more
								// asks for the same page again.
								if (!refresh) {
									page--;
								}
								Toast.makeText(CookDishPinlunListActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					        	}
								listRequestPending = false;
							}
						}
					});
		
	}
	
	private void setCommentAdapterListener(CommentAdapter<TopicDetailNetResult.Comment> adapter) {
		adapter.setListener(new CommentAdapter.CommentListener<TopicDetailNetResult.Comment>() {
			
			@Override
			public void onRightClick(TopicDetailNetResult.Comment data, View view, int position) {
				// Quick repeated taps are ignored before any login check or request.
				if (DebouncedClickListener.isDoubleClick()) return;
				if (data == null) return;
				if (!UserSession.getInstance().isLoggedIn()) {
					Toast.makeText(CookDishPinlunListActivity.this, "您尚未登录，需要登录后才能操作哦", Toast.LENGTH_SHORT).show();
					Intent loginIntent = new Intent(CookDishPinlunListActivity.this, LoginActivityV2.class);
					startActivity(loginIntent);
				} else {
					// Works as a toggle: a comment already liked (is_ding 1) sends a cancel,
					// otherwise a like.
					if (data.is_ding == 1) {
						voteComment(data, true, true, isNewestSort);
					} else {
						voteComment(data, true, false, isNewestSort);
					}
				}
			}
			
			@Override
			public void onAvatarClick(TopicDetailNetResult.Comment data, int position) {
				if (DebouncedClickListener.isDoubleClick()) return;
				if (data == null || data.user_info == null) return;
				Navigator.openOthersSpace(CookDishPinlunListActivity.this, data.user_info.user_id, "评论", "");
			}

			@Override
			public void onItemTouch(View view, int position, TopicDetailNetResult.Comment data, int y) {
				showCommentPopup(view, position, data);
			}

			@Override
			public void onItemClick(TopicDetailNetResult.Comment data, int position) {
				if (!UserSession.getInstance().isLoggedIn()) {
					Toast.makeText(CookDishPinlunListActivity.this, "您尚未登录，需要登录后才能回复评论哦", Toast.LENGTH_SHORT).show();
					Intent loginIntent = new Intent(CookDishPinlunListActivity.this, LoginActivityV2.class);
					startActivity(loginIntent);
				} else {
					openReplyPage(data);
				}
			}
		});
	}
	
	/**
	 * 赞或踩某个评论
	 * @param comment
	 * @param isDing
	 * @param cancel
	 * @param newestSort
	 */
	private void voteComment(final TopicDetailNetResult.Comment comment, final boolean isDing, final boolean cancel, final boolean newestSort) {
		if (comment == null) return;
		boolean alreadyExisted = false;
		// Checks and adds the id under the lock in one step, so a second tap while a request is in
		// flight returns without sending another one.
		pendingLock.lock();
		if (pendingCommentIds.contains(comment.comment_id)) {
			alreadyExisted = true;
		} else {
			pendingCommentIds.add(comment.comment_id);
		}
		pendingLock.unlock();
		if (alreadyExisted) return;
		zanRequestPending = true;
		String userAgent = "Version:meishij" + CommonUtils.getVersionName(CookDishPinlunListActivity.this) + ";udid:" + deviceId;
		HashMap<String, String> requestHeaders = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				String credentials = UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password;
				String userAuth = "Basic " + Base64Encoder.encode(credentials.getBytes("utf-8"));
				requestHeaders.put("Authorization", userAuth);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("news_id", dishId);
		params.put("plid", comment.comment_id);
		// zan is 0 to cancel and 1 to like.
		if (cancel) {
			params.put("zan", "0");
		} else {
			params.put("zan", "1");
		}
		UILApplication.dataManager.request("http://api.cookbook.example/v5/news_pl_zan.php?format=json", BaseResult.class, userAgent, requestHeaders, params, 
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object result) {
						if (active) {
						zanRequestPending = false;
						BaseResult topicDetailNetResult = (BaseResult) result;
						if (topicDetailNetResult != null) {
							if (isDing) {
								if (!cancel) {
									// Counts and flags change only when the server returns code 1.
									// The list is still redrawn either way.
									if (topicDetailNetResult.code == 1) {
										comment.ding_num+=1;
										comment.is_ding = 1;
									}
									// Redraws only if the same tab is still shown; after a tab
									// switch the adapter holds a different list.
									if (newestSort == isNewestSort && commentAdapter != null) {
										commentAdapter.notifyDataSetChanged();
									}
								} else {
									if (topicDetailNetResult.code == 1) {
								 		comment.ding_num = comment.ding_num - 1;
								 		comment.is_ding = 0;
									}
									if (newestSort == isNewestSort && commentAdapter != null) {
										commentAdapter.notifyDataSetChanged();
									}
								}
							} else {
								if (!cancel) {
									if (topicDetailNetResult.code == 1) {
								 		comment.cai_num = comment.cai_num + 1;
								 		comment.is_cai = 1;
									}
								} else {
									if (topicDetailNetResult.code == 1) {
								 		comment.cai_num = comment.cai_num - 1;
								 		comment.is_cai = 0;
									}
								}
							}
						}
						// Releasing the id lets the user vote on this comment again.
						pendingLock.lock();
						pendingCommentIds.remove(comment.comment_id);
						pendingLock.unlock();
					}
					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error path releases the id without checking active, so a failed vote never
				// leaves the comment locked.
				zanRequestPending = false;
				pendingLock.lock();
				pendingCommentIds.remove(comment.comment_id);
				pendingLock.unlock();
			}
		});
	}
	
	/**
	 * 弹出评论操作menu
	 */
	private void showCommentPopup(View itemView, int touchY, Object self) {
		if (self == null) return;
		// Built only once; later long presses reuse the views and listener.
		if (pointerPopup == null) {
			popupView = LayoutInflater.from(this).inflate(R.layout.topic_detail_popup, null);
			copyView = (TextView) popupView.findViewById(R.id.tv_copy);
			replyView = (TextView) popupView.findViewById(R.id.tv_ping_lun);
			reportView = (TextView) popupView.findViewById(R.id.tv_ju_bao);
			menuClickListener = new CommentPopupListener(self);
			copyView.setOnClickListener(menuClickListener);
			replyView.setOnClickListener(menuClickListener);
			reportView.setOnClickListener(menuClickListener);
			pointerPopup = new ArrowPopup(this, 100);
			pointerPopup.setContentView(popupView);
			pointerPopup.setPointerDrawable(R.drawable.ic_popup_pointer);
			pointerPopup.setAlignment(ArrowPopup.PopupAlignment.CENTER_FIX);
		}
		reportView.setText("举报");
		replyView.setText("回复");
		// The listener was created with the first comment pressed, so it must be pointed at the
		// current one before every show.
		menuClickListener.setTarget(self);
		// Measuring with UNSPECIFIED gives the popup its natural size, which then sets its width
		// and vertical shift.
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		popupView.measure(widthMeasureSpec, heightMeasureSpec);
		pointerPopup.setWidth(popupView.getMeasuredWidth());
		//偏移量
		int offset = Math.abs(itemView.getHeight() - touchY);
		pointerPopup.showAtView(itemView, offset * -1 - popupView.getMeasuredHeight());
	}
	
	private void openReplyPage(TopicDetailNetResult.Comment comment) {
		if (comment != null) {
			Intent reActicleComment = new Intent(CookDishPinlunListActivity.this, ArticlePinlunActivity.class);
			reActicleComment.putExtra("dish_id", dishId);
			reActicleComment.putExtra("plid", comment.comment_id);
			// If user_info is null the exception is swallowed and the reply page simply gets no
			// "other" extra.
			try {reActicleComment.putExtra("other", comment.user_info.user_name);}catch (Exception e) {}
			reActicleComment.putExtra("pre_title", preTitle);
			startActivity(reActicleComment);
		}
	}
	
	/**
	 * Posting needs a login; otherwise a toast is shown and the login screen opens instead.
	 */
	private void openPostPage() {
		if (UserSession.getInstance().isLoggedIn()) {
			Intent articleComment = new Intent(CookDishPinlunListActivity.this, ArticlePinlunActivity.class);
			articleComment.putExtra("dish_id", dishId);
			articleComment.putExtra("is_recipe", isRecipe);
			articleComment.putExtra("comment_type", "dish_comment");
			articleComment.putExtra("pre_title", preTitle);
			startActivity(articleComment);
		} else {
			Toast.makeText(CookDishPinlunListActivity.this, "您尚未登录，需要登录后才能发表评论哦", Toast.LENGTH_SHORT).show();
			Intent loginIntent = new Intent(CookDishPinlunListActivity.this, LoginActivityV2.class);
			startActivity(loginIntent);
		}
	}
	
	/**
	 * A single listener handles the copy, reply and report menu items for whichever comment target
	 * currently holds.
	 */
	class CommentPopupListener implements OnClickListener {

		public CommentPopupListener(Object target) {
			super();
			this.target = target;
		}

		Object target;

		@Override
		public void onClick(View v) {
			// 隐藏popup
			if (pointerPopup != null) {
				pointerPopup.dismiss();
			}
			if (target == null) return;
			switch (v.getId()) {
			// 复制
			case R.id.tv_copy:
				// Casts target without checking its type; only the reply case checks instanceof.
				TopicDetailNetResult.Comment copyComment = (TopicDetailNetResult.Comment) target;
				String copyText = copyComment.content;
				if (!TextUtils.isEmpty(copyText)) {
					ClipboardManager cmb = (ClipboardManager) CookDishPinlunListActivity.this.getSystemService(Context.CLIPBOARD_SERVICE); 
					cmb.setText(copyText);
					Toast.makeText(CookDishPinlunListActivity.this, "已复制文本", Toast.LENGTH_SHORT).show();
				}
				break;
				
			// 评论
			case R.id.tv_ping_lun:
				if (target instanceof TopicDetailNetResult.Comment) {
					if (!UserSession.getInstance().isLoggedIn()) {
						Toast.makeText(CookDishPinlunListActivity.this, "您尚未登录，需要登录后才能回复评论哦", Toast.LENGTH_SHORT).show();
						Intent loginIntent = new Intent(CookDishPinlunListActivity.this, LoginActivityV2.class);
						startActivity(loginIntent);
					} else {
						TopicDetailNetResult.Comment comment = (TopicDetailNetResult.Comment) target;
						openReplyPage(comment);
					}
				}
				break;
				
			// 举报
			case R.id.tv_ju_bao:
				// Opens the report screen with report type 4, the comment id and the dish id.
				Intent report = new Intent(CookDishPinlunListActivity.this, InfoReportActivity.class);
				TopicDetailNetResult.Comment tempComment = (TopicDetailNetResult.Comment) target;
				report.putExtra("report_type", 4);
				report.putExtra("comment_id", tempComment.comment_id);
				report.putExtra("cook_id", dishId);
				startActivity(report);
				break;
			}
		}

		public void setTarget(Object target) {
			this.target = target;
		}
	}
}
