/*
 * Shows one topic, with its author, text, images, linked recipe, like count and liker avatars, in
 * a header above a pull-to-refresh comment list that the user can view as newest or hottest. Each
 * mode keeps its own adapter, page counter, loading flag, has-more flag, refresh time and scroll
 * position, so switching tabs swaps cached state instead of refetching. loadNewestComments and
 * loadHotComments fetch pages; a refresh response also replaces topic and refills the single
 * shared header through buildHeaderView. Actions that need a signed-in user open the login screen
 * first, and onActivityResult resumes the comment or reply after a successful login. Long-pressing
 * the topic or a comment opens one reused popup offering copy, reply and report for that item.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.PicturePreviewDialog2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.ShareDialog;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.action.TopicFavorHelper;
import com.caltarel.meishi.adapter.CommentAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.listeners.TapTouchListener;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.mode.TopicDetailInfo;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.netresponse.TopicDetailNetResult;
import com.caltarel.meishi.netresponse.TopicDetailNetResult.Comment;
import com.caltarel.meishi.netresponse.TopicDetailNetResult.DetailInfo;
import com.caltarel.meishi.netresponse.TopicDetailNetResult.RelateRecipe;
import com.caltarel.meishi.view.ArrowPopup;
import com.caltarel.meishi.view.XListView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TopicDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Request codes for the login screen, so onActivityResult can tell whether to open a new topic
	 * comment or a reply to pendingReplyComment once login succeeds.
	 */
	private static final int REQUEST_LOGIN = 1;
	private static final int REQUEST_LOGIN_REPLY = 2;
	/**
	 * One list serves both modes; switching tabs only swaps its adapter, pull-load flag and scroll
	 * position.
	 */
	private XListView listView;
	View headerView; // 头布局
	LayoutInflater inflater;
	ImageView userHeadView; // 头像
	TextView userNameView; // 用户名
	TextView pubTimeView; // 发布时间
	TextView contentView; // 食话内容
	LinearLayout imagesLayout; // 晒菜图片区域
	LinearLayout cookLayout; // 关联食谱
	ImageView cookImageView; // 食谱图标
	TextView cookNameView; // 食谱名
	private ImageView videoIconView; // 视频图标
	RatingBar cookRatingBar; // 评分
	TextView cookStepView; // 步骤
	TextView cookTasteView; // 口味
	TextView commentNumView; // 评论数
	TextView zanNumView; // 赞数
	ImageView zanIconView; // 赞图标
	RelativeLayout zanLayout; // 赞区域
	LinearLayout zanUsersLayout; // 赞用户头像区域
	View zanUsersParent; // "赞过的人"区域
	/**
	 * Created lazily by the first showPopup call and reused afterwards; only the listener's target
	 * and the reply label change per long press.
	 */
	ArrowPopup popupWindow = null; // 长按食话或评论时弹出的popup
	TextView copyView;
	TextView popupReplyView; // 回复
	TextView popupReportView; // 举报
	View popupView;
	PopupActionListener popupListener;
	ShareDialog shareHelper;
	TopicDetailInfo topicInfo;

	/** 下方三个东西 */
	private Button newestButton; // 评论按最新
	private Button hotButton; // 评论按最热
	private ImageView shareView; // 分享
	private LinearLayout replyLayout; // 我要评论

	/** 晒菜图片的最大宽度 */
	private int imageMaxWidth;
	/** 相邻图片的间距 */
	private int imageSpacing;
	/** 赞图标的尺寸 */
	private int zanAvatarSize;
	/** 赞过用户的头像的间距 */
	private int zanAvatarMargin;

	/**
	 * Created on first use by toggleDing or toggleCommentZan and shared by topic likes and comment
	 * likes.
	 */
	private TopicFavorHelper dingManager;

	/**
	 * Each adapter is replaced by every refresh response of its mode and appended to by load-more.
	 * When a mode is off screen, its load-more results go straight into items with no redraw, and
	 * they show once the adapter is set again on a tab switch.
	 */
	CommentAdapter<Comment> newestAdapter;
	CommentAdapter<Comment> hotAdapter;

	private String pageName = "TopicDetailPage"; // 页面名
	private boolean detailLoaded = false; // 话题详情是否已加载
	boolean hotMode = false; // 当前是否最热模式
	/**
	 * Page counters are reset to 1 before a refresh and advance only when a load-more returns at
	 * least one comment. If page 3 comes back empty, newestPage stays 2 and the next load-more
	 * asks for page 3 again.
	 */
	int newestPage = 1; // 最新评论的当前页
	int hotPage = 1; // 最热评论的当前页
	/**
	 * Starts at 1 and is incremented once per avatar placed by fillZanUsers, then reset to 1 at
	 * its end, so during a fill it is one more than the number of avatars shown.
	 */
	int zanShownCount = 1; // 赞过已显示的用户数
	/**
	 * Loading flags stop a second request for the same mode while one is in flight; they are set
	 * before sending and cleared on every response path, including responses that arrive after the
	 * activity is gone.
	 */
	boolean newestLoading = false; // 最新评论是否在加载中
	boolean hotLoading = false; // 最热评论是否在加载中
	/**
	 * One-shot switch: updateZanUsers trims the liker list at most once for the life of this
	 * activity.
	 */
	boolean zanTrimEnabled = true; // 是否还需修剪赞过用户列表
	long newestRefreshTime = 0; // 最新评论刷新时间
	long hotRefreshTime = 0; // 最热评论刷新时间
	boolean newestHasMore = true; // 最新评论数据是否有更多可加载
	boolean hotHasMore = true; // 最热评论数据是否有更多可加载
	/**
	 * Cleared in finish and onDestroy; network callbacks check it and return without touching any
	 * view once it is false.
	 */
	boolean isActive = false; // 页面是否活跃
	/**
	 * Login state captured in onCreate; onResume compares it with the session to detect a login
	 * that happened on another screen.
	 */
	boolean loggedIn = false; // 是否已登录
	/**
	 * Stale markers for the mode that was not on screen during a login reload; the tab handler
	 * consumes them by refreshing instead of reusing the cached adapter.
	 */
	boolean newestNeedsRefresh = false; // 最新评论是否需要刷新
	boolean hotNeedsRefresh = false; // 最热评论是否需要刷新

	Lock lock = new ReentrantLock();

	/**
	 * Saved when leaving a mode and restored with setSelectionFromTop on return; the offset is the
	 * first visible child's top in pixels and is negative when that row is partly scrolled off.
	 */
	int hotFirstPosition = 0; // [最热评论]上一次浏览时的第一个可见行的Selection
	int newestFirstPosition = 0; // [最新评论]上一次浏览时的第一个可见行的Selection
	int hotTopOffset = 0; // [最热评论]第一个可见行的偏移量
	int newestTopOffset = 0; // [最新评论]第一个可见行的偏移量

	private int activeColor = Color.parseColor("#FF5151"); // Tab选中的背景颜色
	private int inactiveColor = Color.parseColor("#FEFEFE"); // Tab未选中的背景颜色

	String groupId;
	String topicId; // 食话ID
	/**
	 * Remembered when replying needs a login first; onActivityResult consumes it and clears it
	 * after a successful REQUEST_LOGIN_REPLY.
	 */
	private Comment pendingReplyComment = null; // 等待回复的评论
	/**
	 * Topic from whichever mode's refresh arrived last; the header, popup, share and like actions
	 * all read it, and it stays null until the first successful refresh.
	 */
	DetailInfo topic;

	private int unlikedColor = Color.parseColor("#999999"); // 未赞的颜色
	private int likedColor = Color.parseColor("#FF5151"); // 已赞的颜色

	/**
	 * 当前赞用户头像行
	 */
	private LinearLayout currentZanRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);

		inflater = LayoutInflater.from(this);
		isActive = true;
		loggedIn = UserSession.getInstance().isLoggedIn();

		listView = (XListView) findViewById(R.id.lv_comment_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);

		TextView preTitleView = (TextView) findViewById(R.id.tv_pre_title);
		preTitleView.setText(CommonUtils.getFourSpaces(getIntent()));
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("食话详情");
		titleView.setVisibility(View.VISIBLE);
		findViewById(R.id.top_btns).setVisibility(View.GONE);

		newestButton = (Button) findViewById(R.id.btn_newest);
		hotButton = (Button) findViewById(R.id.btn_hotest);
		shareView = (ImageView) findViewById(R.id.iv_share);
		replyLayout = (LinearLayout) findViewById(R.id.rl_reply);

		bindListeners();

		groupId = getIntent().getStringExtra("gid");
		topicId = getIntent().getStringExtra("tid");
		Log.i("1111", "onCreate");
		if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(topicId)) {
			Toast.makeText(TopicDetailActivity.this, "传入参数有误",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			showLoading();
			loadComments();
		}
	}

	/**
	 * 加载数据
	 */
	private void loadComments() {
		// Resets only the visible mode's page and requests it as a refresh, which also replaces
		// topic and rebuilds the header.
		if (hotMode) {
			hotPage = 1;
			loadHotComments(hotPage, true);
		} else {
			newestPage = 1;
			loadNewestComments(newestPage, true);
		}
	}

	@Override
	protected void onResume() {
		Log.i("1111", "onResume");
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.logEvent(this, pageName, "page_show");
		super.onResume();
		// 登录后重新加载当前模式的数据，另一模式切换时再刷新
		if (loggedIn == false && UserSession.getInstance().isLoggedIn()) {
			loggedIn = UserSession.getInstance().isLoggedIn();
			// Reloading the visible mode as a refresh also brings a fresh topic, so the header's
			// like state and likers match the newly signed-in user.
			showLoading();
			loadComments();
			Log.i("1111", "onResume_login");
			// Only the visible mode reloads now; the other is marked stale and refreshes when its
			// tab is next selected.
			if (hotMode) {
				newestNeedsRefresh = true;
			} else {
				hotNeedsRefresh = true;
			}
		}
	}

	@Override
	protected void onPause() {
		Log.i("1111", "onPause");
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
	}

	/**
	 * 绑定各个控件的监听器
	 */
	private void bindListeners() {
		findViewById(R.id.ll_title_back).setOnClickListener(this);
		newestButton.setOnClickListener(this);
		hotButton.setOnClickListener(this);
		shareView.setOnClickListener(this);
		replyLayout.setOnClickListener(this);

		// 更新最近刷新时间
		listView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
			@Override
			public void onPullDown() {
				// Shows the time of the visible mode's last successful refresh; the value is 0
				// until that mode has refreshed once.
				if (hotMode) {
					listView.setRefreshTime(CommonUtils
							.formatRecentTime(hotRefreshTime));
				} else {
					listView.setRefreshTime(CommonUtils
							.formatRecentTime(newestRefreshTime));
				}
			}
		});

		listView.setXListViewListener(new XListView.OnXListViewListener() {
			@Override
			public void onRefresh() {
				StatisticsHelper.logEvent(TopicDetailActivity.this, pageName,
						"pullrefresh");
				if (hotMode) {
					hotPage = 1;
					loadHotComments(hotPage, true);
				} else {
					newestPage = 1;
					loadNewestComments(newestPage, true);
				}
			}

			@Override
			public void onLoadMore() {
				StatisticsHelper.logEvent(TopicDetailActivity.this, pageName,
						"loadmore");
				// Asks for the page after the current one. The counter itself only advances inside
				// the response, and repeated gestures while a request is in flight are dropped by
				// the loading-flag check.
				if (!hotMode) {
					if (newestLoading == false) {
						loadNewestComments(newestPage + 1, false);
					}
				} else {
					if (hotLoading == false) {
						loadHotComments(hotPage + 1, false);
					}
				}
			}
		});
	}

	/**
	 * 构造头部View
	 */
	private View buildHeaderView() {
		// Views are inflated and looked up only on the first call; later calls just refill them
		// from topic. Callers add the header to the list only once.
		if (headerView == null) {
			headerView = LayoutInflater.from(this).inflate(
					R.layout.topic_detail_header, null);
			// 头像
			userHeadView = (ImageView) headerView
					.findViewById(R.id.iv_user_head);
			// 用户名
			userNameView = (TextView) headerView.findViewById(R.id.tv_user_name);
			// 时间
			pubTimeView = (TextView) headerView.findViewById(R.id.tv_pub_time);
			// 内容
			contentView = (TextView) headerView
					.findViewById(R.id.tv_topic_content);
			// 晒菜图片
			imagesLayout = (LinearLayout) headerView
					.findViewById(R.id.ll_topic_images);
			// 关联食谱
			cookLayout = (LinearLayout) headerView
					.findViewById(R.id.ll_cook);
			cookImageView = (ImageView) headerView
					.findViewById(R.id.iv_cook_image);
			cookNameView = (TextView) headerView.findViewById(R.id.tv_cook_name);
			videoIconView = (ImageView) headerView
					.findViewById(R.id.iv_has_video);
			cookRatingBar = (RatingBar) headerView
					.findViewById(R.id.rating_cook_level);
			cookStepView = (TextView) headerView
					.findViewById(R.id.tv_cook_step);
			cookTasteView = (TextView) headerView
					.findViewById(R.id.tv_cook_taste);
			// 评论数
			commentNumView = (TextView) headerView
					.findViewById(R.id.tv_comment_num);
			// 赞和取消赞
			zanNumView = (TextView) headerView.findViewById(R.id.tv_zan_num);
			zanIconView = (ImageView) headerView.findViewById(R.id.iv_zan);
			// 赞过用户
			zanUsersLayout = (LinearLayout) headerView
					.findViewById(R.id.ll_zan_users);
			zanUsersParent = headerView
					.findViewById(R.id.ll_zan_users_parent);
			// 赞区域
			zanLayout = (RelativeLayout) headerView.findViewById(R.id.rl_zan);

			// A tap on the header area opens the comment composer, or the login screen first. A
			// long press opens the popup for the topic, positioned at the touch y.
			headerView.setOnTouchListener(new TapTouchListener() {
				@Override
				public void onLongPress(View v, int y) {
					StatisticsHelper.logEvent(TopicDetailActivity.this,
							pageName, "content_longPress");
					showPopup(headerView, y, topic);
				}

				@Override
				public void onClick(View v) {
					StatisticsHelper.logEvent(TopicDetailActivity.this,
							pageName, "content_click");
					// 若未登录提示需要登录
					if (!UserSession.getInstance().isLoggedIn()) {
						Toast.makeText(TopicDetailActivity.this,
								"您尚未登录，需要登录后才能发布评论",
								Toast.LENGTH_SHORT).show();
						Intent it = new Intent(TopicDetailActivity.this,
								LoginActivityV2.class);
						startActivityForResult(it, REQUEST_LOGIN);
					} else {
						openReleaseComment();
					}
				}
			});
		}

		// When topic is null, the header views keep whatever they showed before; only the one-time
		// inflation above has happened.
		if (topic != null) {
			// 填充头像
			if (topic.user_info != null) {
				if (!TextUtils.isEmpty(topic.user_info.avatar)) {
					imageLoader.loadImage(topic.user_info.avatar, userHeadView);
				}
				BitmapUtils.setUserVerified(userHeadView,
						topic.user_info);
				// The listener is set again on every fill and reads topic when clicked, so it
				// always opens the latest author's space.
				userHeadView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsHelper.logEvent(TopicDetailActivity.this,
								pageName, "userhead_click");
						Navigator.openOthersSpace(TopicDetailActivity.this,
								topic.user_info.user_id, "食话详情", "");
					}
				});
				// 填充用户名
				userNameView.setText(CommonUtils
						.nullToEmpty(topic.user_info.user_name));
			}
			// 填充时间
			pubTimeView.setText(CommonUtils.nullToEmpty(topic.time));
			// 填充内容
			if (!TextUtils.isEmpty(topic.content)) {
				contentView.setVisibility(View.VISIBLE);
				contentView.setText(CommonUtils.nullToEmpty(topic.content));
				// Linkify runs after setText because it scans the text currently in the view and
				// makes URLs, emails and phone numbers clickable.
				Linkify.addLinks(contentView, Linkify.ALL);
			} else {
				contentView.setVisibility(View.GONE);
			}

			// 评论数
			commentNumView.setText(CommonUtils
					.fromIntToMoney(topic.comment_num));
			// 赞数
			zanNumView.setText(CommonUtils.fromIntToMoney(topic.ding_num));
			// 是否已赞
			if (topic.is_ding == 1) {
				zanIconView.setImageResource(R.drawable.dish_comment_zan_5);
				zanNumView.setTextColor(likedColor);
			} else {
				zanIconView.setImageResource(R.drawable.dish_comment_unzan_5);
				zanNumView.setTextColor(unlikedColor);
			}
			// 设置赞区域点击监听器
			zanLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!UserSession.getInstance().isLoggedIn()) {
						Toast.makeText(TopicDetailActivity.this,
								"您尚未登录，需要登录后才能操作哦",
								Toast.LENGTH_SHORT).show();
						Intent i = new Intent(TopicDetailActivity.this,
								LoginActivityV2.class);
						startActivity(i);
					} else {
						// Both branches call toggleDing and differ only in the logged event name;
						// which way the like goes is left to the helper.
						if (topic != null) {
							if (topic.is_ding == 1) {
								StatisticsHelper.logEvent(
										TopicDetailActivity.this, pageName,
										"cancel_zan_click");
								// 已赞，将取消赞
								toggleDing();
							} else {
								StatisticsHelper.logEvent(
										TopicDetailActivity.this, pageName,
										"do_zan_click");
								// 未赞，将赞
								toggleDing();
							}
						}
					}
				}
			});

			// 填充多张图片
			fillImages();
			// 填充相关食谱
			fillCookRecipe();
			// Sets the like/comment-count row's margin to 7dp when images or a recipe are visible
			// and to 5dp otherwise. It depends on fillImages and fillCookRecipe having already set
			// those visibilities, so the order of the calls above matters.
			int topMargin = 0 ;
			if (cookLayout.getVisibility() ==View.VISIBLE || imagesLayout.getVisibility() == View.VISIBLE) {
				topMargin = DensityUtils.dipToPx(this, 7);
			}else{
				topMargin =DensityUtils.dipToPx(this, 5);
			}
			LinearLayout.LayoutParams layoutParams =(LayoutParams) headerView
					.findViewById(R.id.ll_zan_comment_num).getLayoutParams();
			layoutParams.topMargin = topMargin;
			
			// 填充赞用户头像
			fillZanUsers();
		}
		return headerView;
	}

	/**
	 * 填充图片
	 */
	private void fillImages() {
		// 清空已存在的数据
		imagesLayout.removeAllViews();

		// Images may fill the screen width minus 16dp on each side; for example, 720px at a 2x
		// scale gives 720 - 64 = 656px.
		imageMaxWidth = displayWidth - DensityUtils.dipToPx(this, 16) * 2;
		imageSpacing = DensityUtils.dipToPx(this, 10);
		// 有图片数据
		if (topic.imgs != null && topic.imgs.length > 0) {
			imagesLayout.setVisibility(View.VISIBLE);
			// Only the first image gets no top margin; every later image sits imageSpacing below
			// the previous one.
			int index = 0;
			for (TopicImageModel image : topic.imgs) {
				View view;
				if (index == 0) {
					// 第一张图片没有topMargin
					view = createImageView(image, index, 0);
				} else {
					view = createImageView(image, index, imageSpacing);
				}
				imagesLayout.addView(view);
				index++;
			}
		} else {
			imagesLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建图片ImageView
	 */
	private View createImageView(TopicImageModel image, int position,
			int topMargin) {
		ImageView imageView = (ImageView) inflater.inflate(
				R.layout.topic_detail_image, null);
		// 按屏幕密度换算图片尺寸
		float resolutionScale = (float) density / 160;
		// The server's width and height are scaled by density/160. For example, 400x300 with
		// density 320 becomes 800x600; with a 656px limit the height becomes 600*656/800 = 492 and
		// the width 656. Images narrower than the limit keep their scaled size, and a zero or
		// negative dimension falls back to WRAP_CONTENT for both.
		int imageWidth = (int) (image.width * resolutionScale);
		int imageHeight = (int) (image.height * resolutionScale);
		if (imageWidth > 0 && imageHeight > 0) {
			if (imageWidth >= imageMaxWidth) {
				// 缩放
				imageHeight = (int) (imageHeight * imageMaxWidth * 1.0F / imageWidth);
				imageWidth = imageMaxWidth;
			}
		} else {
			imageWidth = LayoutParams.WRAP_CONTENT;
			imageHeight = LayoutParams.WRAP_CONTENT;
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				imageWidth, imageHeight);
		layoutParams.topMargin = topMargin; // 图片间距
		imageView.setLayoutParams(layoutParams);

		if (!TextUtils.isEmpty(image.big)) {
			imageLoader.loadImage(image.big, imageView);
		}
		// The image's index is passed so the preview dialog opens on the image that was tapped.
		imageView.setOnClickListener(new ImageClickListener(position));
		return imageView;
	}

	/**
	 * 填充相关食谱
	 */
	private void fillCookRecipe() {
		// Only the first related recipe is shown; any others are ignored.
		RelateRecipe recipe = null;
		if (topic.recipes != null && topic.recipes.length > 0) {
			// 只显示第一个食谱
			recipe = topic.recipes[0];
		}
		if (recipe != null) {
			// The recipe box sits 16dp below the images when they are visible and 13dp otherwise,
			// so this must run after fillImages.
			if (imagesLayout.getVisibility() == View.VISIBLE) {
				LinearLayout.LayoutParams boxLayoutParams = (LinearLayout.LayoutParams) cookLayout
						.getLayoutParams();
				boxLayoutParams.topMargin = DensityUtils
						.dipToPx(this, 16);
			} else {
				LinearLayout.LayoutParams boxLayoutParams = (LinearLayout.LayoutParams) cookLayout
						.getLayoutParams();
				boxLayoutParams.topMargin = DensityUtils
						.dipToPx(this, 13);
			}
			cookLayout.setVisibility(View.VISIBLE);
			// The id is copied into a final local so the click listener keeps this recipe even if
			// topic is replaced later.
			final String rid = recipe.id;
			cookLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsHelper.logEvent(TopicDetailActivity.this,
							pageName, "cook_dish_click");
					Intent intent = new Intent(TopicDetailActivity.this,
							CookDetailActivity.class);
					intent.putExtra("dish_id", rid);
					intent.putExtra("pre_title", "食话详情");
					TopicDetailActivity.this.startActivity(intent);
				}
			});
			if (!TextUtils.isEmpty(recipe.titlepic)) {
				imageLoader.loadImage(recipe.titlepic, cookImageView);
			}
			cookNameView.setText(CommonUtils.nullToEmpty(recipe.title));
			cookRatingBar.setRating(recipe.rate);
			cookStepView.setText(CommonUtils.formatSteps(recipe.step,
					recipe.make_time));
			// is_video equal to 1 shows the video badge; any other value hides it.
			if (recipe.is_video == 1) {
				videoIconView.setVisibility(View.VISIBLE);
			} else {
				videoIconView.setVisibility(View.GONE);
			}
			cookTasteView.setText(CommonUtils.joinOrDefault(recipe.kouwei,
					recipe.gongyi));
		} else {
			cookLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 填充赞用户头像
	 */
	private void fillZanUsers() {
		// Lays avatars out in rows of fixed width, starting a new row when the next avatar would
		// not fit. With a 656px limit, 66px avatars and 16px gaps, k avatars take 66 + 82(k-1) px.
		// After 8 avatars the row is 640px, and 640 + 66 >= 656, so the 9th starts a new row. The
		// check ignores the gap the new avatar would add.
		zanAvatarSize = DensityUtils.dipToPx(this, 33);
		zanAvatarMargin = DensityUtils.dipToPx(this, 8);

		// 先清除原来的
		zanUsersLayout.removeAllViews();

		if (topic.zan_users != null && topic.zan_users.size() > 0) {
			// 显示赞用户行
			zanUsersParent.setVisibility(View.VISIBLE);
			int widthLimit = displayWidth - DensityUtils.dipToPx(this, 16) * 2;
			// 首行
			currentZanRow = new LinearLayout(this);
			currentZanRow.setLayoutParams(new LinearLayout.LayoutParams(
					widthLimit, LayoutParams.WRAP_CONTENT));
			currentZanRow.setOrientation(LinearLayout.HORIZONTAL);
			// 注意:第一个行需要马上添加进去
			zanUsersLayout.addView(currentZanRow);

			int currentWidth = 0; // 当前行累计宽度
			int currentLine = 0; // 当前行的Item数
			for (final UserInfo u : topic.zan_users) {
				// On screens narrower than 481px, filling stops after 17 avatars, because the
				// counter starts at 1 and reaches 18 after 17 additions. Null entries are skipped
				// and not counted.
				if (displayWidth < 481 && zanShownCount == 18) {
					Log.i("aa", "haha");
					break;
				}
				// 单个赞图标
				if (u != null) {
					// 首先判断当前行空间是否足够
					if (currentWidth + zanAvatarSize >= widthLimit) {
						// 空间不够,需要新建行
						currentWidth = 0;
						currentLine = 0;
						currentZanRow = new LinearLayout(this);
						currentZanRow.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
								widthLimit, LayoutParams.WRAP_CONTENT);
						lineLayoutParams.topMargin = zanAvatarMargin; // 行间距
						currentZanRow.setLayoutParams(lineLayoutParams);
						zanUsersLayout.addView(currentZanRow);
					}

					// 添加赞图标
					CircleRecyclingImageView userAvatar = (CircleRecyclingImageView) inflater
							.inflate(R.layout.topic_detail_zan_user_image, null);
					LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
							zanAvatarSize, zanAvatarSize);
					if (currentLine == 0)
						imageLayoutParams.leftMargin = 0; // 首个不需要间距
					else
						imageLayoutParams.leftMargin = zanAvatarMargin;

					userAvatar.setLayoutParams(imageLayoutParams);
					currentZanRow.addView(userAvatar);

					zanShownCount++;
					Log.i("aa", "haha1" + zanShownCount);
					// 累加当前行累计宽度
					currentWidth += zanAvatarSize + imageLayoutParams.leftMargin;
					// 累加当前行累计item数
					currentLine++;

					// 加载图片
					if (!TextUtils.isEmpty(u.avatar)) {
						imageLoader.loadImage(u.avatar, userAvatar);
					}
					BitmapUtils.setUserVerified(userAvatar, u);

					// Captured per avatar so each click opens that liker's space.
					final String userId = u.user_id;
					userAvatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							StatisticsHelper.logEvent(TopicDetailActivity.this,
									pageName, "zan_userhead_click");
							Navigator.openOthersSpace(TopicDetailActivity.this, userId,
									"食话详情", "");
						}
					});
				}
			}
		} else {
			// 只隐藏头像列表，赞数量总要显示的
			zanUsersParent.setVisibility(View.GONE);
			Log.i("aa", "dd2");
		}
		// On narrow screens, when the list was cut at 17 avatars and has at least 20 entries, the
		// summary text with the total like count is added to the last row. The 11px padding is in
		// raw pixels.
		if (displayWidth < 481 && zanShownCount >= 18
				&& topic.zan_users.size() >= 20) {
			TextView text = new TextView(this);

			currentZanRow.setGravity(Gravity.CENTER_VERTICAL);
			text.setPadding(11, 0, 0, 0);
			text.setText("..." + "等" + topic.ding_num
					+ "人也赞了");
			text.setTextColor(Color.parseColor("#999999"));
			text.setTextSize(14.0f);
			currentZanRow.addView(text);
		}

		// Fires when 19 or more avatars were placed. On narrow screens the counter never exceeds
		// 18, so this and the block above never both apply.
		if (zanShownCount >= 20) {
			TextView text = new TextView(this);

			currentZanRow.setGravity(Gravity.CENTER_VERTICAL);
			text.setPadding(11, 0, 0, 0);
			text.setText("..." + "等" + topic.ding_num
					+ "人也赞了");
			text.setTextColor(Color.parseColor("#999999"));
			text.setTextSize(14.0f);
			currentZanRow.addView(text);
		}
		// Reset so the next fill, for example after a like toggle, counts from 1 again.
		zanShownCount = 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			// 返回
			finish();
			break;
		case R.id.rl_reply:
			// 我要说两句
			StatisticsHelper.logEvent(this, pageName, "reply_click");
			// Without a session, the login result comes back under REQUEST_LOGIN and
			// onActivityResult then opens the composer.
			if (!UserSession.getInstance().isLoggedIn()) {
				Toast.makeText(this, "您尚未登录，需要登录后才能发布评论哦",
						Toast.LENGTH_SHORT).show();
				Intent it = new Intent(this, LoginActivityV2.class);
				startActivityForResult(it, REQUEST_LOGIN);
			} else {
				openReleaseComment();
			}
			break;
		case R.id.btn_newest:
			// 按最新
			if (hotMode) {
				// The current mode's scroll position is saved before the adapter changes, because
				// getFirstVisiblePosition and getChildAt read the list as it is now. hotMode is
				// flipped first so that listeners and responses read the new mode.
				lock.lock();
				hotMode = false;
				// 记录当前浏览位置
				hotFirstPosition = listView.getFirstVisiblePosition();
				View v2 = listView.getChildAt(0);
				if (v2 != null) {
					hotTopOffset = v2.getTop();
				}
				highlightNewestTab();
				// 判断是否需要更新数据
				if (newestNeedsRefresh) {
					// 需要更新数据
					newestNeedsRefresh = false;
					listView.startRefresh();
				} else {
					listView.setAdapter(newestAdapter);
				}
				// If this mode has no request in flight, spinners left by the other mode are
				// cleared; if it does, its response will clear them.
				if (!newestLoading) {
					listView.finishLoadMore();
					listView.finishRefresh();
				}
				// Pull-to-load follows this mode's own has-more flag, not the one the other mode
				// last set.
				listView.setPullLoadEnable(newestHasMore);
				// 显示上一次浏览位置
				listView.setSelectionFromTop(newestFirstPosition,
						newestTopOffset);
				lock.unlock();
			}
			break;
		case R.id.btn_hotest:
			// 按最热
			if (!hotMode) {
				lock.lock();
				hotMode = true;
				// 记录当前浏览位置
				newestFirstPosition = listView.getFirstVisiblePosition();
				View v2 = listView.getChildAt(0);
				if (v2 != null) {
					newestTopOffset = v2.getTop();
				}
				// Hot comments load lazily: the first switch finds hotAdapter null and refreshes
				// instead of reusing a cache.
				highlightHotTab();
				// 判断是否需要更新数据
				if (hotAdapter == null || hotNeedsRefresh) {
					// 需要更新数据
					hotNeedsRefresh = false;
					listView.startRefresh();
				} else {
					listView.setAdapter(hotAdapter);
				}
				if (!hotLoading) {
					listView.finishLoadMore();
					listView.finishRefresh();
				}
				listView.setPullLoadEnable(hotHasMore);
				// 显示上一次浏览位置
				listView.setSelectionFromTop(hotFirstPosition, hotTopOffset);
				lock.unlock();
			}
			break;
		case R.id.iv_share:
			// 分享
			StatisticsHelper.logEvent(this, pageName, "share_click");
			// The share dialog is built once, from topic.share; if topic or its share info is
			// missing, the click does nothing.
			if (shareHelper == null && topic != null && topic.share != null) {
				shareHelper = new ShareDialog(umSocialService, this,
						topic.share.share_title, topic.share.share_content,
						topic.share.share_img, topic.share.share_url);
			}
			if (shareHelper != null) {
				shareHelper.showShareDialog();
			}
			break;
		}
	}

	/**
	 * The active tab gets a filled background with light text and the other tab the inverse;
	 * highlightHotTab mirrors this.
	 */
	private void highlightNewestTab() {
		newestButton.setBackgroundColor(activeColor);
		newestButton.setTextColor(inactiveColor);
		hotButton.setBackgroundColor(inactiveColor);
		hotButton.setTextColor(activeColor);
	}

	private void highlightHotTab() {
		hotButton.setBackgroundColor(activeColor);
		hotButton.setTextColor(inactiveColor);
		newestButton.setBackgroundColor(inactiveColor);
		newestButton.setTextColor(activeColor);
	}

	@Override
	public void finish() {
		// isActive is cleared before super.finish so that late responses are ignored, and
		// closeLoading dismisses any loading indicator.
		Log.i("1111", "finish");
		isActive = false;
		closeLoading();
		super.finish();
	}
	@Override
	protected void onDestroy() {
		Log.i("1111", "onDestroy");
		isActive = false;
		super.onDestroy();
	}
	/**
	 * 加载最新评论数据
	 * 
	 * @param page
	 *            页码
	 * @param isRefresh
	 *            是否为刷新
	 */
	private void loadNewestComments(int page, final boolean isRefresh) {
		// The whole request is skipped while a newest-mode request is in flight, so overlapping
		// refresh and load-more calls collapse into one.
		if (!newestLoading) {
			newestLoading = true;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gid", groupId);
			params.put("tid", topicId);
			params.put("filter", "new");
			params.put("page", String.valueOf(page));

			String header = "Version:meishij" + CommonUtils.getVersionName(this)
					+ ";udid:" + deviceId;
			HashMap<String, String> headers = new HashMap<String, String>();
			try {
				UserInfo user = UserSession.getInstance().userInfo;
				if (user != null) {

					String auth = user.email + ":" + user.password;
					headers.put(
							"Authorization",
							"Basic "
									+ Base64Encoder
											.encode(auth.getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The request carries gid, tid, the "new" filter and the page number; the listener
			// receives the parsed TopicDetailNetResult.
			UILApplication.dataManager.request(
					"http://api.meishi.cc/v5/topic.php?format=json",
					TopicDetailNetResult.class, header, headers, params,
					new ContextResponseListener(this, "") {
						@Override
						public void onBaseResponse(Object obj) {
							// Once the activity is gone, only the loading flag is cleared so the
							// mode is not stuck; no view is touched.
							if (!isActive) {
								// 页面已退出
								newestLoading = false;
								return;
							}

							TopicDetailActivity.this.closeLoading();

							TopicDetailNetResult result = (TopicDetailNetResult) obj;
							// A code of 1 counts as success; a null result or any other code takes
							// the failure branch.
							if (result != null && result.code == 1) {
								// 请求成功
								ArrayList<Comment> list = new ArrayList<Comment>();
								if (result.comment_list != null)
									for (Comment c : result.comment_list) {
										list.add(c);
									}

								// 集合无数据说明以及没有更多数据
								if (!isRefresh && list.size() > 0) {
									// Only a non-empty load-more advances the page, so an empty
									// page is requested again next time.
									newestPage++;
								}
								// 已经存在Adapter且非刷新
								if (newestAdapter != null && !isRefresh) {
									// Load-more on screen: fewer than 10 comments ends paging, and
									// an empty page also shows a "no more" toast. Off screen, the
									// comments are appended silently and the has-more flag is left
									// unchanged.
									if (!hotMode) {
										// 需要判断是否是最后一页
										if (list.size() < 10) {
											if (list.size() < 1) {
												Toast.makeText(TopicDetailActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
											}		
											// 设置为最后一页
										
											newestHasMore = false;
											listView.setPullLoadEnable(newestHasMore);
										} else {
											newestHasMore = true;
											listView.setPullLoadEnable(newestHasMore);
										}
										// 需要更新数据
										if (list.size() > 0) {
											newestAdapter.addItems(list);									
										}
										listView.finishLoadMore();
									} else {
										// 当前为最热模式时直接静默添加即可
										newestAdapter.items.addAll(list);
									}
								} else {
									// Runs for a refresh and also for a first load-more when no
									// adapter exists yet. It replaces topic and the adapter and
									// rebuilds the header, which is added only once and before any
									// adapter is set on the list.
									newestRefreshTime = System
											.currentTimeMillis();
									topic = result.topic;
									newestAdapter = buildCommentAdapter(list,
											result.best_comment);
									// 建立详情部分ListView Header
									if (headerView == null) {
										headerView = buildHeaderView();
										listView.addHeaderView(headerView,
												null, false);
									} else {
										buildHeaderView();
									}
									
									// Off screen, the new adapter is only cached; it is shown,
									// without a new request, when the tab is switched and the mode
									// is not stale.
									if (!hotMode) {
										listView.finishRefresh();
										listView.setAdapter(newestAdapter);
										// 需要判断是否是最后一页
										if (list.size() < 10) {
											
											// 设置为最后一页
											newestHasMore = false;
											listView.setPullLoadEnable(newestHasMore);
										} else {
											newestHasMore = true;
											listView.setPullLoadEnable(newestHasMore);										}
									} else {
										// 当前为最热模式时直接静默缓存即可
									}
								}
							} else {
								// 请求失败
								if (hotMode == false) {
									listView.finishLoadMore();
									listView.finishRefresh();
									if (result != null
											&& !TextUtils.isEmpty(result.msg)) {
										Toast.makeText(TopicDetailActivity.this,
												result.msg, Toast.LENGTH_SHORT)
												.show();
									} else {
										listView.showNetworkError();
										Toast.makeText(TopicDetailActivity.this,
												"吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
												.show();
									}

								}
							}
							// Cleared on every path through the success callback so the next
							// refresh or load-more can start.
							newestLoading = false;
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// The flag is cleared before the activity check so a dead request
							// never blocks this mode.
							Log.i("1111", "reqAllComment——onErrorResponse");
							newestLoading = false;
							if (!isActive) {
								// 页面已退出
								return;
							}

							closeLoading();

							// 当前为最新模式时才显示错误
							if (hotMode == false) {
								listView.showNetworkError();
								Toast.makeText(TopicDetailActivity.this,
										"吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
										.show();
								listView.finishLoadMore();
								listView.finishRefresh();
							}
						}
					});
		}
	}

	/**
	 * 加载最热评论数据
	 * 
	 * @param page
	 *            页码
	 * @param isRefresh
	 *            是否为刷新
	 */
	private void loadHotComments(int page, final boolean isRefresh) {
		// Mirrors loadNewestComments with the "hot" filter and hot-mode state. On refresh it
		// rebuilds the header before building the adapter, and it reports failures only while hot
		// is on screen.
		Log.i("1111", "reqLZComment");
		if (!hotLoading) {
			hotLoading = true;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gid", groupId);
			params.put("tid", topicId);
			params.put("filter", "hot");
			params.put("page", String.valueOf(page));

			String header = "Version:meishij" + CommonUtils.getVersionName(this)
					+ ";udid:" + deviceId;
			HashMap<String, String> headers = new HashMap<String, String>();
			try {
				UserInfo user = UserSession.getInstance().userInfo;
				if (user != null) {

					String auth = user.email + ":" + user.password;
					headers.put(
							"Authorization",
							"Basic "
									+ Base64Encoder
											.encode(auth.getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			UILApplication.dataManager.request(
					"http://api.meishi.cc/v5/topic.php?format=json",
					TopicDetailNetResult.class, header, headers, params,
					new ContextResponseListener(this, "") {
						@Override
						public void onBaseResponse(Object obj) {
							if (!isActive) {
								// 页面已退出
								hotLoading = false;
								return;
							}

							TopicDetailActivity.this.closeLoading();

							TopicDetailNetResult result = (TopicDetailNetResult) obj;
							if (result != null && result.code == 1) {
								// 请求成功
								ArrayList<Comment> list = new ArrayList<Comment>();
								if (result.comment_list != null)
									for (Comment c : result.comment_list) {
										list.add(c);
									}
								// 集合无数据说明以及没有更多数据
								if (!isRefresh && list.size() > 0) {
									// As in newest mode, only a non-empty load-more advances
									// hotPage.
									hotPage++;
								}
								if (hotAdapter != null && !isRefresh) {
									// Same last-page rule of fewer than 10 comments; while newest
									// is on screen, new comments are appended silently without a
									// redraw.
									if (hotMode) {
										// 需要判断是否是最后一页
										if (list.size() < 10) {
											if (list.size() < 1) {
												Toast.makeText(TopicDetailActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
											}
											// 设置为最后一页
											hotHasMore = false;
											listView.setPullLoadEnable(hotHasMore);
										} else {
											hotHasMore = true;
											listView.setPullLoadEnable(hotHasMore);
										}
										// 需要更新数据
										if (list.size() > 0) {
											hotAdapter.addItems(list);
										}
										listView.finishLoadMore();
									} else {
										// 当前为最新模式时直接静默添加即可
										hotAdapter.items.addAll(list);
									}

								} else {
									hotRefreshTime = System.currentTimeMillis();
									// A hot refresh also replaces topic, so the header reflects
									// whichever mode refreshed last.
									topic = result.topic;
									// 建立详情部分ListView Header
									if (headerView == null) {
										headerView = buildHeaderView();
										listView.addHeaderView(headerView,
												null, false);
									} else {
										buildHeaderView();
									}

									hotAdapter = buildCommentAdapter(list,
											result.best_comment);
									if (hotMode) {
										listView.finishRefresh();
										listView.setAdapter(hotAdapter);
										// 需要判断是否是最后一页
										if (list.size() < 10) {
											
											// 设置为最后一页
											hotHasMore = false;
											listView.setPullLoadEnable(hotHasMore);
										} else {
											hotHasMore = true;
											listView.setPullLoadEnable(hotHasMore);
										}

									} else {
										// 当前为最新模式时直接静默缓存即可
									}
								}
							} else {
								// 请求失败
								// 当前为最热模式时才显示错误
								if (hotMode) {
									listView.finishLoadMore();
									listView.finishRefresh();
									if (result != null
											&& !TextUtils.isEmpty(result.msg)) {
										Toast.makeText(TopicDetailActivity.this,
												result.msg, Toast.LENGTH_SHORT)
												.show();
									} else {
										listView.showNetworkError();
										Toast.makeText(TopicDetailActivity.this,
												"吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
												.show();
									}
								}
							}
							// Cleared on every path through the success callback.
							hotLoading = false;
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Cleared before the activity check so a dead request never blocks hot
							// mode.
							hotLoading = false;
							if (!isActive) {
								// 页面已退出
								return;
							}
							closeLoading();
							if (hotMode) {
								listView.showNetworkError();
								Toast.makeText(TopicDetailActivity.this,
										"吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
										.show();
								listView.finishLoadMore();
								listView.finishRefresh();
							}
						}
					});
		}
	}

	/**
	 * 构造评论列表的adapter
	 * 
	 * @param comments
	 *            评论列表
	 * @param bestComments
	 *            精彩评论
	 */
	public CommentAdapter<Comment> buildCommentAdapter(
			ArrayList<Comment> comments, ArrayList<Comment> bestComments) {
		// Comment item width is two thirds of the screen width minus 35dp and two 10dp gutters,
		// truncated before doubling. For 720px at a 2x scale: (720 - 70 - 40)/3 = 203.33,
		// truncated to 203, times 2 = 406.
		final int gutter = DensityUtils.dipToPx(TopicDetailActivity.this, 10);
		final int itemWidth = (int) ((displayWidth
				- DensityUtils.dipToPx(TopicDetailActivity.this, 35) - 2 * gutter) / 3f) * 2;
		CommentAdapter<Comment> adapter = new CommentAdapter<Comment>(
				LayoutInflater.from(this), comments, bestComments, false, itemWidth);
		adapter.setListener(new CommentAdapter.CommentListener<Comment>() {
			@Override
			public void onRightClick(Comment item, View view, int position) {
				// Toggles a like on a comment. Both branches call toggleCommentZan and differ only
				// in the event name, which has the row position appended.
				if (item != null) {
					// 若未登录提示需要登录
					if (!UserSession.getInstance().isLoggedIn()) {
						Toast.makeText(TopicDetailActivity.this,
								"您尚未登录，需要登录后才能操作哦",
								Toast.LENGTH_SHORT).show();
						Intent i = new Intent(TopicDetailActivity.this,
								LoginActivityV2.class);
						startActivity(i);
					} else {
						if (item.is_ding == 1) {
							StatisticsHelper.logEvent(TopicDetailActivity.this,
									pageName, "item_comment_cancelzan_click"
											+ position);
							// 已赞，将取消赞
							toggleCommentZan(item);
						} else {
							StatisticsHelper.logEvent(TopicDetailActivity.this,
									pageName, "item_comment_dozan_click"
											+ position);
							// 未赞，将赞
							toggleCommentZan(item);
						}
					}
				}
			}

			@Override
			public void onAvatarClick(Comment comment, int position) {
				if (comment != null && comment.user_info != null) {
					StatisticsHelper.logEvent(TopicDetailActivity.this,
							pageName, "item_comment_userhead_click" + position);
					Navigator.openOthersSpace(TopicDetailActivity.this,
							comment.user_info.user_id, "食话详情", "");
				}
			}

			@Override
			public void onItemTouch(View v, int y, Comment item, int pos) {
				StatisticsHelper.logEvent(TopicDetailActivity.this, pageName,
						"item_comment_longPress" + pos);
				showPopup(v, y, item);
			}

			@Override
			public void onItemClick(Comment item, int position) {
				// Tapping a comment starts a reply; without a session the comment is stored so
				// onActivityResult can resume the reply after login.
				if (item != null) {
					StatisticsHelper.logEvent(TopicDetailActivity.this,
							pageName, "item_comment_click" + position);
					if (!UserSession.getInstance().isLoggedIn()) {
						pendingReplyComment = item;
						Toast.makeText(TopicDetailActivity.this,
								"您尚未登录，需要登录后才能回复评论哦",
								Toast.LENGTH_SHORT).show();
						Intent it = new Intent(TopicDetailActivity.this,
								LoginActivityV2.class);
						startActivityForResult(it, REQUEST_LOGIN_REPLY);
					} else {
						openCommentReply(item);
					}
				}
			}

		});
		return adapter;
	}

	/**
	 * One listener serves all three popup items; showPopup sets its target to the topic
	 * (DetailInfo) or a Comment before each show, and every click dismisses the popup first.
	 */
	class PopupActionListener implements OnClickListener {
		Object target;

		public PopupActionListener(Object target) {
			this.target = target;
		}

		@Override
		public void onClick(View v) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			if (target != null) {
				switch (v.getId()) {
				case R.id.tv_copy:
					// 复制
					StatisticsHelper
							.logEvent(TopicDetailActivity.this, pageName,
									"pop_copy_click");
					String content = "";
					// For the topic, the text comes from the current topic field rather than the
					// stored target.
					if (target instanceof DetailInfo) {
						if (topic != null) {
							content = topic.content;
						}
					} else {
						content = ((Comment) target).content;
					}
					if (!TextUtils.isEmpty(content)) {
						// Uses the text-based clipboard API; nothing is copied and no toast
						// appears when the content is empty.
						ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						cmb.setText(content);
						Toast.makeText(TopicDetailActivity.this, "已复制文本",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.tv_ju_bao:
					// 举报
					Intent intent = new Intent(TopicDetailActivity.this,
							InfoReportActivity.class);
					// A topic report uses report_type 0 with the topic's pid; a comment report
					// uses type 1 with the comment id and its floor number as a string.
					if (target instanceof DetailInfo) {
						StatisticsHelper.logEvent(TopicDetailActivity.this,
								pageName, "popup_jb_click");
						intent.putExtra("report_type", 0);
						intent.putExtra("pid", topic.pid);
						intent.putExtra("gid", groupId);
						intent.putExtra("tid", topicId);
						intent.putExtra("pre_title", "食话详情");
					} else if (target instanceof Comment) {
						StatisticsHelper.logEvent(TopicDetailActivity.this,
								pageName, "popup_jb_comment_click");
						Comment comment = (Comment) target;
						intent.putExtra("pre_title", "食话详情");
						intent.putExtra("report_type", 1);
						intent.putExtra("comment_id", comment.comment_id);
						intent.putExtra("gid", groupId);
						intent.putExtra("tid", topicId);
						intent.putExtra("fid", comment.floors_num + "");
					}
					startActivity(intent);
					break;
				case R.id.tv_ping_lun:
					// 评论
					if (target instanceof DetailInfo) {
						StatisticsHelper.logEvent(TopicDetailActivity.this,
								pageName, "popup_pl_click");
						if (!UserSession.getInstance().isLoggedIn()) {
							Toast.makeText(TopicDetailActivity.this,
									"您尚未登录，需要登录后才能发布评论哦",
									Toast.LENGTH_SHORT).show();
							Intent i = new Intent(TopicDetailActivity.this,
									LoginActivityV2.class);
							startActivityForResult(i, REQUEST_LOGIN);
						} else {
							openReleaseComment();
						}
					} else if (target instanceof Comment) {
						// 回复
						StatisticsHelper.logEvent(TopicDetailActivity.this,
								pageName, "popup_reply_click");
						if (!UserSession.getInstance().isLoggedIn()) {
							pendingReplyComment = (Comment) target;
							Toast.makeText(TopicDetailActivity.this,
									"您尚未登录，需要登录后才能回复评论哦",
									Toast.LENGTH_SHORT).show();
							Intent it = new Intent(TopicDetailActivity.this,
									LoginActivityV2.class);
							startActivityForResult(it, REQUEST_LOGIN_REPLY);
						} else {
							openCommentReply((Comment) target);
						}
					}
					break;
				}
			}
		}

		public void setTarget(Object target) {
			this.target = target;
		}
	}

	/**
	 * 长按食话或评论时弹出操作菜单(向上弹出)
	 * 
	 * @param object
	 *            食话详情或评论
	 */
	private void showPopup(View v, int y, Object object) {
		// A null target does nothing. The popup is built once, and its reply label and action
		// target are updated on every call.
		if (object != null) {
			if (popupWindow == null) {
				popupView = LayoutInflater.from(this).inflate(
						R.layout.topic_detail_popup, null);
				// 复制
				copyView = (TextView) popupView.findViewById(R.id.tv_copy);
				// 评论(或回复)
				popupReplyView = (TextView) popupView
						.findViewById(R.id.tv_ping_lun);
				// 举报
				popupReportView = (TextView) popupView
						.findViewById(R.id.tv_ju_bao);
				popupListener = new PopupActionListener(object);
				copyView.setOnClickListener(popupListener);
				popupReplyView.setOnClickListener(popupListener);
				popupReportView.setOnClickListener(popupListener);

				popupWindow = new ArrowPopup(this, 100);
				popupWindow.setContentView(popupView);
				popupWindow.setPointerDrawable(R.drawable.ic_popup_pointer);
				popupWindow.setAlignment(ArrowPopup.PopupAlignment.CENTER_FIX);

			}
			popupReportView.setText("举报");
			// 若为帖子显示"评论"，若为评论显示"回复"
			if (object instanceof DetailInfo) {
				popupReplyView.setText("评论");
			} else if (object instanceof Comment) {
				Comment comment = (Comment) object;
				popupReplyView.setText("回复");
			}
			// 重设赋值动作目标
			popupListener.setTarget(object);
			// 测量弹出框尺寸
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			// Measuring with UNSPECIFIED specs gives the popup's natural size, which sets its
			// width and vertical offset before it is shown.
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			popupView.measure(widthSpec, heightSpec);
			popupWindow.setWidth(popupView.getMeasuredWidth());
			int tempy = Math.abs(v.getHeight() - y);
			// The offset is minus the distance from the touch point to the view's bottom, minus
			// the popup height. A 300px view touched at y = 120 with an 80px popup gives -180 - 80
			// = -260, so the popup is placed upward from the touch point.
			popupWindow.showAtView(v, -1 * tempy - popupView.getMeasuredHeight());
		}
	}

	/**
	 * toggle顶踩状态
	 */
	private void toggleDing() {
		if (dingManager == null) {
			dingManager = new TopicFavorHelper();
		}

		// The callback branches on topic.is_ding as it stands when the result arrives. A value of
		// 1 adds the current user to the likers; otherwise the user is removed. The count is shown
		// raw with a trailing space instead of the header's formatted value.
		dingManager.toggleDetailFavor(this, groupId, topicId, topic,
				new TopicFavorHelper.FavorCallback() {
					@Override
					public void onFavorResult(Object result) {
						if (topic.is_ding == 1) {
							// 已赞[赞操作发生]
							zanNumView.setText(String.valueOf(topic.ding_num)
									+ " ");
							updateZanUsers(false);
							zanIconView
									.setImageResource(R.drawable.dish_comment_zan_5);
							zanNumView.setTextColor(likedColor);
						} else {
							// 未赞[取消赞操作发生]
							zanNumView.setText(String.valueOf(topic.ding_num)
									+ " ");
							updateZanUsers(true);
							zanIconView
									.setImageResource(R.drawable.dish_comment_unzan_5);
							zanNumView.setTextColor(unlikedColor);
						}
					}
				});
	}

	/**
	 * toggle评论的顶踩状态
	 */
	private void toggleCommentZan(Comment subject) {
		if (dingManager == null) {
			dingManager = new TopicFavorHelper();
		}

		dingManager.toggleCommentFavor(this, groupId, subject,
				new TopicFavorHelper.FavorCallback() {
					@Override
					public void onFavorResult(Object result) {
						// toggle过后重新绘制列表
						if (hotMode && hotAdapter != null) {
							hotAdapter.notifyDataSetChanged();
						} else {
							if (newestAdapter != null)
								newestAdapter.notifyDataSetChanged();
						}

					}
				});
	}

	/**
	 * 进入回复食话页面
	 */
	private void openReleaseComment() {
		// The composer is started without waiting for a result, so this screen does not reload
		// comments on return.
		Intent intent = new Intent(TopicDetailActivity.this,
				ReleasePinLunActivity.class);
		intent.putExtra("type", 22); // 食话类型
		intent.putExtra("gid", groupId);
		intent.putExtra("tid", topicId);
		startActivity(intent);
	}

	/**
	 * 打开评论回复
	 * 
	 * @param comment
	 *            被回复的评论
	 */
	private void openCommentReply(Comment comment) {
		// The reply composer gets the comment id plus its author name and text to show what is
		// being answered; a null comment opens nothing.
		if (comment != null) {
			Intent intent = new Intent(TopicDetailActivity.this,
					ReleasePinLunActivity.class);
			intent.putExtra("type", 22);
			intent.putExtra("gid", groupId);
			intent.putExtra("tid", topicId);
			intent.putExtra("reply_post_id", comment.comment_id);
			intent.putExtra("other_user", comment.user_info.user_name);
			intent.putExtra("other_content", comment.content);
			startActivity(intent);
		}
	}

	/**
	 * 根据点赞或取消赞更新赞头像列表
	 */
	private void updateZanUsers(boolean canceled) {
		// Unliking removes the first liker whose id matches the current user. Liking puts the user
		// at the front if absent, creating the list when it is null. The avatar rows are rebuilt
		// only when the list changed.
		boolean needRefresh = false;
		UserInfo currentUser = UserSession.getInstance().userInfo;
		if (canceled) {
			if (topic != null && topic.zan_users != null) {
				for (int i = 0; i < topic.zan_users.size(); i++) {
					if (topic.zan_users.get(i).user_id
							.equals(currentUser.user_id)) {
						topic.zan_users.remove(i);
						needRefresh = true;
						break;
					}
				}
			}
		} else {
			if (topic != null) {
				if (topic.zan_users != null) {
					boolean contains = false;
					for (int i = 0; i < topic.zan_users.size(); i++) {
						if (topic.zan_users.get(i).user_id
								.equals(currentUser.user_id)) {
							contains = true;
							break;
						}
					}
					if (!contains) {
						needRefresh = true;
					}
				} else {
					needRefresh = true;
					topic.zan_users = new ArrayList<UserInfo>();
				}
				if (needRefresh) {
					// 添加操作
					UserInfo user = new UserInfo();
					user.user_id = currentUser.user_id;
					user.user_name = currentUser.user_name;
					user.avatar = currentUser.photo;// UserInfo.photo->UserInfo.avatar
					topic.zan_users.add(0, user);

					// 只修剪一次：达到20个时移除第二个
					if (zanTrimEnabled) {
						if (topic.zan_users.size() >= 20) {
							topic.zan_users.remove(1);
							zanTrimEnabled = false;
						}
					}
				}
			}
		}
		if (needRefresh) {
			fillZanUsers();
		}
	}

	/**
	 * 点击晒菜图片打开图片预览
	 */
	private class ImageClickListener implements OnClickListener {
		private int imageIndex;

		public ImageClickListener(int imageIndex) {
			this.imageIndex = imageIndex;
		}

		@Override
		public void onClick(View v) {
			// 点击图片将打开预览界面
			StatisticsHelper
					.logEvent(TopicDetailActivity.this, pageName, "topic_image_click");
			// The image array is copied into a list on every click from the current topic, so the
			// preview always matches what the header shows.
			if (topic != null && topic.imgs != null && topic.imgs.length > 0) {
				ArrayList<TopicImageModel> images = new ArrayList<TopicImageModel>();
				for (TopicImageModel image : topic.imgs) {
					images.add(image);
				}
				new PicturePreviewDialog2(TopicDetailActivity.this, imageLoader).show2(
						images, imageIndex);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is handed to the social SDK's SSO handler first, which covers logins started
		// by the share dialog.
		UMSsoHandler ssoHandler = umSocialService.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Only result codes 201 or 101, together with a live session, resume the pending action.
		// onResume then also reloads the comments because the login state changed.
		if (requestCode == REQUEST_LOGIN) {
			if ((resultCode == 201 || resultCode == 101)
					&& UserSession.getInstance().isLoggedIn()) {
				// 登录过后直接进入发布评论
				openReleaseComment();
			}
		} else if (requestCode == REQUEST_LOGIN_REPLY) {
			if ((resultCode == 201 || resultCode == 101)
					&& UserSession.getInstance().isLoggedIn()) {
				openCommentReply(pendingReplyComment);
				// Cleared after use so a later login does not reopen an old reply.
				pendingReplyComment = null;
			}
		}
	}
}
