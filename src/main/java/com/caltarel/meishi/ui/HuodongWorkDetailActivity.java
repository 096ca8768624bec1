/*
 * Shows one activity work with its author, picture, tag labels, like count, likers and a paged
 * comment list. The data is either fetched from the server by cid or built from a local submission
 * that has not been published yet. In network mode loadPage fetches HDWorksDetailResult pages:
 * page 1 or a refresh rebuilds the header and adapter, and later pages append comments. In
 * read-only local mode showLocalWork builds a HDWorksDetailResult from the SendResponseMode extra;
 * a publish broadcast then supplies a cid and reloads, which ends read-only mode. The header,
 * popup and title-bar handlers share worksDetail, cid and readOnly, and actions that need login
 * resume through onActivityResult or onResume.
 */
package com.caltarel.meishi.ui;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.PicturePreviewDialog2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.ShareDialog;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.CommentAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.listeners.TapTouchListener;
import com.caltarel.meishi.mode.HDWorksTextLabel;
import com.caltarel.meishi.mode.LabelInfo;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.CreateResult;
import com.caltarel.meishi.netresponse.HDWorksDetailResult;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.netresponse.TopicDetailNetResult;
import com.caltarel.meishi.netresponse.TopicDetailNetResult.Comment;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.view.ArrowPopup;
import com.caltarel.meishi.view.LabelView;
import com.caltarel.meishi.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.sso.e;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class HuodongWorkDetailActivity extends BaseActivity {

	/**
	 * Screen name passed to every StatisticsHelper call, so all events and page views from this
	 * screen are grouped under it.
	 */
	private String pageName = "HuodongWorkDetailPage";

	/**
	 * Login request codes. REQUEST_LOGIN_POST resumes by opening the comment editor, and
	 * REQUEST_LOGIN_REPLY resumes by replying to pendingComment; onActivityResult tells them
	 * apart.
	 */
	private static final int REQUEST_LOGIN_POST = 1;
	private static final int REQUEST_LOGIN_REPLY = 2;

	XListView listView;

	View.OnClickListener clickListener;
	LinearLayout replyLayout;

	CommentAdapter<TopicDetailNetResult.Comment> commentAdapter;
	String cid;
	HDWorksDetailResult worksDetail;

	// 数据是否正在加载
	boolean loading = false;
	/**
	 * Last comment page that was shown. A refresh resets it to 1, and load-more asks for page + 1;
	 * the response handler increments it only when that page brought comments.
	 */
	int page = 1;
	/**
	 * Cleared in finish and onDestroy. Request callbacks check it and return early, so late
	 * responses never touch the views of a closing screen.
	 */
	boolean alive = false;

	/**
	 * Shown by onPullDown through formatRecentTime; loadPage assigns it only in its failure
	 * branch.
	 */
	long lastRefreshTime = 0;

	// 是否是只读的,为true时表示是界面上已经提交过等待发布的数据
	boolean readOnly = false;

	/**
	 * Login state seen at creation or at the last resume. onResume reloads once when it flips to
	 * logged in, so per-user fields such as is_zan come back for that user.
	 */
	boolean loggedIn = false;

	/**
	 * Static, so it outlives any one instance. showLocalWork reads it when the source type is 3,
	 * and onDestroy resets it together with pendingSourceType.
	 */
	public static CreateResult publishedResult;
	/**
	 * When it is not -1, showLocalWork uses it instead of mode.last as the source type.
	 */
	public static int pendingSourceType = -1;

	/**
	 * Reacts only while read-only, and only when the broadcast's create_time equals
	 * localMode.time, so publish results for other submissions are ignored.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.caltarel.meishi.action.hd_public_status".equals(intent.getAction())) {
				if (readOnly) {
					// Pull-to-refresh is turned back on before the result is checked, because
					// setReadOnly(true) had turned it off.
					listView.setPullRefreshEnable(true);

					// 处理广播
					String create_time = intent.getStringExtra("create_time");
					if (!TextUtils.isEmpty(create_time)
							&& localMode.time != null
							&& localMode.time.equals(create_time)) {
						CreateResult created = (CreateResult) intent
								.getSerializableExtra("result");
						onWorkPublished(created);
					}
				}
			}
		}
	};

	/**
	 * Local submission from the "local_video" extra. A non-null value makes the screen start
	 * read-only and skip the network fetch.
	 */
	SendResponseMode localMode;

	private View headerView;
	private RelativeLayout bigPicLayout;
	private ImageView bigPicView;
	private ImageView userHeadView;
	private TextView contentView;
	private TextView zanCountView;
	private ImageView zanIcon;
	private LinearLayout zanUsersLayout;
	private RelativeLayout labelsLayout;

	private TextView userNameView;
	private TextView pubTimeView;

	private View zanUsersParent;

	private View showRecipeLayout;
	private TextView relateRecipeButton;

	View popupView;
	TextView replyView;
	TextView copyView;
	TextView reportView;
	/**
	 * Built on the first long press and reused afterwards. Its single PopupClickListener gets a
	 * new target each time it is shown.
	 */
	ArrowPopup popupWindow = null;
	PopupClickListener popupListener;

	/**
	 * Lets only one like or unlike request run at a time. toggleZan sets it before the request,
	 * and both callbacks clear it.
	 */
	private AtomicBoolean zanInProgress = new AtomicBoolean(false);
	private int unzanColor = Color.parseColor("#999999");
	private int zanColor = Color.parseColor("#FF5151");

	/**
	 * Header picture height scaled to the screen width, also used as the vertical extent for label
	 * placement. It stays 0 until an image with a positive size is seen, and a 0 makes the label
	 * methods draw nothing.
	 */
	private int picHeight;
	private int avatarSize;
	private int zanUserGap;

	LayoutInflater inflater;

	/**
	 * Created on the first share tap that finds share data, then reused for the rest of the
	 * screen's life.
	 */
	ShareDialog shareHelper;

	/**
	 * Sets up the title bar and the list, then picks the mode. A "local_video" extra means
	 * read-only local display; otherwise the cid extra is fetched from page 1. The receiver is
	 * registered last and unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_huodong_works_detail);

		inflater = LayoutInflater.from(this);
		// Set before any request starts, so the callbacks do not drop the first response.
		alive = true;

		loggedIn = UserSession.getInstance().isLoggedIn();

		View topBar = findViewById(R.id.top_btns);
		topBar.setVisibility(View.GONE);
		TextView topTitle = (TextView) findViewById(R.id.tv_title);
		topTitle.setVisibility(View.VISIBLE);
		topTitle.setText("作品详情");
		findViewById(R.id.top_line).setVisibility(View.INVISIBLE);

		listView = (XListView) findViewById(R.id.lv_comment_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		replyLayout = (LinearLayout) findViewById(R.id.ll_reply);

		// Must run after listView and replyLayout are found, because it attaches listeners to
		// both.
		setupListeners();

		localMode = (SendResponseMode) getIntent().getSerializableExtra(
				"local_video");

		// setReadOnly switches pull refresh, load-more and the share button together.
		if (localMode != null) {
			setReadOnly(true);
		} else {
			setReadOnly(false);
		}

		if (!readOnly) {
			cid = getIntent().getStringExtra("cid");
			showLoading();
			page = 1;
			loadPage(page, true);
		} else {
			showLocalWork(localMode);
		}

		IntentFilter filter = new IntentFilter("com.caltarel.meishi.action.hd_public_status");
		registerReceiver(resultReceiver, filter);
	}

	/**
	 * Routes the title-bar and reply-bar taps to the shared ActionClickListener and binds the
	 * list's pull gestures to loadPage.
	 */
	private void setupListeners() {

		clickListener = new ActionClickListener();
		TextView topCustomTitle = (TextView) findViewById(R.id.tv_pre_title);
		topCustomTitle.setText(CommonUtils.getFourSpaces(getIntent()));
		findViewById(R.id.ll_title_back).setOnClickListener(clickListener);
		findViewById(R.id.iv_share).setOnClickListener(clickListener);
		replyLayout.setOnClickListener(clickListener);

		listView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {

			@Override
			public void onPullDown() {

				listView.setRefreshTime(CommonUtils
						.formatRecentTime(lastRefreshTime));
			}
		});

		listView.setXListViewListener(new XListView.OnXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts at page 1. The true flag makes the response replace the
				// header and adapter instead of appending.
				page = 1;
				loadPage(page, true);
			}

			@Override
			public void onLoadMore() {
				// page is not advanced here. The response advances it only for a non-empty page,
				// so a failed or empty load-more can simply be retried.
				loadPage(page + 1, false);
			}
		});
	}

	/**
	 * Shows the loading indicator and refetches page 1 as a refresh. It is used after a login and
	 * once a local work gets a server id.
	 */
	private void reloadDetail() {
		showLoading();
		page = 1;
		loadPage(page, true);
	}

	/**
	 * Does nothing while another load runs, so a refresh during a load-more is dropped, not
	 * queued. The success callback clears loading at its end, and the error callback clears it
	 * before touching views.
	 */
	private void loadPage(final int requestPage, final boolean isRefresh) {
		if (!loading) {
			loading = true;
			String url = "http://api.cookbook.example/v5/huodong_cook_detail.php?format=json";
			String userAgent = "Version:cookapp"
					+ CommonUtils.getVersionName(this) + ";udid:" + deviceId;
			Map<String, String> headers = new HashMap<String, String>();
			try {
				// Basic auth is built from the session user's email and password joined by a
				// colon, UTF-8 encoded and passed to Base64Encoder. With no session user the
				// request is sent without the header.
				if (UserSession.getInstance().userInfo != null) {
					headers.put(
							"Authorization",
							"Basic "
									+ Base64Encoder.encode(
											(UserSession.getInstance().userInfo.email
													+ ":" + UserSession
														.getInstance().userInfo.password)
													.getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Form fields are the work id and the 1-based page number.
			Map<String, String> data = new HashMap<String, String>();
			data.put("cid", cid);
			data.put("page", String.valueOf(requestPage));

			UILApplication.dataManager.request(url, HDWorksDetailResult.class,
					userAgent, headers, data,
					new ContextResponseListener(HuodongWorkDetailActivity.this,
							"") {

						@Override
						public void onBaseResponse(Object response) {
							if (!alive) {
								// 界面已关闭
								return;
							}

							closeLoading();

							HDWorksDetailResult workDetail = (HDWorksDetailResult) response;
							// Only code 1 counts as success. A null result or any other code goes
							// to the toast branch below.
							if (workDetail != null && workDetail.code == 1) {
								// The first response (no adapter yet) or an explicit refresh
								// replaces everything; any other response is a further page of
								// comments.
								if (commentAdapter == null || isRefresh) {
									worksDetail = workDetail;
									// A successful detail load always leaves read-only mode, which
									// is how a published local work becomes interactive.
									setReadOnly(false);

									listView.finishRefresh();
									// The header is added to the list only once. Later refreshes
									// call createHeaderView only to rebind its views to the new
									// worksDetail.
									if (headerView == null) {
										headerView = createHeaderView();
										listView.addHeaderView(headerView,
												null, false);
									} else {
										createHeaderView();
									}

									commentAdapter = createCommentAdapter(workDetail.comment_list);
									listView.setAdapter(commentAdapter);
									
									// A page with fewer than 10 comments, or none, is taken as the
									// last one and turns load-more off; a full page of 10 keeps it
									// on.
									if (workDetail.comment_list == null
											|| workDetail.comment_list.size() < 10) {
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
								} else {
									listView.finishLoadMore();

									if (workDetail.comment_list != null
											&& workDetail.comment_list.size() > 0) {
										// Example: after page 1, load-more requests page 2. Only
										// if page 2 has comments does page become 2, so the next
										// load-more requests 3.
										page++;
										commentAdapter
												.addItems(workDetail.comment_list);

										if (workDetail.comment_list.size() < 10) {
											listView.setPullLoadEnable(false);
										} else {
											listView.setPullLoadEnable(true);
										}
									} else {
										// An empty later page ends paging and shows a toast
										// instead.
										Toast.makeText(
												HuodongWorkDetailActivity.this,
												"没有更多内容了",Toast.LENGTH_SHORT)
												.show();
										listView.setPullLoadEnable(false);
									}
								}
							} else {
								// Both pull indicators are stopped because either kind of load may
								// be the one that failed. The server's msg is shown when present,
								// otherwise a generic message.
								lastRefreshTime = System.currentTimeMillis();
								listView.finishRefresh();
								listView.finishLoadMore();

								if (workDetail != null
										&& !TextUtils.isEmpty(workDetail.msg)) {
									Toast.makeText(
											HuodongWorkDetailActivity.this,
											workDetail.msg, Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(
											HuodongWorkDetailActivity.this,
											"吃得太饱，稍后再试吧",Toast.LENGTH_SHORT).show();
								}
							}
							loading = false;
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (!alive) {
								// 界面已关闭
								return;
							}
							// Clearing loading first lets the next pull retry the failed request.
							loading = false;
							listView.finishLoadMore();
							listView.finishRefresh();

							closeLoading();
							
							Toast.makeText(HuodongWorkDetailActivity.this, "吃得太饱，稍后再试吧",Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * The picture size is two thirds of the width left after 35dp and two 10dp gaps. Example:
	 * displayWidth 1080 with 35dp = 105px and gap = 30px gives (1080 - 105 - 60) / 3 = 305, times
	 * 2 = 610px; the int cast happens before the doubling. Comment taps and long presses are
	 * ignored in read-only mode.
	 */
	public CommentAdapter<Comment> createCommentAdapter(
			ArrayList<Comment> comments) {
		int gap = DensityUtils.dip2px(this, 10);
		int picSize = (int) ((displayWidth
				- DensityUtils.dip2px(this, 35) - gap * 2) / 3f) * 2;
		CommentAdapter<Comment> adapter = new CommentAdapter<TopicDetailNetResult.Comment>(
				LayoutInflater.from(this), comments, null, true, picSize);
		adapter.setListener(new CommentAdapter.CommentListener<TopicDetailNetResult.Comment>() {

			@Override
			public void onRightClick(Comment t, View parent, int position) {
				// 暂时没有点赞

			}

			@Override
			public void onAvatarClick(Comment t, int position) {
				// Avatar taps need user_info; the position is appended to the event name.
				if (t != null && t.user_info != null) {
					StatisticsHelper.logEvent(HuodongWorkDetailActivity.this,
							pageName, "item_comment_userhead_click" + position);
					Navigator.openOthersSpace(
							HuodongWorkDetailActivity.this,
							t.user_info.user_id, "作品详情", "");
				}
			}

			@Override
			public void onItemTouch(View view, int touchY, Comment c, int pos) {
				if (!readOnly) {
					StatisticsHelper.logEvent(HuodongWorkDetailActivity.this,
							pageName, "item_comment_longPress" + pos);
					showPopup(view, touchY, c);
				}
			}

			@Override
			public void onItemClick(Comment t, int position) {
				if (!readOnly) {
					StatisticsHelper.logEvent(HuodongWorkDetailActivity.this,
							pageName, "item_comment_click" + position);
					// 回复
					if (!UserSession.getInstance().isLoggedIn()) {
						Toast.makeText(HuodongWorkDetailActivity.this,
								"您尚未登录，需要登录后才能回复评论",Toast.LENGTH_SHORT)
								.show();

						Intent intent = new Intent(
								HuodongWorkDetailActivity.this,
								LoginActivityV2.class);
						// Remembered so that onActivityResult can open the reply once login
						// succeeds.
						pendingComment = t;
						startActivityForResult(intent, REQUEST_LOGIN_REPLY);
					} else {
						replyToComment(t);
					}
				}
			}
		});
		return adapter;
	}

	/**
	 * Marks the screen dead and cancels the detail and like requests by their URLs before
	 * finishing, so their callbacks cannot run against it.
	 */
	@Override
	public void finish() {
		alive = false;
		UILApplication.dataManager.cancelRequest("http://api.cookbook.example/v5/huodong_cook_detail.php?format=json");
		UILApplication.dataManager.cancelRequest("http://api.cookbook.example/v5/huodong_cook_zan.php?format=json");
		closeLoading();
		super.finish();
	}

	/**
	 * Unregisters the receiver from onCreate and resets the static publish state, so the next
	 * opened screen does not inherit this one's result.
	 */
	@Override
	protected void onDestroy() {
		alive = false;
		unregisterReceiver(resultReceiver);
		publishedResult = null;
		pendingSourceType = -1;

		super.onDestroy();
	}

	/**
	 * If the user logged in since the last check, the detail is reloaded. This covers the like
	 * tap, which starts login without a request code and so never reaches onActivityResult.
	 */
	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.logEvent(this, pageName, "page_show");
		super.onResume();

		if (!loggedIn && UserSession.getInstance().isLoggedIn()) {
			loggedIn = UserSession.getInstance().isLoggedIn();
			reloadDetail();
		}
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		e ssoHandler = umSocialService.c().a(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}

		// A login counts only for result codes 201 or 101 and only if the session is now logged
		// in; then the comment or reply the user started is reopened.
		if (requestCode == REQUEST_LOGIN_POST) {
			// 需要打开发表评论
			if (resultCode == 201 || resultCode == 101) {
				// 如果登录成功,则自动打开发布
				if (UserSession.getInstance().isLoggedIn()) {
					openReleaseComment();
				}
			}

		} else if (requestCode == REQUEST_LOGIN_REPLY) {
			if (resultCode == 201 || resultCode == 101) {
				// 如果登录成功,则自动打开回复
				if (UserSession.getInstance().isLoggedIn()) {
					// Cleared after use so a later login does not reopen an old reply;
					// replyToComment ignores null.
					replyToComment(pendingComment);
					pendingComment = null;
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Inflates and wires the header only on the first call. On every call it then fills the header
	 * from worksDetail when present, and it always returns the same view, so callers may call it
	 * again just to rebind. When worksDetail is still null it only inflates.
	 */
	private View createHeaderView() {
		if (headerView == null) {
			headerView = LayoutInflater.from(this).inflate(
					R.layout.huo_dong_item_big, null);

			userHeadView = (ImageView) headerView
					.findViewById(R.id.iv_user_head);
			userNameView = (TextView) headerView
					.findViewById(R.id.tv_user_name);
			pubTimeView = (TextView) headerView
					.findViewById(R.id.tv_pub_time);
			bigPicLayout = (RelativeLayout) headerView
					.findViewById(R.id.rl_big_pic);
			bigPicView = (ImageView) headerView.findViewById(R.id.iv_big_pic);
			
			showRecipeLayout = (View) headerView
					.findViewById(R.id.ll_show_recipe);
			relateRecipeButton = (TextView) headerView
					.findViewById(R.id.btn_show_relate_recipe);
			// The recipe row and the labels start hidden; the fill step below shows each only when
			// its data exists.
			showRecipeLayout.setVisibility(View.GONE);
			
			labelsLayout = (RelativeLayout) headerView
					.findViewById(R.id.fl_tags);
			labelsLayout.setVisibility(View.GONE);
			
			contentView = (TextView) headerView
					.findViewById(R.id.tv_works_content);

			zanCountView = (TextView) headerView.findViewById(R.id.tv_zan_num);
			zanIcon = (ImageView) headerView.findViewById(R.id.iv_zan);
			zanUsersParent = headerView.findViewById(R.id.ll_zan_users_parent);
			zanUsersLayout = (LinearLayout) headerView
					.findViewById(R.id.ll_zan_users);

			pubTimeView = (TextView) headerView
					.findViewById(R.id.tv_pub_time);
			zanCountView = (TextView) headerView.findViewById(R.id.tv_zan_num);
			zanIcon.setOnClickListener(clickListener);

			// A long press opens the copy/comment/report popup for the work itself. A single tap
			// opens the comment editor, or the login screen first, and is ignored in read-only
			// mode.
			headerView.setOnTouchListener(new TapTouchListener() {

				@Override
				public void onLongPress(View view, int centerY) {
					StatisticsHelper.logEvent(HuodongWorkDetailActivity.this,
							pageName, "content_longPress");
					showPopup(headerView, centerY, worksDetail);
				}

				@Override
				public void onClick(View view) {
					if (!readOnly) {
						StatisticsHelper.logEvent(
								HuodongWorkDetailActivity.this, pageName,
								"content_click");
						if (!UserSession.getInstance().isLoggedIn()) {
							Toast.makeText(HuodongWorkDetailActivity.this,
									"您尚未登录，需要登录后才能发布评论",Toast.LENGTH_SHORT).show();

							Intent intent = new Intent(
									HuodongWorkDetailActivity.this,
									LoginActivityV2.class);
							startActivityForResult(intent, REQUEST_LOGIN_POST);
						} else {
							openReleaseComment();
						}
					}
				}
			});
		}

		if (worksDetail != null) {
			if (worksDetail.author_info != null) {
				if (!TextUtils.isEmpty(worksDetail.author_info.avatar)) {
					imageLoader
							.displayImage(worksDetail.author_info.avatar,
									userHeadView);
					userHeadView.setOnClickListener(new View.OnClickListener() {
					
						@Override
						public void onClick(View v) {
						StatisticsHelper.logEvent(HuodongWorkDetailActivity.this,
								pageName, "user_head_click");
						// Without a network connection the author's space is not opened; a toast
						// is shown instead.
						if (isNetWork(HuodongWorkDetailActivity.this)) {
							Navigator.openOthersSpace(HuodongWorkDetailActivity.this,
									worksDetail.author_info.user_id, "作品详情","");
						}else {
							Toast.makeText(HuodongWorkDetailActivity.this, "吃得太饱，稍后再试吧", Toast.LENGTH_SHORT).show();
						}
						}
					});
				}
				
				BitmapUtils.setUserVerified(userHeadView, worksDetail.author_info);
				
				userNameView.setText(CommonUtils
						.nullToEmpty(worksDetail.author_info.user_name));
				pubTimeView.setText(CommonUtils.nullToEmpty(worksDetail.cook.create_time));
			}

			if (worksDetail.cook != null) {
				bigPicView.setVisibility(View.VISIBLE);

				final TopicImageModel img = worksDetail.cook.img;

				if(img!=null){
					// The header keeps the image's aspect at full screen width. For example, an
					// 800x600 image on a 1080px screen gives 600 * 1080 / 800 = 810. When either
					// dimension is not positive, the layout keeps its own height.
					int picWidth = img.width;
					// This local shadows the field. The scaled value is stored through
					// this.picHeight, which is what the label calls further down read.
					int picHeight = img.height;

					if (picWidth > 0 && picHeight > 0) {
						this.picHeight = (int) ((float) (picHeight
								* displayWidth * 1f) / picWidth);
						bigPicLayout.getLayoutParams().height = this.picHeight;
					}

					if (!TextUtils.isEmpty(img.big)) {
						// In read-only mode img.big is a local file path. It is decoded with its
						// bounds first, then scaled through decodeFileScaled with 480, 480. Decode
						// failures are only logged and leave the picture empty, and no preview
						// click is attached.
						if (readOnly) {
							// 本地文件处理
							try {
								BitmapFactory.Options size = BitmapUtils
										.decodeBounds(img.big);
								Bitmap bitmap = BitmapUtils.decodeFileScaled(
										img.big, size, 480, 480);

								if (bitmap != null) {
									bigPicView.setImageBitmap(bitmap);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Network mode loads the URL and makes the picture open a one-image
							// preview starting at index 0.
							imageLoader.displayImage(img.big,
									bigPicView);
							bigPicView.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									StatisticsHelper.logEvent(
											HuodongWorkDetailActivity.this,
											pageName, "work_pic_click");
									ArrayList<TopicImageModel> imgs = new ArrayList<TopicImageModel>();
									imgs.add(img);
									new PicturePreviewDialog2(
											HuodongWorkDetailActivity.this,
											imageLoader)
											.show2(
													imgs,
													0);
								}
							});
						}
					}
				}

				contentView.setText(CommonUtils.nullToEmpty(worksDetail.cook.content));
				zanCountView.setText(String.valueOf(worksDetail.cook.zan_num));

				// is_zan 0 is shown as not liked; any other value is shown as liked.
				if (worksDetail.cook.is_zan == 0) {
					zanIcon.setImageResource(R.drawable.dish_comment_unzan_5);
					zanCountView.setTextColor(unzanColor);
				} else {
					zanIcon.setImageResource(R.drawable.dish_comment_zan_5);
					zanCountView.setTextColor(zanColor);
				}

				refreshZanUsers();

				// Local data carries LabelInfo tags and server data carries HDWorksTextLabel tags,
				// so each mode parses the tag JSON with its own type.
				if (readOnly) {
					showTopLabels(worksDetail.cook.tags, displayWidth, picHeight);
				} else {
					showWorkLabels(worksDetail.cook.tags, displayWidth, picHeight);
				}
				
				// The related recipe row appears only when recipe_id is non-empty. Tapping it
				// opens that recipe's detail.
				if (!TextUtils.isEmpty(worksDetail.cook.recipe_id)) {
					showRecipeLayout.setVisibility(View.VISIBLE);
					relateRecipeButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							StatisticsHelper.logEvent(HuodongWorkDetailActivity.this,
									pageName, "show_relate_recipe_click");
							
							 Intent intent = new Intent(HuodongWorkDetailActivity.this, CookDetailActivity.class);
                             intent.putExtra("dish_id", worksDetail.cook.recipe_id);
                             intent.putExtra("pre_title", "作品详情");
                             startActivity(intent);
						}
					});
				}else {
					showRecipeLayout.setVisibility(View.GONE);
				}
			}
		}
		return headerView;
	}

	/**
	 * Parses the JSON tag list and places each label at fractional coordinates scaled to the page
	 * size. For example, x 0.5 and y 0.25 on a 1080 x 810 page give leftMargin 540 and topMargin
	 * 202. Null, malformed or empty JSON, or a non-positive size, leaves the layout cleared and
	 * hidden.
	 */
	private void showTopLabels(String json, int pageWidth, int pageHeight) {
		labelsLayout.removeAllViews();
		labelsLayout.setVisibility(View.GONE);
		if (pageWidth <= 0 || pageHeight <= 0) {
			return;
		}

		List<LabelInfo> list = null;
		try {
			list = new Gson().fromJson(json,
					new TypeToken<List<LabelInfo>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (list == null || list.size() <= 0) {
			return;
		}

		labelsLayout.setVisibility(View.VISIBLE);
		// Unlike showWorkLabels, entries with empty text are still added here.
		for (final LabelInfo info : list) {
			LabelView lableView = new LabelView(this);
			labelsLayout.addView(lableView);
			lableView.setLabelText(info.text);
			lableView.setDragEnabled(false);
			int labelX = (int) (info.x * pageWidth);
			int labelY = (int) (info.y * pageHeight);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = labelY;
			params.leftMargin = labelX;
			lableView.setLayoutParams(params);
			
			final String text = info.text;
			lableView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping a label opens a search for its text, with the text used as both
					// title and keywords.
					Intent intent = new Intent(HuodongWorkDetailActivity.this,FilterResultActivity.class);
					intent.putExtra("title", text);
					intent.putExtra("keywords", text);
					intent.putExtra("pre_title", "搜索");
					intent.putExtra("filter_type", 5);
					startActivity(intent);
				}
			});
			
		}
	}
	
	/**
	 * Same placement as showTopLabels for HDWorksTextLabel entries. The differences are that
	 * entries with empty text are skipped and that label clicks are logged.
	 */
	private void showWorkLabels(String json, int pageWidth, int pageHeight) {
		labelsLayout.removeAllViews();
		labelsLayout.setVisibility(View.GONE);
		if (pageWidth <= 0 || pageHeight <= 0) {
			return;
		}

		List<HDWorksTextLabel> list = null;
		try {
			list = new Gson().fromJson(json,
					new TypeToken<List<HDWorksTextLabel>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (list == null || list.size() <= 0) {
			return;
		}

		labelsLayout.setVisibility(View.VISIBLE);
		for (final HDWorksTextLabel info : list) {
			if (!TextUtils.isEmpty(info.text)) {
				LabelView lableView = new LabelView(this);
				labelsLayout.addView(lableView);
				lableView.setLabelText(info.text);
				lableView.setDragEnabled(false);
				int labelX = (int) (info.x * pageWidth);
				int labelY = (int) (info.y * pageHeight);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = labelY;
				params.leftMargin = labelX;
				lableView.setLayoutParams(params);
				
				final String text = info.text;
				lableView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						StatisticsHelper.logEvent(HuodongWorkDetailActivity.this, pageName, 
								"work_label_click");
						Intent intent = new Intent(HuodongWorkDetailActivity.this,FilterResultActivity.class);
						intent.putExtra("title", text);
						intent.putExtra("keywords", text);
						intent.putExtra("pre_title", "搜索");
						intent.putExtra("filter_type", 5);
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Rebuilds the liker avatars from zan_users in rows as wide as the screen minus 16dp per side,
	 * and hides the section when there are none. Each row's first avatar has no left margin, and
	 * later ones get zanUserGap.
	 */
	private void refreshZanUsers() {
		if (worksDetail == null || worksDetail.cook == null) {
			return;
		}
		avatarSize = DensityUtils.dip2px(HuodongWorkDetailActivity.this, 33);
		zanUserGap = DensityUtils.dip2px(HuodongWorkDetailActivity.this, 6);
		zanUsersLayout.removeAllViews();

		if (worksDetail.cook.zan_users == null
				|| worksDetail.cook.zan_users.size() <= 0) {
			zanUsersParent.setVisibility(View.GONE);
			return;
		}
		zanUsersParent.setVisibility(View.VISIBLE);

		int totalWidth = displayWidth
				- DensityUtils.dip2px(this, 16) * 2;

		LinearLayout oneLine = new LinearLayout(this);
		oneLine.setLayoutParams(new LinearLayout.LayoutParams(totalWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		oneLine.setOrientation(LinearLayout.HORIZONTAL);
		zanUsersLayout.addView(oneLine);

		int width = 0;
		int count = 0;

		for (final UserInfo info : worksDetail.cook.zan_users) {
			// Null entries in the liker list are skipped, not drawn as blanks.
			if (info == null) {
				continue;
			}

			// Example with totalWidth 984, avatar 99 and gap 18: after n avatars the width is 99 +
			// 117(n - 1). Eight avatars give 918, and 918 + 99 >= 984, so the ninth starts a new
			// row with a top margin of the gap.
			if (width + avatarSize >= totalWidth) {
				oneLine = new LinearLayout(this);
				oneLine.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						totalWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.topMargin = zanUserGap;
				oneLine.setLayoutParams(params);
				zanUsersLayout.addView(oneLine);
				width = 0;
				count = 0;
			}

			CircleRecyclingImageView view = (CircleRecyclingImageView) inflater
					.inflate(R.layout.topic_detail_zan_user_image, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					avatarSize, avatarSize);
			if (count == 0) {
				params.leftMargin = 0;
			} else {
				params.leftMargin = zanUserGap;
			}
			view.setLayoutParams(params);
			oneLine.addView(view);

			width += avatarSize + params.leftMargin;
			count++;

			if (!TextUtils.isEmpty(info.avatar)) {
				imageLoader.displayImage(info.avatar,
						view);
			}
			
			BitmapUtils.setUserVerified(view, info);

			final String userId = info.user_id;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatisticsHelper.logEvent(HuodongWorkDetailActivity.this,
							pageName, "zan_userhead_click");
					Navigator.openOthersSpace(
							HuodongWorkDetailActivity.this, userId, "作品详情", "");
				}
			});
		}
	}

	/**
	 * Does nothing for a null target. For the work it also needs worksDetail.cook, and it labels
	 * the middle action for commenting on the work or for replying to a comment. The view is
	 * measured unconstrained to size the popup's width.
	 */
	private void showPopup(View centerView, int touchY, final Object popupTarget) {
		if (popupTarget == null) {
			return;
		}
		if (popupWindow == null) {
			popupView = LayoutInflater.from(this).inflate(
					R.layout.topic_detail_popup, null);

			copyView = (TextView) popupView.findViewById(R.id.tv_copy);
			replyView = (TextView) popupView.findViewById(R.id.tv_ping_lun);
			reportView = (TextView) popupView.findViewById(R.id.tv_ju_bao);

			// 由于popupWindow不会被重建,所以这里传入的类型是没有意义的
			popupListener = new PopupClickListener(popupTarget);
			copyView.setOnClickListener(popupListener);
			replyView.setOnClickListener(popupListener);
			reportView.setOnClickListener(popupListener);

			popupWindow = new ArrowPopup(this,
					100);
			popupWindow.setContentView(popupView);
			popupWindow.setPointerDrawable(R.drawable.ic_popup_pointer);
			popupWindow.setAlignment(ArrowPopup.PopupAlignment.CENTER_FIX);
		}
		if (popupTarget instanceof HDWorksDetailResult) {
			if (worksDetail == null || worksDetail.cook == null) {
				return;
			}
			replyView.setText("评论");
		} else if (popupTarget instanceof Comment) {
			replyView.setText("回复");
		}

		// 更新所属类型
		popupListener.setPopupTarget(popupTarget);

		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		popupView.measure(widthMeasureSpec, heightMeasureSpec);
		popupWindow.setWidth(popupView.getMeasuredWidth());

		// Example: a centerView 400 high with touchY 150 gives y 250, so the offset passed is -250
		// minus the measured popup height.
		int y = Math.abs(centerView.getHeight() - touchY);
		popupWindow.showAtView(centerView, -1 * y - popupView.getMeasuredHeight());
	}

	/**
	 * Shared handler for the back, reply-bar, share and like taps, dispatched on the view id.
	 */
	class ActionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.ll_title_back:
				finish();
				break;
			case R.id.ll_reply:
				// In read-only mode the reply bar does nothing.
				if (!readOnly) {
					StatisticsHelper.logEvent(HuodongWorkDetailActivity.this,
							pageName, "reply_click");
					if (!UserSession.getInstance().isLoggedIn()) {
						Toast.makeText(HuodongWorkDetailActivity.this,
								"您尚未登录，需要登录后才能发布评论",Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(
								HuodongWorkDetailActivity.this,
								LoginActivityV2.class);
						startActivityForResult(intent, REQUEST_LOGIN_POST);
					} else {
						openReleaseComment();
					}
				}
				break;
			case R.id.iv_share:
            	StatisticsHelper.logEvent(HuodongWorkDetailActivity.this, pageName, 
            			"share_click");
            	// Built only once share data exists; until then, share taps do nothing.
            	if (shareHelper == null) {
            		if (worksDetail != null && worksDetail.cook != null 
            				&& worksDetail.cook.share != null) {
            			shareHelper = new ShareDialog(umSocialService,
            					HuodongWorkDetailActivity.this,
								worksDetail.cook.share.share_title,
								worksDetail.cook.share.share_content,
								worksDetail.cook.share.share_img,
								worksDetail.cook.share.share_url);
            			
    				}
				}
            	
            	if (shareHelper != null) {
            		shareHelper.showShareDialog();
				}
            	
				break;
			case R.id.iv_zan:
				if (!readOnly) {
					// Liking requires login. Login is started without a request code, so the
					// onResume check does the reload afterwards.
					if (!UserSession.getInstance().isLoggedIn()) {
						Toast.makeText(HuodongWorkDetailActivity.this,
								"您尚未登录，需要登录后才能赞(取消)哦",Toast.LENGTH_SHORT).show();

						Intent i = new Intent(HuodongWorkDetailActivity.this,
								LoginActivityV2.class);
						startActivity(i);
					} else {
						// is_zan 1 triggers an unlike; any other value triggers a like.
						if (worksDetail.cook.is_zan == 1) {
							// 已经点赞，开始取消
							StatisticsHelper.logEvent(
									HuodongWorkDetailActivity.this, pageName,
									"cancel_zan_click");
							toggleZan(true);
						} else {
							// 尚未点赞，开始点赞
							StatisticsHelper.logEvent(
									HuodongWorkDetailActivity.this, pageName,
									"do_zan_click");
							toggleZan(false);
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Snapshots bigPicLayout and writes it as a quality-100 JPEG named "topic_" + cid + "_.jpg" in
	 * AppConstants.externalAppDir. It registers the file with MediaStore and asks the media
	 * scanner to index it. It returns the absolute path, or null if any step threw, and the copied
	 * bitmap is recycled in every case.
	 */
	private String saveWorkImage() {
		String path = null;
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		try {
			bigPicLayout.setDrawingCacheEnabled(true);
			bigPicLayout.buildDrawingCache();
			// createBitmap copies the cache, so the copy stays usable after the next line turns
			// the drawing cache off.
			bitmap = Bitmap.createBitmap(bigPicLayout.getDrawingCache());
			bigPicLayout.setDrawingCacheEnabled(false);
			if (bitmap != null) {
				File saveDir = new File(AppConstants.externalAppDir);
				if (!saveDir.exists()) {
					// mkdir creates only the last directory level, so the parent must already
					// exist.
					saveDir.mkdir();
				}
				String fileName = "topic_" + cid + "_" + ".jpg";
				File picFile = new File(saveDir, fileName);
				fos = new FileOutputStream(picFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				// 同步图库,显示
				try {
					MediaStore.Images.Media.insertImage(getContentResolver(),
							picFile.getAbsolutePath(), fileName, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + picFile.getAbsolutePath())));

				path = picFile.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		return path;
	}

	/**
	 * Returns at once while another like request is pending. Otherwise it updates worksDetail and
	 * the header first, then sends "zan" or "remove" for cid. A null result, a code other than 1,
	 * or a network error reverses the change. Example: 5 likes, not liked; a tap shows 6 liked,
	 * and a failure brings back 5 not liked.
	 */
	private void toggleZan(final boolean cancelZan) {
		if (!zanInProgress.get()) {
			zanInProgress.set(true);
		} else {
			return;
		}

		// 先变化,再请求网络
		if (cancelZan) {
			worksDetail.cook.is_zan = 0;
			worksDetail.cook.zan_num--;
			// Unliking at 0 stays at 0 instead of going negative.
			if (worksDetail.cook.zan_num < 0) {
				worksDetail.cook.zan_num = 0;
			}
			zanCountView.setText(String.valueOf(worksDetail.cook.zan_num)
					+ " ");
			zanIcon.setImageResource(R.drawable.dish_comment_unzan_5);
			zanCountView.setTextColor(unzanColor);
			updateZanUsers(true);
		} else {
			worksDetail.cook.is_zan = 1;
			worksDetail.cook.zan_num++;
			zanCountView.setText(String.valueOf(worksDetail.cook.zan_num)
					+ " ");
			updateZanUsers(false);
			zanIcon.setImageResource(R.drawable.dish_comment_zan_5);
			zanCountView.setTextColor(zanColor);
		}

		String url = "http://api.cookbook.example/v5/huodong_cook_zan.php?format=json";
		String userAgent = "Version:cookapp"
				+ CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		Map<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				headers.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode(
										(UserSession.getInstance().userInfo.email
												+ ":" + UserSession
													.getInstance().userInfo.password)
												.getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("cid", cid);
		if (cancelZan) {
			data.put("action", "remove");
		} else {
			data.put("action", "zan");
		}

		UILApplication.dataManager.request(url, BaseResult.class,
				userAgent, headers, data, new ContextResponseListener(
						HuodongWorkDetailActivity.this, "") {

					@Override
					public void onBaseResponse(Object response) {
						if (!alive) {
							// 界面已关闭
							return;
						}
						// The finally block clears zanInProgress even if the rollback throws, so
						// the like button cannot stay locked.
						try {
							BaseResult result = (BaseResult) response;
							if (!cancelZan) {// 赞
								if (result == null || result.code != 1) {
									worksDetail.cook.is_zan = 0;
									worksDetail.cook.zan_num--;
									zanCountView
											.setText(String.valueOf(worksDetail.cook.zan_num)
													+ " ");
									zanIcon.setImageResource(R.drawable.dish_comment_unzan_5);
									zanCountView.setTextColor(unzanColor);
									updateZanUsers(true);
								}
							} else {// 取消赞
								if (result == null || result.code != 1) {
									worksDetail.cook.is_zan = 1;
									worksDetail.cook.zan_num++;
									zanCountView
											.setText(String.valueOf(worksDetail.cook.zan_num)
													+ " ");
									zanIcon.setImageResource(R.drawable.dish_comment_zan_5);
									zanCountView.setTextColor(zanColor);
									updateZanUsers(false);
								}
							}

						} finally {
							zanInProgress.set(false);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors undo the optimistic change in the same way as a failed
						// response.
						if (!cancelZan) {// 赞
							worksDetail.cook.is_zan = 0;
							worksDetail.cook.zan_num--;
							zanCountView
									.setText(String.valueOf(worksDetail.cook.zan_num)
											+ " ");
							zanIcon.setImageResource(R.drawable.dish_comment_unzan_5);
							zanCountView.setTextColor(unzanColor);
							updateZanUsers(true);
						} else {// 取消赞
							worksDetail.cook.is_zan = 1;
							worksDetail.cook.zan_num++;
							zanCountView
									.setText(String.valueOf(worksDetail.cook.zan_num)
											+ " ");
							zanIcon.setImageResource(R.drawable.dish_comment_zan_5);
							zanCountView.setTextColor(zanColor);
							updateZanUsers(false);
						}

						zanInProgress.set(false);
					}
				});
	}

	/**
	 * Keeps the liker list in step with an optimistic like. A cancel removes the first entry with
	 * the session user's id. Otherwise the user is put first unless already listed, and the list
	 * is created if null. Avatars are rebuilt only when the list changed. It reads the session
	 * user directly, which the like tap's login check guarantees.
	 */
	private void updateZanUsers(boolean cancel) {
		boolean needRefresh = false;
		if (worksDetail != null && worksDetail.cook != null) {
			UserInfo userInfo = UserSession.getInstance().userInfo;
			if (cancel) {
				// 取消赞,删除自己
				if (worksDetail.cook.zan_users != null) {
					for (int i = 0; i < worksDetail.cook.zan_users.size(); i++) {
						if (worksDetail.cook.zan_users.get(i).user_id
								.equals(userInfo.user_id)) {
							// 删除之
							worksDetail.cook.zan_users.remove(i);
							needRefresh = true;
							break;
						}
					}
				}
			} else {
				if (worksDetail.cook.zan_users != null) {
					boolean hasZan = false;
					for (int i = 0; i < worksDetail.cook.zan_users.size(); i++) {
						if (worksDetail.cook.zan_users.get(i).user_id
								.equals(userInfo.user_id)) {
							// 有赞
							hasZan = true;
							break;
						}
					}
					if (!hasZan) {
						needRefresh = true;
					}
				} else {
					worksDetail.cook.zan_users = new ArrayList<UserInfo>();
					needRefresh = true;
				}

				if (needRefresh) {
					UserInfo newUser = new UserInfo();
					newUser.user_id = userInfo.user_id;
					newUser.user_name = userInfo.user_name;
					// The new entry takes userInfo.photo as its avatar.
					newUser.avatar = userInfo.photo;

					worksDetail.cook.zan_users.add(0, newUser);
				}
			}

			// 对于是否需要真正刷新做一个判断
			if (needRefresh) {
				refreshZanUsers();
			}
		}
	}

	/**
	 * Opens the comment editor for this work with type 33 and cid.
	 */
	private void openReleaseComment() {
		// 打开发表评论界面
		Intent intent = new Intent(HuodongWorkDetailActivity.this,
				ReleasePinLunActivity.class);
		intent.putExtra("type", 33);
		intent.putExtra("cid", cid);
		startActivity(intent);
	}

	/**
	 * Opens the same editor with the replied comment's id, author name and text added; a null
	 * comment is ignored.
	 */
	private void replyToComment(Comment comment) {
		// 对某人评论进行回复
		if (comment != null) {
			Intent intent = new Intent(HuodongWorkDetailActivity.this,
					ReleasePinLunActivity.class);
			intent.putExtra("type", 33);
			intent.putExtra("cid", cid);
			intent.putExtra("rid", comment.comment_id);
			intent.putExtra("other_user", comment.user_info.user_name);
			intent.putExtra("other_content", comment.content);
			startActivity(intent);
		}
	}

	/**
	 * Dismisses the popup, then acts on the clicked view. Copy puts the target's text on the
	 * clipboard. The comment action opens commenting or replying, with login first when needed,
	 * and does nothing in read-only mode. Report opens the report screen. Each action depends on
	 * whether the target is the work or a comment.
	 */
	class PopupClickListener implements View.OnClickListener {

		Object popupTarget;

		public PopupClickListener(Object target) {
			this.popupTarget = target;
		}

		@Override
		public void onClick(View v) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			int id = v.getId();
			switch (id) {
			case R.id.tv_copy:// 复制
				StatisticsHelper.logEvent(HuodongWorkDetailActivity.this,
						pageName, "popup_copy_click");
				String textToCopy = "";
				if (popupTarget instanceof HDWorksDetailResult) {
					HDWorksDetailResult wd = (HDWorksDetailResult) popupTarget;
					if(wd.cook != null){
						textToCopy = wd.cook.content;
					}
				} else {
					// Any target that is not the work is cast to Comment.
					textToCopy = ((Comment) popupTarget).content;
				}

				// Empty text copies nothing and shows no toast.
				if (!TextUtils.isEmpty(textToCopy)) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(textToCopy);
					Toast.makeText(HuodongWorkDetailActivity.this,
							"已复制文本",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tv_ping_lun:// 评论
				if (!readOnly) {
					if (popupTarget instanceof HDWorksDetailResult) {
						StatisticsHelper.logEvent(
								HuodongWorkDetailActivity.this, pageName,
								"popup_pl_click");
						if (!UserSession.getInstance().isLoggedIn()) {
							Toast.makeText(HuodongWorkDetailActivity.this,
									"您尚未登录，需要登录后才能发布评论",
									Toast.LENGTH_SHORT).show();

							Intent intent = new Intent(
									HuodongWorkDetailActivity.this,
									LoginActivityV2.class);
							startActivityForResult(intent, REQUEST_LOGIN_POST);
						} else {
							openReleaseComment();
						}
					} else if (popupTarget instanceof Comment) {
						StatisticsHelper.logEvent(
								HuodongWorkDetailActivity.this, pageName,
								"popup_reply_click");
						if (!UserSession.getInstance().isLoggedIn()) {
							Comment comment = (Comment) popupTarget;
							pendingComment = comment;

							Toast.makeText(HuodongWorkDetailActivity.this,
									"您尚未登录，需要登录后才能回复评论",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(
									HuodongWorkDetailActivity.this,
									LoginActivityV2.class);
							startActivityForResult(intent, REQUEST_LOGIN_REPLY);
						} else {
							Comment comment = (Comment) popupTarget;
							replyToComment(comment);
						}
					}
				}
				break;
			case R.id.tv_ju_bao:// 举报
				// The work is reported with report_type 2 and work_id. A comment is reported with
				// report_type 3 plus its comment_id.
				Intent intent = new Intent(HuodongWorkDetailActivity.this,
						InfoReportActivity.class);
				if (popupTarget instanceof HDWorksDetailResult) {
					StatisticsHelper.logEvent(HuodongWorkDetailActivity.this,
							pageName, "popup_jb_click");
					// cid:活动作品的id
					intent.putExtra("report_type", 2);
					intent.putExtra("work_id", cid);
				} else if (popupTarget instanceof Comment) {
					StatisticsHelper.logEvent(HuodongWorkDetailActivity.this,
							pageName, "popup_jb_comment_click");
					// cid:活动作品的id. comment_id:该活动作品的评论的id
					intent.putExtra("report_type", 3);
					intent.putExtra("work_id", cid);
					intent.putExtra("comment_id",
							((Comment) popupTarget).comment_id);
				}

				startActivity(intent);
				break;
			default:
				break;
			}
		}

		/**
		 * Called on every showPopup, because the listener is created only once.
		 */
		public void setPopupTarget(Object target) {
			this.popupTarget = target;
		}
	}

	/**
	 * Read-only turns off both pull gestures and hides share; leaving it turns all three back on.
	 */
	private void setReadOnly(boolean b) {
		readOnly = b;

		if (readOnly) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			findViewById(R.id.iv_share).setVisibility(View.GONE);
		} else {
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			findViewById(R.id.iv_share).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示本地作品,等待上传
	 * 
	 * @param mode
	 */
	private synchronized void showLocalWork(SendResponseMode mode) {
		// This first call only inflates the header, since worksDetail is still null.
		headerView = createHeaderView();

		HDWorksDetailResult wd = new HDWorksDetailResult();
		UserInfo user = UserSession.getInstance().userInfo;
		// Only the session user who made the submission may view it. No session or a different
		// email closes the screen.
		if (user != null && user.email.equals(mode.user_email)) {
			// 用户吻合的,开始处理
			wd.author_info = new UserInfo();
			wd.author_info.avatar = user.photo_40;
			wd.author_info.user_name = user.user_name;
			wd.author_info.user_id = user.user_id;

			wd.cook = new HDWorksDetailResult.WorksInfo();
			wd.cook.content = mode.content;
			try {
				wd.cook.create_time = CommonUtils
						.formatTimeAgo(mode.send_time);
			} catch (Exception e) {
				e.printStackTrace();
				wd.cook.create_time = "刚刚";
			}

			int sourceType = 0;
			// For 111 the last entry of now_path is the picture. Its size comes from decodeBounds
			// and its tags from PicTag.
			if (mode.cook_type == 111) {
				// 图片
				sourceType = mode.last;
				if (pendingSourceType != -1) {
					sourceType = pendingSourceType;
				}
				wd.cook.img = new TopicImageModel();
				String picPath = mode.now_path.get(mode.now_path.size() - 1);
				wd.cook.img.big = picPath;
				BitmapFactory.Options size = BitmapUtils.decodeBounds(picPath);
				wd.cook.img.width = size.outWidth;
				wd.cook.img.height = size.outHeight;
				
				wd.cook.tags = mode.PicTag;
			} else if (mode.cook_type == 222) {
				// 视频
				sourceType = mode.last;

				if (pendingSourceType != -1) {
					sourceType = pendingSourceType;
				}

				// Source type 1 uses Srcpath and 2 uses Filterpath; other values leave video
				// unset.
				if (sourceType == 1) {
					wd.cook.video = mode.Srcpath;
				} else if (sourceType == 2) {
					wd.cook.video = mode.Filterpath;
				}
			} else {
				// 怎么可能呢
				finish();
				return;
			}

			// A local work starts with no likes and no likers, so refreshZanUsers hides that
			// section.
			wd.cook.is_zan = 0;
			wd.cook.zan_num = 0;
			wd.cook.zan_users = null;

			worksDetail = wd;

			// This second call fills the header from wd. The header is added to the list here
			// once, and later network loads reuse it.
			headerView = createHeaderView();
			if (headerView != null) {
				listView.addHeaderView(headerView, null, false);
			}
			commentAdapter = createCommentAdapter(new ArrayList<TopicDetailNetResult.Comment>());
			listView.setAdapter(commentAdapter);

			// With source type 3 and a stored publishedResult, the server copy is fetched right
			// away by its cook_my_id instead of waiting for the broadcast.
			if (sourceType == 3 && publishedResult != null) {
				cid = publishedResult.cook_my_id;
				reloadDetail();
			}
		} else {
			// 用户不吻合
			finish();
			return;
		}
	}

	/**
	 * Accepts results whose code is not -1 and that carry a cook_my_id. That id becomes cid and
	 * the detail is reloaded, and a successful reload ends read-only mode. Other results show an
	 * upload-failed toast.
	 */
	private synchronized void onWorkPublished(CreateResult result) {
		if (result != null && result.code != -1
				&& !TextUtils.isEmpty(result.cook_my_id)) {
			cid = result.cook_my_id;
			reloadDetail();
		} else {
			Toast.makeText(HuodongWorkDetailActivity.this, "上传作品失败",Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Comment the user tried to reply to before logging in. It is set by comment taps and the
	 * popup, then consumed and cleared in onActivityResult.
	 */
	private Comment pendingComment = null;
}
