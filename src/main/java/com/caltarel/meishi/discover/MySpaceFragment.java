/*
 * Runs the personal "my" tab. The tab has a profile header (avatar, nickname, signature, follow,
 * fan and recipe counts, a DNA counter and a medal row), a column of menu rows with unread badges,
 * and a list of recommended apps that can be downloaded and installed. onCreateView binds the
 * views, registers a broadcast receiver for login, logout, profile and message-count actions, and
 * paints the UI for the current login state. When logged in, a cached server reply kept in
 * SharedPreferences is shown first; requestMySpace then fetches fresh data, stores it back in the
 * cache and paints it through applyResult. APK downloads run on a worker thread that reports
 * progress through the handler and is cancelled through the downloadStates map, keyed by URL.
 */
package com.caltarel.meishi.discover;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.RecommendSoftAdapter2;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.UnreadBadge;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.codec.MainTabController;
import com.caltarel.meishi.duiba.DuibaLoginUtils;
import com.caltarel.meishi.mode.RecommendSoftInfo;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.MySpaceResult;
import com.caltarel.meishi.netresponse.RecommondSoftListResult;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.AppSettings;
import com.caltarel.meishi.ui.DishReleaseOneActivity;
import com.caltarel.meishi.ui.DownloadDataPackageActivity;
import com.caltarel.meishi.ui.FollowNewActivity;
import com.caltarel.meishi.ui.LoginActivityV2;
import com.caltarel.meishi.ui.MyCollectionActivity;
import com.caltarel.meishi.ui.PrivateAndOfficialMSGListActivity;
import com.caltarel.meishi.ui.MyOrdersActivity;
import com.caltarel.meishi.ui.MyPublishedActivity;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.ui.ReleaseDraftBoxActivity;
import com.caltarel.meishi.ui.ScrollViewWithScrollListener;
import com.caltarel.meishi.ui.ShoppingListActivity;
import com.caltarel.meishi.ui.UserSettings;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.view.CountingTextView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MySpaceFragment extends BaseFragment{
	/**
	 * Page key passed with every statistics event and page-view record this screen sends.
	 */
	private static final String PAGE_ID = "main2_MySpacePage";
	ListView softListView;
	RecommondSoftListResult softListResult;
	RecommendSoftAdapter2 softAdapter;
	ProgressDialog downloadDialog;
	/**
	 * Set when requestSoftList starts and cleared in both its success and error callbacks.
	 */
	boolean loadingSoft;
	/**
	 * Message "what" code for download progress; arg1 carries the whole percent, 0 to 100.
	 */
	final int progressMessage = 100;
	int pendingCount;
	/**
	 * Set to true by initRecommendList; the delayed soft-list request and both of its callbacks do
	 * nothing unless it is true.
	 */
	boolean active;
	/**
	 * Cancel flags per download URL: true once the user presses cancel in the progress dialog,
	 * reset to false when a download starts and when the worker thread finishes. The worker loop
	 * checks it on every buffer.
	 */
	HashMap<String, Boolean> downloadStates = new HashMap<String, Boolean>();
	Context context;
	/**
	 * Bound to the looper of the thread that constructs the fragment. downloadApk posts progress
	 * and toasts here, so the dialog and toasts are only touched on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case progressMessage:
				if (downloadDialog != null) {
					downloadDialog.setProgress(msg.arg1);
					// Reaching 100 percent closes the dialog; the worker thread then starts the
					// install on its own.
					if (msg.arg1 == 100) {
						downloadDialog.dismiss();
					}
				}
				break;
			}
		}
	};
	/**
	 * Last reply passed to applyResult. While it is null or has no user_info, onResume and
	 * onHiddenChanged treat the profile as not loaded and request it again.
	 */
	MySpaceResult result;
	/**
	 * Mirrors the last onHiddenChanged value; showGuideIfNeeded shows neither the guide nor the
	 * top ad while this is true.
	 */
	private boolean hidden = false;

	private TextView markView;
	// 登录 / 注册
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			promptLogin();
		}
	};

	/**
	 * Captions for the default medal row, matched by index to honorIcons; both arrays hold eight
	 * entries and must stay the same length.
	 */
	private final String[] honorTexts = { "口味", "喜好", "菜谱", "作品", "菜系",
			"搜索", "组菜", "个性" };
	private final int[] honorIcons = { R.drawable.wode_hornor1,R.drawable.wode_hornor2,R.drawable.wode_hornor3,R.drawable.wode_hornor4,R.drawable.wode_hornor5,
			R.drawable.wode_hornor6,R.drawable.wode_hornor7,R.drawable.wode_hornor8};
	private UserStateReceiver userStateReceiver;
	private ImageView headImage;
	private TextView nickNameView;
	private CountingTextView dnaCountView;
	private TextView followCountView;
	private TextView fansCountView;
	private TextView recipeCountView;
	private LinearLayout honorLayout;
	private View honorView;
	private View userInfoView;
	private View msDnaView;
	private DuibaLoginUtils duibaLogin;
	private SharedPreferences prefs;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Context and prefs must be set before the views are bound: initHonorViews needs the
		// context for dp conversion, and setupMenuRows calls refreshBadges, which reads prefs.
		context = inflater.getContext();
		prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		View rootView = inflater.inflate(R.layout.fragment_wode, null);
		scrollView = (ScrollViewWithScrollListener) rootView
				.findViewById(R.id.sv_wode);
		suspendTitle = rootView.findViewById(R.id.suspend_title);
		initViews(rootView);
		setupMenuRows(rootView);
		registerLoginReceiver();

		// A session with a non-empty user_id counts as logged in; this picks which branch of
		// updateLoginState paints the header.
		UserInfo user = UserSession.getInstance().userInfo;
		if (user != null&& !TextUtils.isEmpty(user.user_id)) {
			updateLoginState(true);
		} else {
			updateLoginState(false);
		}

		// Built last, because its success callback scrolls scrollView and its list clicks rely on
		// the views bound above.
		initRecommendList(rootView);
		return rootView;
	}

	/**
	 * Covers the two logout actions, login, message count, avatar, name and follow updates. It is
	 * registered on the inflater's context, which onDestroyView uses again to unregister it.
	 */
	private void registerLoginReceiver() {
		userStateReceiver = new UserStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.caltarel.meishi.action.logout2");
		filter.addAction("com.caltarel.meishi.action.logout3");
		filter.addAction("com.caltarel.meishi.action.login");
		filter.addAction("com.caltarel.meishi.action.msg_num");
		filter.addAction("com.caltarel.meishi.action.update.head");
		filter.addAction("com.caltarel.meishi.action.update.user_name");
		filter.addAction("com.caltarel.meishi.action.update.user_follow");
		context.registerReceiver(userStateReceiver, filter);

	}

	@Override
	public void onDestroyView() {
		// Unregisters on the same context used in registerLoginReceiver, so the receiver does not
		// outlive the views it writes to.
		if (userStateReceiver != null && context != null) {
			context.unregisterReceiver(userStateReceiver);
		}
		super.onDestroyView();
	}

	/**
	 * Maps each broadcast action onto a UI refresh. Full login-state refreshes also reload the
	 * cache and may start a network request; a name change only rewrites the two text views.
	 */
	private class UserStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.caltarel.meishi.action.logout2".equals(intent.getAction())) {
				updateLoginState(false);
			} else if ("com.caltarel.meishi.action.logout3".equals(intent
					.getAction())) {
				updateLoginState(false);
			} else if ("com.caltarel.meishi.action.login"
					.equals(intent.getAction())
					|| "com.caltarel.meishi.action.update.head".equals(intent
							.getAction())
					|| "com.caltarel.meishi.action.update.user_follow"
							.equals(intent.getAction())) {
				// Avatar and follow updates reuse the login path, so the whole profile is read
				// again from the cache and from the server.
				updateLoginState(true);
			} else if ("com.caltarel.meishi.action.update.user_name"
					.equals(intent.getAction())) {
				// Only the nickname and signature are rewritten here; counts and avatar keep their
				// last values.
				if (UserSession.getInstance().userInfo != null
						&& nickNameView != null) {
					nickNameView.setText(UserSession.getInstance().userInfo.user_name);
				}
				if (UserSession.getInstance().userInfo != null
						&& markView != null) {
					markView.setText(UserSession.getInstance().userInfo.signature);
				}
			} else if ("com.caltarel.meishi.action.msg_num".equals(intent
					.getAction())) {
				refreshBadges();
			}
		}

	}

	@Override
	public void onResume() {
		StatisticsHelper.recordEvent(PAGE_ID);
		StatisticsHelper.logEvent(context, PAGE_ID, "page_show");
		super.onResume();
		// The profile is fetched only when nothing has been applied yet and a user is in session;
		// requestMySpace ignores the call if a request is already running.
		if (result == null || result.user_info == null) {
			if (UserSession.getInstance().userInfo != null) {
				requestMySpace();
			}
		}
		refreshBadges();
		// Keeps the embedded recommendation list from taking focus away from the surrounding
		// scroll view each time the page resumes.
		softListView.setFocusable(false);
		softListView.setFocusableInTouchMode(false);
		showGuideIfNeeded();
	}

	/**
	 * Derives three badges from the UnreadBadge counters and preference flags. The message row can
	 * show nothing, a bare red dot, a small count, or a wide count. The order row shows a dot when
	 * orderNum is positive. The offline-package row shows a dot when packNum is positive or the
	 * "has_data_package_update" flag is "true".
	 */
	private void refreshBadges() {
		// 新消息数
		if (messageRow != null && messageRow.msgCountView != null) {
			String feedbackState = prefs.getString("has_feedback", "");
			// Nothing to show: no unread messages, the feedback preference is not "true", and the
			// feedback flag is "0".
			if (UnreadBadge.getUnreadCount() <= 0
					&& !"true".equals(feedbackState)
					&& "0".equals(UnreadBadge.getFeedbackFlag())) {
				messageRow.msgCountView.setVisibility(View.GONE);
				messageRow.redDot.setVisibility(View.GONE);
			} else if (UnreadBadge.getUnreadCount() <= 0
					&& ("true".equals(feedbackState) || "1"
							.equals(UnreadBadge.getFeedbackFlag()))) {
				messageRow.msgCountView.setVisibility(View.GONE);
				messageRow.redDot.setVisibility(View.VISIBLE);
			} else if (UnreadBadge.getUnreadCount() < 10
					&& UnreadBadge.getUnreadCount() > 0) {
				messageRow.msgCountView.setVisibility(View.VISIBLE);
				messageRow.msgCountView.setText(String.valueOf(UnreadBadge
						.getUnreadCount()));
				messageRow.msgCountView
						.setBackgroundResource(R.drawable.textviewstyle_msg_num_wode);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) messageRow.msgCountView
						.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				messageRow.msgCountView.setPadding(0, 0, 0, 0);

			} else if (UnreadBadge.getUnreadCount() >= 10) {
				messageRow.msgCountView.setVisibility(View.VISIBLE);
				messageRow.msgCountView
						.setText(UnreadBadge.getUnreadCount() > 999 ? "999+"
								: String.valueOf(UnreadBadge.getUnreadCount()));
				messageRow.msgCountView
						.setBackgroundResource(R.drawable.textviewstyle_msg_num2_wode);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) messageRow.msgCountView
						.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				lp.height = DensityUtils.dip2px(context, 19.0F);
				messageRow.msgCountView.setPadding(DensityUtils.dip2px(context, 5.0F), 0,
						DensityUtils.dip2px(context, 5.0F), 0);
			}
		}

		// 我的订单红点
		if (orderRow != null && orderRow.redDot != null) {
			if (UnreadBadge.orderNum > 0) {
				orderRow.redDot.setVisibility(View.VISIBLE);
			} else {
				orderRow.redDot.setVisibility(View.GONE);
			}
		}

		if (offlineRow != null && offlineRow.redDot != null) {
			String hasLxbUpgrade = prefs
					.getString("has_data_package_update", "");
			// The dot is hidden only when both sources say there is nothing new; a null or
			// non-"true" flag with packNum 0 hides it.
			if (UnreadBadge.packNum <= 0
					&& (hasLxbUpgrade == null || !"true"
							.equals(hasLxbUpgrade))) {
				offlineRow.redDot.setVisibility(View.GONE);
			} else {
				offlineRow.redDot.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		StatisticsHelper.recordPageView(PAGE_ID);
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Stored so showGuideIfNeeded can skip the guide and the top ad while the tab is not
		// visible.
		this.hidden = hidden;
		if (hidden) {
			// Leaving the tab while a top ad is configured tells TopGroundAdManager to skip its
			// next show.
			if (hasTopAdv) {
				TopGroundAdManager.skipNextShow = true;
			}
		} else {
			refreshBadges();
			// Becoming visible refreshes the badges from current counts and asks UnreadBadge to
			// refresh as well.
			UnreadBadge.refresh(false);
			StatisticsHelper.logEvent(context, PAGE_ID, "page_show");
			// With no loaded profile a fresh request is made; with one already shown, only the
			// guide and top-ad check runs.
			if (result == null || result.user_info == null) {
				if (UserSession.getInstance().userInfo != null) {
					requestMySpace();
				}
			} else {
				showGuideIfNeeded();
			}
		}
	}

	/**
	 * 更新登录状态ui
	 */
	private void updateLoginState(boolean isLogin) {
		// Logged in: show the session name and signature at once, drop the login-prompt listeners
		// so taps on the header no longer open login, then load cached and fresh profile data.
		if (isLogin) {
			if (UserSession.getInstance().userInfo != null) {
				UserInfo userInfo = UserSession.getInstance().userInfo;
				nickNameView.setText(userInfo.user_name);
				markView.setText(userInfo.signature);

			}
			// These four areas take loginClickListener only while logged out, so clearing them
			// here is needed for the logged-in state.
			honorLayout.setOnClickListener(null);
			honorView.setOnClickListener(null);
			userInfoView.setOnClickListener(null);
			msDnaView.setOnClickListener(null);

			loadCachedResult();
		} else {
			nickNameView.setText("登录 / 注册");
			markView.setText("登录可享受更多免费特权哦！");
			// Resets avatar, verified mark, counts, DNA text and medals to their logged-out
			// defaults before the login prompts are attached.
			showLoggedOut();

			honorLayout.setOnClickListener(loginClickListener);
			honorView.setOnClickListener(loginClickListener);
			userInfoView.setOnClickListener(loginClickListener);
			msDnaView.setOnClickListener(loginClickListener);

		}
	}

	/**
	 * 展示未登录界面
	 */
	private void showLoggedOut() {
		if (messageRow != null && messageRow.msgCountView != null) {
			messageRow.msgCountView.setVisibility(View.GONE);
		}
		if (orderRow != null && orderRow.redDot != null) {
			orderRow.redDot.setVisibility(View.GONE);
		}
		headImage.setImageResource(R.drawable.myspace_logout_user_head);
		BitmapUtils.setUserVerifiedFlag(headImage, "0");
		nickNameView.setText("登录 / 注册");
		markView.setText("登录可享受更多免费特权哦！");
		// Zero counts go through the same span formatting as real counts, so the logged-out header
		// keeps the same colours.
		setCountsText(0, 0, 0);
		// Written directly with String.format, so the DNA view shows 0 without counting.
		dnaCountView.setText(String.format("好厨房DNA  %s  条 >", 0));
		initHonorViews();
	}

	/**
	 * Builds the three "number label" texts, with the number in red and the label in dark grey.
	 * For 12 follows the text is "12 关注"; red covers [0,2) and dark covers [3,5), skipping the
	 * space at index 2.
	 */
	private void setCountsText(int guanzhuCount, int fensiCount, int caipuCount) {
		String guanzhu = String.valueOf(guanzhuCount);
		String fensi = String.valueOf(fensiCount);
		String caipu = String.valueOf(caipuCount);
		int red = Color.parseColor("#ff4c39");
		int dark = Color.parseColor("#333333");
		ForegroundColorSpan redSpan = new ForegroundColorSpan(red);
		ForegroundColorSpan darkSpan = new ForegroundColorSpan(dark);
		String guanzhuTxt = guanzhu + " 关注";
		SpannableStringBuilder textGuanzhu = new SpannableStringBuilder(
				guanzhuTxt);
		textGuanzhu.setSpan(redSpan, 0, guanzhu.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textGuanzhu.setSpan(darkSpan, guanzhu.length() + 1,
				guanzhuTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		followCountView.setText(textGuanzhu);

		String fensiTxt = fensi + " 粉丝";
		SpannableStringBuilder textFensi = new SpannableStringBuilder(fensiTxt);
		textFensi.setSpan(redSpan, 0, fensi.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textFensi.setSpan(darkSpan, fensi.length() + 1, fensiTxt.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		fansCountView.setText(textFensi);

		String caipuTxt = caipu + " 菜谱";
		SpannableStringBuilder textCaipu = new SpannableStringBuilder(caipuTxt);
		textCaipu.setSpan(redSpan, 0, caipu.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textCaipu.setSpan(darkSpan, caipu.length() + 1, caipuTxt.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		recipeCountView.setText(textCaipu);
	}

	private ScrollViewWithScrollListener scrollView;
	private View suspendTitle;
	private View topIncludeView;

	/**
	 * Single entry point for view binding; it forwards everything to bindViews.
	 */
	private void initViews(View parentView) {
		bindViews(parentView);
	}

	private void bindViews(View parentView) {
		topIncludeView = parentView.findViewById(R.id.inc_top);
		headImage = (ImageView) parentView.findViewById(R.id.iv_user_head);
		nickNameView = (TextView) parentView.findViewById(R.id.tv_nick_name);
		markView = (TextView) parentView.findViewById(R.id.tv_mark);
		dnaCountView = (CountingTextView) parentView
				.findViewById(R.id.btn_meishi_dna);
		// The follow and private-message buttons are hidden and the DNA counter is shown, because
		// the header is laid out for the user's own profile.
		dnaCountView.setVisibility(View.VISIBLE);
		View followView = parentView.findViewById(R.id.btn_follow);
		followView.setVisibility(View.GONE);
		View follow_msgView = parentView.findViewById(R.id.btn_private_msg);
		follow_msgView.setVisibility(View.GONE);
		// Format used when the counter writes its value; the logged-out path writes the same
		// pattern by hand.
		dnaCountView.setFormat("好厨房DNA  %s  条 >");

		dnaCountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged in: open the web view for this user's id. Logged out: open login with
				// request code 100, the same code every login launch here uses.
				if (UserSession.getInstance().userInfo != null) {
					StatisticsHelper.logEvent(context, PAGE_ID,
							"login_bg_click");
					Intent intent = new Intent(context, MyWebView.class);
					intent.putExtra(
							"url",
							"http://m.haochufang.example/bigdata/user.php?uid="
									+ UserSession.getInstance().userInfo.user_id);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, LoginActivityV2.class);
					startActivityForResult(intent, 100);
				}
			}
		});

		headImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserSession.getInstance().userInfo != null) {
					StatisticsHelper.logEvent(context, PAGE_ID,
							"userHead_click");
					Intent intent = new Intent(context, UserSettings.class);
					startActivity(intent);
				} else {
					promptLogin();
				}
			}
		});
		markView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserSession.getInstance().userInfo != null) {
					StatisticsHelper.logEvent(context, PAGE_ID,
							"userHead_click");
					Intent intent = new Intent(context, UserSettings.class);
					startActivity(intent);
				}
			}
		});
		// Shows the session avatar and name before any server reply arrives; applyResult later
		// replaces them.
		UserInfo user = UserSession.getInstance().userInfo;
		if (user != null) {
			imageLoader.displayImage(user.photo_40, headImage);
			nickNameView.setText(user.user_name);
		}

		followCountView = (TextView) parentView.findViewById(R.id.tv_guanzhu);
		parentView.findViewById(R.id.rl_guanzhu).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转到我的关注界面
						if (UserSession.getInstance().userInfo != null) {
							Intent intent = new Intent(context,
									FollowNewActivity.class);
							intent.putExtra("title", "关注的人");
							intent.putExtra("pre_title", "返回");
							intent.putExtra("uid",
									UserSession.getInstance().userInfo.user_id);
							intent.putExtra("is_follow", true);
							startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									LoginActivityV2.class);
							startActivityForResult(intent, 100);
						}
						StatisticsHelper.logEvent(context, PAGE_ID,
								"followlist_click");
					}
				});

		fansCountView = (TextView) parentView.findViewById(R.id.tv_fensi);
		parentView.findViewById(R.id.rl_fensi).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转到粉丝列表界面
						if (UserSession.getInstance().userInfo != null) {
							Intent intent = new Intent(context,
									FollowNewActivity.class);
							intent.putExtra("title", "粉丝列表");
							intent.putExtra("pre_title", "返回");
							intent.putExtra("uid",
									UserSession.getInstance().userInfo.user_id);
							startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									LoginActivityV2.class);
							startActivityForResult(intent, 100);
						}
						StatisticsHelper.logEvent(context, PAGE_ID,
								"fanslist_click");
					}
				});

		recipeCountView = (TextView) parentView.findViewById(R.id.tv_caipu);
		parentView.findViewById(R.id.rl_caipu).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 当拥有菜谱时,跳转到我的发布列表;否则跳到菜谱发布第一步
						if (UserSession.getInstance().userInfo != null) {

							// The count defaults to 0 when no profile has been applied, which
							// sends the tap to the first recipe-publishing step instead of the
							// published list.
							int count = 0;
							if (result != null && result.user_info != null) {
								try {
									count = Integer
											.valueOf(result.user_info.recipe_num);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// A user with at least one recipe goes to their published list; with
							// zero, the tap starts a new recipe.
							if (count > 0) {
								Intent intent = new Intent(context,
										MyPublishedActivity.class);
								intent.putExtra("pre_title", "我的");
								context.startActivity(intent);
							} else {
								Intent intent = new Intent(context,
										DishReleaseOneActivity.class);
								context.startActivity(intent);
							}
						} else {
							Intent intent = new Intent(context,
									LoginActivityV2.class);
							startActivityForResult(intent, 100);
						}
						StatisticsHelper.logEvent(context, PAGE_ID,
								"mycaipu_click");
					}
				});

		// 勋章展示
		honorLayout = (LinearLayout) parentView
				.findViewById(R.id.ll_honor_imgs);
		// The default medals are built here so the row is filled before updateLoginState or any
		// server medals run.
		initHonorViews();
		honorView = parentView.findViewById(R.id.ll_honor);
		userInfoView = parentView.findViewById(R.id.rl_user_info);
		msDnaView = parentView.findViewById(R.id.ll_ms_dna);

	}

	/**
	 * 进行登录操作
	 */
	private void promptLogin() {
		// Only opens login when no user is in session; a logged-in tap on a prompt area does
		// nothing.
		if (UserSession.getInstance().userInfo == null) {
			// 跳转登录界面
			Intent i = new Intent(context, LoginActivityV2.class);
			startActivityForResult(i, 100);
		}
	}

	/**
	 * 设置默认的勋章,honorTexts为图标的说明文字,honorIcons为图标所用的资源ID
	 */
	private void initHonorViews() {
		// Clears any server medals first, then adds one 53×36 dp cell per icon, with the caption
		// taken from honorTexts at the same index.
		honorLayout.removeAllViews();
		int width = DensityUtils.dip2px(context, 53.0F);
		int height = DensityUtils.dip2px(context, 36.0F);
		int i = 0;
		for (int resID : honorIcons) {
			View view = View.inflate(context, R.layout.item_wode_hornor, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
			iv_icon.setImageResource(resID);
			tv_desc.setText(honorTexts[i]);
			honorLayout.addView(view);
			i++;
		}

	}

	/**
	 * 设置由服务器返回的勋章信息
	 * 
	 * @param medals
	 *            服务器返回的勋章信息
	 */
	private void showMedals(List<MySpaceResult.Medal> medals) {
		// A null or empty list leaves the current row as it is: the defaults, or medals from an
		// earlier reply.
		if (medals == null || medals.size() <= 0) {
			return;
		}

		// Replaces the whole row with server medals, each image loaded from its img_src into the
		// same 53×36 dp cell layout as the defaults.
		honorLayout.removeAllViews();
		int width = DensityUtils.dip2px(context, 53.0F);
		int height = DensityUtils.dip2px(context, 36.0F);
		int index = 0;
		for (MySpaceResult.Medal m : medals) {
			View view = View.inflate(context, R.layout.item_wode_hornor, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
			imageLoader.displayImage(m.img_src, iv_icon);
			tv_desc.setText(m.text);
			honorLayout.addView(view);
			index++;
		}
	}

	/**
	 * 我的主页菜单行数据结构
	 */
	static class MenuRow {
		/**
		 * Holds the views of one included menu-row layout, so each row can be set up and badged
		 * through the same fields.
		 */
		View rootView;
		TextView titleView;
		TextView valueView;
		ImageView arrowView;
		ImageView iconView;

		View redDot;
		TextView msgCountView;

		MenuRow(View root) {
			rootView = root;
			titleView = (TextView) root.findViewById(R.id.tv_left);
			valueView = (TextView) root.findViewById(R.id.tv_right);
			arrowView = (ImageView) root.findViewById(R.id.iv_arrow);
			iconView = (ImageView) root.findViewById(R.id.iv_icon);
			// Every included row must contain all six ids; the constructor calls methods on the
			// red dot and count views without null checks. Both start hidden until refreshBadges
			// decides.
			redDot = root.findViewById(R.id.reddot);
			redDot.setVisibility(View.GONE);
			msgCountView = (TextView) root.findViewById(R.id.tv_msg_num);
			msgCountView.setVisibility(View.GONE);
		}
	}

	/**
	 * The nine menu rows; the click listener tells them apart by the numeric string tag set in
	 * setupMenuRows.
	 */
	MenuRow messageRow, draftRow, collectRow, orderRow, shoppingListRow,
			publishRow, offlineRow, settingsRow, jfMallRow;

	private void setupMenuRows(View parentView) {
		messageRow = new MenuRow(parentView.findViewById(R.id.inc_msg));
		messageRow.titleView.setText("消息通知");
		messageRow.valueView.setText("");
		// The tag is the case number in menuClickListener: 8 messages, 0 points mall, 1 published,
		// 2 collection, 3 orders, 4 shopping list, 5 drafts, 6 offline packages, 7 settings.
		messageRow.rootView.setTag("8");
		messageRow.rootView.setOnClickListener(menuClickListener);
		messageRow.iconView.setImageResource(R.drawable.wd_msg);

		// 积分商城
		jfMallRow = new MenuRow(parentView.findViewById(R.id.inc_jf_mall));
		jfMallRow.titleView.setText("积分商城");
		jfMallRow.valueView.setText("免费兑换");
		jfMallRow.rootView.setTag("0");
		jfMallRow.rootView.setOnClickListener(menuClickListener);
		jfMallRow.iconView.setImageResource(R.drawable.wd_jfmall);

		publishRow = new MenuRow(parentView.findViewById(R.id.inc_mypublish));
		publishRow.titleView.setText("我的发布");
		publishRow.valueView.setText("");
		publishRow.rootView.setTag("1");
		publishRow.rootView.setOnClickListener(menuClickListener);
		publishRow.iconView.setImageResource(R.drawable.wd_publish);

		collectRow = new MenuRow(parentView.findViewById(R.id.inc_mycollect));
		collectRow.titleView.setText("我的收藏");
		collectRow.valueView.setText("");
		collectRow.rootView.setTag("2");
		collectRow.rootView.setOnClickListener(menuClickListener);
		collectRow.iconView.setImageResource(R.drawable.wd_mycollect);

		orderRow = new MenuRow(parentView.findViewById(R.id.inc_myorder));
		orderRow.titleView.setText("我的订单");
		orderRow.valueView.setText("");
		orderRow.rootView.setTag("3");
		orderRow.rootView.setOnClickListener(menuClickListener);
		orderRow.iconView.setImageResource(R.drawable.wd_order);

		shoppingListRow = new MenuRow(parentView.findViewById(R.id.inc_mclist));
		shoppingListRow.titleView.setText("买菜清单");
		shoppingListRow.valueView.setText("");
		shoppingListRow.rootView.setTag("4");
		shoppingListRow.rootView.setOnClickListener(menuClickListener);
		shoppingListRow.iconView.setImageResource(R.drawable.wd_shoppinglist);

		draftRow = new MenuRow(parentView.findViewById(R.id.inc_cgx));
		draftRow.titleView.setText("草稿箱");
		draftRow.valueView.setText("");
		draftRow.rootView.setTag("5");
		draftRow.rootView.setOnClickListener(menuClickListener);
		draftRow.iconView.setImageResource(R.drawable.wd_cgx);

		offlineRow = new MenuRow(parentView.findViewById(R.id.inc_lxb));
		offlineRow.titleView.setText("离线包");
		offlineRow.valueView.setText("");
		offlineRow.rootView.setTag("6");
		offlineRow.rootView.setOnClickListener(menuClickListener);
		offlineRow.iconView.setImageResource(R.drawable.wd_lxb);
		
		settingsRow = new MenuRow(parentView.findViewById(R.id.inc_settings));
		settingsRow.titleView.setText("设置");
		settingsRow.valueView.setText("");
		settingsRow.rootView.setTag("7");
		settingsRow.rootView.setOnClickListener(menuClickListener);
		settingsRow.iconView.setImageResource(R.drawable.wd_settings);

		// Called after all rows exist, because refreshBadges writes into the message, order and
		// offline rows.
		refreshBadges();
	}
	

	/**
	 * Paints the cached reply for the current user at once, then refreshes from the server when a
	 * network is connected. The cache key is "my_space_cache_" followed by the user id, and
	 * requestMySpace writes the same key.
	 */
	private void loadCachedResult() {
		if (UserSession.getInstance().userInfo != null) {
			String content = prefs.getString("my_space_cache_"
					+ UserSession.getInstance().userInfo.user_id, "");
			if (content != null
					&& !"".equals(content)) {
				try {
					Gson parser = new Gson();
					MySpaceResult result = parser.fromJson(
							content, MySpaceResult.class);
					if (result != null && result.user_info != null) {
						// 老版的缓存不支持新我的, 宁愿舍弃
						if (result.user_info.medal != null) {
							for (MySpaceResult.Medal medal : result.user_info.medal) {
								if (TextUtils.isEmpty(medal.img_src)) {
									throw new Exception("cache is old version");
								}
							}
						}
						// Only a reply with user_info is applied from the cache; anything else
						// leaves the current header as it is.
						applyResult(result);
					}
				} catch (Exception e) {
					// Any parse failure or stale format empties this user's cache entry, so the
					// next load skips straight to the network.
					prefs.edit().putString("my_space_cache_"
									+ UserSession.getInstance().userInfo.user_id, "").commit();
					e.printStackTrace();
				}
			}
		}
		// Runs even with no logged-in user or no cache; requestMySpace itself ignores calls while
		// a request is running.
		if (NetStateCache.isNetworkConnected(context))
			requestMySpace();
	}

	/**
	 * Stores the reply and writes every header field from user_info, then shows medals and runs
	 * the guide and top-ad check. The scroll always goes back to the top, even when result is
	 * null.
	 */
	private void applyResult(MySpaceResult result) {
		refreshBadges();
		if(result != null){
			this.result = result;

			if (result.user_info != null) {
				imageLoader.displayImage(result.user_info.avatar, headImage);
				BitmapUtils.setUserVerifiedFlag(headImage,
						result.user_info.if_v);
				nickNameView.setText(result.user_info.user_name);
				markView.setText(result.user_info.signature);
				setCountsText(result.user_info.follow, result.user_info.fensi,
						result.user_info.recipe_num);
				// Passes the analyzed data count to the DNA counter view in place of a fixed text.
				dnaCountView.countFromZero(result.user_info.analyzed_data);

				showMedals(result.user_info.medal);

			}

			showGuideIfNeeded();
		}
		scrollView.scrollTo(0, 0);
	}

	/**
	 * False while the first-run guide overlay is open; the top ad waits until the overlay is
	 * dismissed.
	 */
	private boolean guideReady = true;

	/**
	 * On the first visible call it marks the guide as shown, opens the overlay and holds back the
	 * top ad until dismissal. Every later visible call shows the top ad straight away, provided no
	 * overlay is open.
	 */
	private synchronized void showGuideIfNeeded() {
		boolean shown = prefs.getBoolean("guide_wode_74", false);
		UserInfo userInfo = UserSession.getInstance().userInfo;
		if (shown) {// 标示已显示弹层引导
			if (!hidden) {
				if (guideReady) {
					showTopAdv();
				}
			}
		} else {
			if (!hidden) {
				// The flag is saved before the overlay opens, so the guide appears at most once
				// even if the user leaves without dismissing it.
				prefs.edit().putBoolean("guide_wode_74", true).commit();
				guideReady = false;
				MainTabController.showOverlayDialog(context,
						new MainTabController.ViewProvider() {
							@Override
							public View getView() {
								return View
										.inflate(
												context,
												R.layout.help_mask_news_notify,
												null);
							}
						}, new MainTabController.DismissCallback() {

							@Override
							public void onDismiss2() {
								// Dismissal releases the hold and gives the top ad its first
								// chance to show.
								guideReady = true;
								showTopAdv();
							}
						});
			}
		}
	}

	private boolean hasTopAdv;
	private String topAdvUrl;

	private void showTopAdv() {
		// Needs both a flag and a URL from the last profile reply, plus the manager's allowShow
		// switch.
		if (hasTopAdv && topAdvUrl != null) {
			TopGroundAdManager.getInstance();
			if (TopGroundAdManager.allowShow) {
				TopGroundAdManager.getInstance().show(getActivity(), topAdvUrl);
			}
		}
	}

	/**
	 * Guards requestMySpace so only one profile request runs at a time; each completion path
	 * clears it.
	 */
	private AtomicBoolean loading = new AtomicBoolean(false);

	int page = 1;

	/**
	 * Fetches the profile JSON with a user agent built from the version and device id, plus a
	 * Basic Authorization header when a user is in session. On success the reply is cached for
	 * loadCachedResult, the top-ad settings are stored, and applyResult paints the UI.
	 */
	private void requestMySpace() {
		if (!loading.get()) {
			loading.set(true);
			String agent = "Version:haochufang" + CommonUtils.getVersionName(context)
					+ ";udid:" + deviceId;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("format", "json");
			HashMap<String, String> headers = new HashMap<String, String>();
			try {
				if (UserSession.getInstance().userInfo != null) {
					// The header value is "Basic " followed by the Base64 of "email:password" in
					// UTF-8; with no session no header is sent.
					headers.put("Authorization", "Basic "
							+ Base64Encoder
									.encode((UserSession.getInstance().userInfo.email
											+ ":" + UserSession
											.getInstance().userInfo.password)
											.getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			UILApplication.dataManager.request(
					"http://api.haochufang.example/v5/my_home_new1.php",
					MySpaceResult.class, agent, headers, params,
					new ContextResponseListener(context, "") {
						@Override
						public void onBaseResponse(Object result) {
							MySpaceResult rst = (MySpaceResult) result;
							try {
								if (rst != null) {
									if (UserSession.getInstance().userInfo != null) {
										SharedPreferences.Editor editor = prefs
												.edit();
										// The cache holds the reply's my_space_cache string, which
										// loadCachedResult later parses back into a MySpaceResult.
										editor.putString(
												"my_space_cache_"
														+ UserSession
																.getInstance().userInfo.user_id,
												rst.my_space_cache);
										editor.commit();
									}

									// Ad settings change only when the reply both enables the ad
									// and gives a URL; otherwise earlier values stay.
									if (rst.umengEvent != null
											&& rst.show_topGroundAdv) {
										hasTopAdv = rst.show_topGroundAdv;
										topAdvUrl = rst.umengEvent;
									}
									applyResult(rst);
								}
							} catch (Throwable e) {
								// Clears the guard before rethrowing, so a failure while applying
								// the reply does not block later requests.
								loading.set(false);
								throw e;
							}
							loading.set(false);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loading.set(false);
						}
					});
		}

	}

	private void initRecommendList(View view) {

		setupSoftListClicks(view);

		active = true;

		// The first soft-list request runs 50 ms later on the handler, and only if active is still
		// true by then.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (active) {
					requestSoftList();
				}
			}
		}, 50);

	}

	private void setupSoftListClicks(final View view) {
		softListView = (ListView) view.findViewById(R.id.listview);

		softListView.setHeaderDividersEnabled(false);
		softListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				StatisticsHelper.logEvent(getActivity(), PAGE_ID, "software_comment"+position);
				RecommendSoftInfo info = (RecommendSoftInfo) softAdapter
						.getItem(position);
				// Only type 0 entries are downloadable apps; other types ignore the click apart
				// from the statistics event.
				if (info.type == 0) {
					String state1 = Environment.getExternalStorageState();
					if (!"mounted".equals(state1)) {
						Toast.makeText(context, "请检查您的SD卡", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					final String url = info.apk;
					final String fileName = info.id;
					// The file name comes from the entry id. The containment check rejects any
					// name that resolves outside the download directory, such as one with "../",
					// before anything is written.
					File apkFile = new File(AppConstants.externalMeishijDir,
							fileName);
					if (!isInDir(new File(AppConstants.externalMeishijDir), apkFile)) {
						Toast.makeText(context, "下载地址有误", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// An already downloaded file is installed straight away, with no confirmation
					// and no network.
					if (apkFile.exists()) {
						installApk(apkFile);
						return;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(context)
							.setTitle("是否下载推荐软件？").setMessage(info.desc)
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A true flag means a cancel for this URL is still being
									// processed by a running worker, so a new download is refused
									// until its finally block resets the flag.
									if (downloadStates.get(url) != null
											&& downloadStates.get(url)) {
										Toast.makeText(context, "请稍后重试",
												Toast.LENGTH_SHORT).show();
										return;
									} else {
										// Cleared before the worker starts, so its first check
										// sees the download as not cancelled.
										downloadStates.put(url, false);
										showDownloadDialog(url);
										downloadApk(url, fileName);
									}
								}
							})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
					builder.show();
				}

			}
		});
	}

	/**
	 * Requests page one of the recommended-app list. page is always 1 here, so each reply builds a
	 * new adapter. After a reply the page scrolls to the top and the top ad gets another chance
	 * 300 ms later.
	 */
	private void requestSoftList() {
		loadingSoft = true;
		String agent = "Version:haochufang" + CommonUtils.getVersionName(getActivity())
				+ ";udid:" + deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("st", "n2");
		params.put("page", String.valueOf(page));
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				headers.put("Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession.getInstance().userInfo.email
										+ ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request("https://api.haochufang.example/v5/softs.php",
				RecommondSoftListResult.class, agent, headers, params,
				new ContextResponseListener(getActivity(), "") {

					@Override
					public void onBaseResponse(Object result) {
						softListResult = (RecommondSoftListResult) result;
						// Replies that arrive after active has gone false are dropped, apart from
						// clearing loadingSoft.
						if (active) {
							if (softListResult != null
									&& softListResult.obj != null) {
								if (page == 1) {
									softAdapter = new RecommendSoftAdapter2(
											context, softListResult.obj, MySpaceFragment.this);
									softListView.setAdapter(softAdapter);
								}
							}
							// Scrolls back to the top so the new list height does not leave the
							// page partway down.
							scrollView.scrollTo(0, 0);
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									showTopAdv();
								}
							}, 300);
						}
						loadingSoft = false;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingSoft = false;
						if (active) {
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
								}
							}, 300);
						}
					}
				});
	}

	/**
	 * Compares canonical paths so "..", "." and symlinks are resolved first. A separator is
	 * appended to the base so a sibling such as "/data/dir2/x" does not count as inside
	 * "/data/dir". Any IOException counts as outside.
	 */
	private static boolean isInDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Hands the APK to the system installer as a package-archive view. NEW_TASK is set because
	 * this is also called from the download worker thread through a plain context.
	 */
	private void installApk(File apkFile) {
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/**
	 * Opens a horizontal progress dialog that back cannot close. Its cancel button only sets this
	 * URL's flag; the worker sees it on the next buffer, stops and deletes the partial file.
	 */
	private void showDownloadDialog(final String url) {
		downloadDialog = new ProgressDialog(context);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setTitle("提示");
		downloadDialog.setMessage("正在下载请稍候……");
		downloadDialog.setProgress(100);
		downloadDialog.setCancelable(false);
		downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadStates.put(url, true);
					}
				});
		downloadDialog.show();
	}

	/**
	 * Runs the download on a new thread. It rechecks the target path, installs an existing file,
	 * and otherwise streams the URL into the file, sending a progress message each time the whole
	 * percent changes. It installs when the download finishes uncancelled and deletes the file
	 * when it was cancelled.
	 */
	private void downloadApk(final String url, final String fileName) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				File filesDir = new File(AppConstants.externalMeishijDir);
				if (!filesDir.exists()) {
					filesDir.mkdirs();
				}
				File apkFile = new File(filesDir, fileName);
				// Repeats the containment check on the worker, because the directory may only have
				// been created just above.
				if (!isInDir(filesDir, apkFile)) {
					downloadStates.put(url, false);
					if (downloadDialog != null) {
						downloadDialog.dismiss();
					}
					return;
				}
				if (apkFile.exists()) {
					installApk(apkFile);
					return;
				}
				try {
					URL apkUrl = new URL(url.replaceFirst("^http://", "https://"));
					int downlength = 0;
					HttpURLConnection con = (HttpURLConnection) apkUrl
							.openConnection();
					InputStream input = con.getInputStream();
					int total = con.getContentLength();
					FileOutputStream output = new FileOutputStream(apkFile);
					byte[] buffer = new byte[1024];
					con.connect();
					int tmp = 0;
					int lastProgress = 0;

					// A cancel pressed before this point skips reading, and the file left empty is
					// deleted below.
					if (!downloadStates.get(url)) {
						while ((tmp = input.read(buffer)) > 0) {
							if (downloadStates.get(url))
								break;
							output.write(buffer, 0, tmp);
							downlength += tmp;
							// Messages are sent only when the whole percent changes: after 512 of
							// 2048 bytes the value is 25, and further reads stay silent until the
							// value reaches 26.
							if (lastProgress != (int) ((downlength * 1.0 / (total * 1.0)) * 100)) {
								lastProgress = (int) ((downlength * 1.0 / (total * 1.0)) * 100);
								Message msg = new Message();
								msg.what = progressMessage;
								msg.arg1 = lastProgress;
								handler.sendMessage(msg);
							}
							output.flush();
						}
					}
					con.disconnect();
					output.close();
					input.close();
					// An uncancelled finish installs at once; a cancelled one removes the partial
					// file so a later click does not install it.
					if (!downloadStates.get(url)) {
						installApk(apkFile);
					} else {
						apkFile.delete();
					}
				} catch (MalformedURLException e) {
					// A bad URL removes the empty file, shows a toast through the handler and
					// closes the dialog.
					e.printStackTrace();
					apkFile.delete();
					// Toast 只能在主线程显示
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "下载地址有误", Toast.LENGTH_SHORT).show();
						}
					});
					if (downloadDialog != null) {
						downloadDialog.dismiss();
					}
					return;
				} catch (IOException e) {
					// Network or file errors also delete the partial file, so the exists()
					// shortcut never installs a broken APK.
					apkFile.delete();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "网络很差，请重试。", Toast.LENGTH_SHORT)
									.show();
						}
					});
					e.printStackTrace();
					if (downloadDialog != null) {
						downloadDialog.dismiss();
					}
					return;
				} finally {
					// Runs on every exit, including the early returns, so the URL can be
					// downloaded again.
					downloadStates.put(url, false);
				}
			}
		}) {
		}.start();
	}

	/**
	 * Shared by all menu rows. It reads the row's string tag as the case number, and some cases
	 * send logged-out users to login instead.
	 */
	private android.view.View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stays -1 when the tag is missing or not a number, and -1 matches no case, so the tap
			// does nothing.
			int index = -1;
			try {
				String position = (String) v.getTag();
				if (position != null) {
					index = Integer.parseInt(position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (index) {
			case 0:
				StatisticsHelper.logEvent(context, PAGE_ID, "jfMall_click");
				if (UserSession.getInstance().userInfo != null) {
					// Created on first use from the host activity's social service and reused for
					// later taps.
					if (duibaLogin == null)
						duibaLogin = new DuibaLoginUtils(((BaseActivity) activity).umSocialService);
					duibaLogin.loadAutoLoginUrl(context, null,null);
				} else {
					promptLogin();
				}
				break;
			case 8:
				Intent newsIntent = new Intent(context,PrivateAndOfficialMSGListActivity.class);
				context.startActivity(newsIntent);
				StatisticsHelper.logEvent(context, PAGE_ID, "mynews_click");
				break;
			case 3:
				if (UserSession.getInstance().userInfo == null) {
					StatisticsHelper.logEvent(context, PAGE_ID, "unLogin_myorder_click");
					promptLogin();
				}
				else{
					StatisticsHelper.logEvent(context, PAGE_ID, "myorder_click");
					// Clears the order count, then broadcasts the message-count action; this
					// fragment's own receiver then runs refreshBadges, which hides the order dot.
					UnreadBadge.orderNum = 0;
					Intent intent2 = new Intent("com.caltarel.meishi.action.msg_num");
					intent2.putExtra("refresh", true);
					UILApplication.getInstance().sendBroadcast(intent2);
					Intent intent = new Intent(context,MyOrdersActivity.class);
					intent.putExtra("pre_title", "我的");
					context.startActivity(intent);
				}
				break;
			case 4:
				Intent intent = new Intent(context,ShoppingListActivity.class);
				context.startActivity(intent);
				StatisticsHelper.logEvent(context, PAGE_ID, "shoppinglist_click");
				break;
			case 5:
				Intent cgxIntent = new Intent(context,ReleaseDraftBoxActivity.class);
				if (UserSession.getInstance().userInfo == null){
					StatisticsHelper.logEvent(context, PAGE_ID, "unLogin_mydrafts_click");
					promptLogin();
				}
				else{
					StatisticsHelper.logEvent(context, PAGE_ID, "mydrafts_click");
					cgxIntent.putExtra("user_id", UserSession.getInstance().userInfo.user_id);
					context.startActivity(cgxIntent);
				}
				break;
			case 6:
				Intent intent3 = new Intent(context,DownloadDataPackageActivity.class);
				intent3.putExtra("pre_title", "我的");
				startActivity(intent3);
				// Clearing both the preference flag and packNum is needed, because refreshBadges
				// shows the offline dot when either says there is an update.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("has_data_package_update", "false");
				editor.commit();
				//减少红点个数
				UnreadBadge.packNum = 0;
				Intent intent4 = new Intent("com.caltarel.meishi.action.msg_num");
				intent4.putExtra("refresh", true);
				UILApplication.getInstance().sendBroadcast(intent4);
				StatisticsHelper.logEvent(context, PAGE_ID, "download_dataPackage_click");
				break;
			case 7:
				Intent intent7 = new Intent(context,AppSettings.class);
				context.startActivity(intent7);
				StatisticsHelper.logEvent(context, PAGE_ID, "appsetting_click");
				break;
			case 1:
				if (UserSession.getInstance().userInfo == null){
					promptLogin();
				}
				else{
					Intent intent1 = new Intent(context,MyPublishedActivity.class);
					intent1.putExtra("pre_title", "我的");
					context.startActivity(intent1);
					StatisticsHelper.logEvent(context, PAGE_ID, "mypublished_click");
				}
				break;
			case 2:
				if (UserSession.getInstance().userInfo == null) {
					StatisticsHelper.logEvent(context, PAGE_ID, "unLogin_myorder_click");
					promptLogin();
				}
				else{
					Intent intent2 = new Intent(context,MyCollectionActivity.class);
					context.startActivity(intent2);
					StatisticsHelper.logEvent(context, PAGE_ID, "mycollection_click");
				}
				break;
			}
		}
	};
}
