package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.a.a.a.c_2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.action.CommentActionHelper;
import com.caltarel.meishi.adapter.CookStepAdapter2;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.CookDetailMenuHelper;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.DeviceIdProvider;
import com.caltarel.meishi.util.DialogHelper;
import com.caltarel.meishi.util.TrackingUtils;
import com.caltarel.meishi.mode.ContentCookingParagraph;
import com.caltarel.meishi.mode.CookDetailCookingParagraph;
import com.caltarel.meishi.mode.DishCommentModel;
import com.caltarel.meishi.mode.DishCommentReplyModel;
import com.caltarel.meishi.mode.DishRecommendInfo;
import com.caltarel.meishi.mode.WorksInfo;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.view.DishCommentView;
import java.util.ArrayList;
import java.util.List;

public class CookDetailActivity extends BaseActivity implements View.OnClickListener {
	public CookDetailResult cookDetail;

	boolean isCollapsed;
	private View headerView, footerView;
	private ListView stepListView;

	public int screenWidth2, screenHeight, densityDpi;
	int screenWidth;
	private int maxScroll;

	private RelativeLayout titleBar;
	private TextView dishNameView;
	private TextView collapsedTitleView;
	private ImageButton backButton, backButton2, mMoreButton, favButton;
	private LinearLayout bottomMenu;
	private SharedPreferences sp;
	private int headerHeight;
	private int offsetPx;

	protected WindowManager windowManager;

	private String dishId;
	private int currentIndex;
	private int bottomBarHeight;
	private int fadeEndY;

	CookDetailActivity activity;

	private String pageName = "CookDetail1";
	private int lastStepNo = 0;
	boolean hasLoadedDetail = false;
	boolean autoScrollEnabled = true;
	int othersIconRes = R.drawable.others_icon;
	private int titleMaxPadding;
	private float scale;
	private int lastPosition;
	private float downY;
	private int scrollY;
	private View headerRootView;

	private View bgView;
	private TextView stepNumberText;
	private TextView sectionText;
	private LinearLayout sectionLayout;
	private TextView commentHintText;
	private int listOffset;

	private EditText commentInput;
	private SQLiteDatabase database;
	private ContentResolver contentResolver;
	private DatabaseHelper dbHelper;

	private CommentActionHelper dataCache = new CommentActionHelper();
	private CookDetailMenuHelper detailFiller;

	private ImageView bigPicPrompt;

	int baseTextSize = 16;
	int defaultTextSize = 16;

	List<TextView> tagViews = new ArrayList<TextView>();

	/*
	 * 点击标签跳转
	 */
	class DishTagClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Views without a tag are ignored.
			ContentCookingParagraph tag = (ContentCookingParagraph) v.getTag();
			if (tag != null) {
				Intent intent = new Intent(CookDetailActivity.this,TempActivity.class);
				intent.putExtra("dish_id", tag.i);
				intent.putExtra("is_recipe", cookDetail.is_recipe);
				intent.putExtra("pre_title", cookDetail.dish_name);
				startActivity(intent);
			}
		}
	}

	View.OnClickListener authorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String userId = (String) v.getTag();
			StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"user_author_click");
			// An empty id or "0" skips navigation; the click is still logged above.
			if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
				if (isNetWork(CookDetailActivity.this)) {
					Navigator.openOthersSpace(CookDetailActivity.this, userId,cookDetail.dish_name, "");
				} else {
					Toast.makeText(CookDetailActivity.this, "吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// 在厨友们里面做
	View.OnClickListener workClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WorksInfo info = (WorksInfo) v.getTag();
			StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"other_work_detail_click");
			if (info != null) {
				Intent intent = new Intent(CookDetailActivity.this,HuodongWorkDetailActivity.class);
				intent.putExtra("cid", info.id);
				intent.putExtra("dish_id", dishId);
				intent.putExtra("title", dishNameView.getText());
				intent.putExtra("pre_title", dishNameView.getText());
				startActivity(intent);
			}
		}
	};


	// 推荐点击跳转
	View.OnClickListener recommendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DishRecommendInfo recommend = (DishRecommendInfo) v.getTag();
			if (recommend != null) {
				TrackingUtils.sendClickTracking((Context) CookDetailActivity.this,recommend.click_trackingURL);
				new ClickInfoListener(CookDetailActivity.this,cookDetail.dish_name, recommend.jump,pageName,"tuijian_click", recommend.click_trackingURL).onClick(v);
			}
		}
	};

	TextWatcher commentTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String string = s.toString();
			// Reset on every change. setText below fires this watcher again, and that second pass
			// finds nothing to strip, so it does not loop.
			hasInvalidChars = false;
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < string.length(); i++) {
				char c = string.charAt(i);
				if (!isXmlChar(c)) {
					hasInvalidChars = true;
				} else {
					builder.append(c);
				}

			}
			if (hasInvalidChars) {
				commentInput.setText(builder);
				commentInput.invalidate();
				// Caret goes to the end of the filtered text.
				commentInput.setSelection(builder.length());
				Toast.makeText(CookDetailActivity.this, "不支持表情输入",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 图片分享按钮
	View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's id is passed on with the long share image.
			loadPage(cookDetail.share_long_img, v.getId());
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		int alphaValue = 0;
		int[] location = new int[2];

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The total item count is stored in this field, not a width; onScrollStateChanged
			// compares it with the last visible position to tell whether the list end is reached.
			screenWidth = totalItemCount;

			View firstView = stepListView.getChildAt(0);// listView中第一个view

			View secondView = stepListView.getChildAt(1);
			if (firstView != null && firstView != footerView
					&& firstView != headerRootView) {
				firstView.getLocationInWindow(location);
				// Once the first child's bottom edge is above listOffset it has almost left the
				// screen, so the sticky step title follows the second child instead.
				if (location[1] + firstView.getHeight() < listOffset) {// listView最上面view的高度已经小于某个值
					if (secondView != null) {// 第二个view
						CookStepAdapter2.StepViewHolder holder2 = (CookStepAdapter2.StepViewHolder) secondView.getTag();
						if (holder2 != null && holder2.mode != null) {
							bgView.setVisibility(View.GONE);
							// Steps with is_fmap "1" show the finished dish and get no sticky step
							// title.
							if (!"1".equals(holder2.mode.is_fmap)&& holder2.mode.isStep) {// 不是指导成品的步骤
								bgView.setVisibility(View.VISIBLE);// 显示步骤标题
								if (!CommonUtils.isBlank(holder2.mode.title)) {// 正常进行到下一步的标题设置
									stepNumberText.setVisibility(View.GONE);
									sectionLayout.setVisibility(View.VISIBLE);
									sectionText.setText(holder2.mode.stepNo + "");
									commentHintText.setText(holder2.mode.title);
								} else {
									String no = "- 步骤 " + holder2.mode.stepNo+ " -";
									stepNumberText.setVisibility(View.VISIBLE);
									sectionLayout.setVisibility(View.GONE);
									stepNumberText.setText(no);
								}
							} else { // 指导成品的步骤
								bgView.setVisibility(View.GONE);
							}
						} else {
							bgView.setVisibility(View.GONE);
						}
					}
				} else { // 步骤布局
					final CookStepAdapter2.StepViewHolder holder = (CookStepAdapter2.StepViewHolder) firstView.getTag();
					if (holder != null && holder.mode.isStep&& !"1".equals(holder.mode.is_fmap)) { // 不是成品步骤
						bgView.setVisibility(View.VISIBLE);
						if (CommonUtils.isBlank(holder.mode.title)) {// 无标题的步骤
							String no = "- 步骤 " + holder.mode.stepNo + " -";
							stepNumberText.setVisibility(View.VISIBLE);
							sectionLayout.setVisibility(View.GONE);
							stepNumberText.setText(no);
							lastStepNo = holder.mode.stepNo;

							// 大图提示按钮
							bigPicPrompt
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											DialogHelper.showCookingTip(activity,holder.mode);
											StatisticsHelper.logEvent(activity,pageName,"iv_cook_prompt_click");
										}
									});
							// 以最后一段是否带小贴士为准
							for (int i = 0; i < holder.mode.text.size(); i++) {
								CookDetailCookingParagraph step = holder.mode.text
										.get(i);
								if (step.stips != null
										&& (!TextUtils
												.isEmpty(step.stips.image)
												|| !TextUtils
														.isEmpty(step.stips.title) || !TextUtils
													.isEmpty(step.stips.content))) {
									bigPicPrompt.setVisibility(View.VISIBLE);
								} else {
									bigPicPrompt.setVisibility(View.GONE);
								}
							}

							autoScrollEnabled = true;
						} else {// 带标题的步骤
							stepNumberText.setVisibility(View.GONE);
							sectionLayout.setVisibility(View.VISIBLE);
							sectionText.setText(holder.mode.stepNo + "");
							commentHintText.setText(holder.mode.title);
						}
					} else if (autoScrollEnabled) { // 成品图片
						stepNumberText.setVisibility(View.VISIBLE);
						stepNumberText.setText("-成品图片-");
						if (lastStepNo > 1) {
							bgView.setVisibility(View.VISIBLE);
							bigPicPrompt.setVisibility(View.GONE);
						} else
							bgView.setVisibility(View.GONE);
						autoScrollEnabled = true;
					} else {
						bgView.setVisibility(View.GONE);
					}
				}
			} else {
				bgView.setVisibility(View.GONE);
			}
			// Fade distance for the header buttons, e.g. headerHeight 400 gives 190.
			int height2 = headerHeight / 2 - 10;
			alphaValue = 0;
			// This local shadows the field; it is how far the header has scrolled off the top.
			int scrollY = Math.abs(headerView.getTop());
			titleBar.setVisibility(View.VISIBLE);
			if (scrollY <= headerHeight) {
				// Title bar opacity grows linearly over the header height, e.g. 200 of 400 gives
				// 127, capped at 255.
				int alpha = (int) ((float) scrollY / headerHeight * 0xff);
				alphaValue = alpha >= 0xff ? 0xff : alpha;
				titleBar.getBackground().setAlpha(alphaValue);
			} else {
				titleBar.getBackground().setAlpha(0xff);
			}

			int padding1 = titleMaxPadding - scrollY;
			// Keeps the collapsed title from rising above currentIndex.
			int padding = padding1 <= currentIndex ? currentIndex : padding1;// 当最大值小于计算得到的最小位置时,则取计算得到的最小位置
			float r1 = scale;
			if (padding <= lastPosition) {
				// Below lastPosition the font shrinks in proportion, e.g. padding 20 of 40 gives
				// half of scale; downY is added as a base size.
				float ratio = (float) padding / lastPosition * scale;// 按当前位置缩放标题字号
				r1 = ratio;
			}

			collapsedTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r1
					+ downY);
			collapsedTitleView.setPadding(0, padding, 0, 0);

			// Past 50 px of scroll the small title replaces the dish name.
			if (scrollY > 50) {
				collapsedTitleView.setVisibility(View.VISIBLE);
				dishNameView.setVisibility(View.INVISIBLE);

			} else {
				collapsedTitleView.setVisibility(View.INVISIBLE);
				dishNameView.setVisibility(View.VISIBLE);
			}

			CookDetailActivity.this.scrollY = 255;
			// The first button pair fades out from 255 to 0 over height2, e.g. height2 190 and
			// scroll 95 give 127; beyond height2 it stays 0.
			CookDetailActivity.this.scrollY = (int) ((1 - (float) scrollY/ height2) * 0xff);
			if (scrollY > height2)
				CookDetailActivity.this.scrollY = 0;
			backButton.getBackground().setAlpha(CookDetailActivity.this.scrollY);
			mMoreButton.getBackground().setAlpha(CookDetailActivity.this.scrollY);

			maxScroll = 0;
			// The second pair fades in over the next height2 pixels, e.g. scroll 285 with height2
			// 190 gives 127, capped at 255, so the two pairs cross-fade.
			if (scrollY > height2) {
				maxScroll = (int) ((float) (scrollY - height2) / height2 * 0xff);
				maxScroll = maxScroll > 0xff ? 0xff : maxScroll;
			}
			backButton2.getBackground().setAlpha(maxScroll);
			favButton.getBackground().setAlpha(maxScroll);

			// A zero height means the footer is not laid out yet; the last alpha is then
			// reapplied.
			if (footerView.getHeight() != 0) {
				int[] footerLocation = new int[2];
				footerView.getLocationInWindow(footerLocation);
				int y = footerLocation[1];

				if (y != 0) {
					// y becomes how far the footer's bottom lies below the screen bottom.
					y = y + footerView.getHeight() - screenHeight;

					// The bottom menu fades linearly from transparent at bottomBarHeight to opaque
					// at fadeEndY.
					if (y < fadeEndY && y > bottomBarHeight) {
						float per = (float) (y - bottomBarHeight)/ (fadeEndY - bottomBarHeight);
						alpha = (int) (per * 0xff);
						applyAlpha(alpha);
					} else if (y <= bottomBarHeight) {
						alpha = 0;
						applyAlpha(alpha);
					} else if (y >= fadeEndY) {
						alpha = 0xff;
						applyAlpha(alpha);
					}
				}

			} else {
				applyAlpha(alpha);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {

			if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止滚动监听

				// alpha is the value last set from onScroll; a nearly transparent menu is hidden
				// once scrolling stops, and any new scroll shows it again.
				if (alpha < 10)
					bottomMenu.setVisibility(View.GONE);

				// True only when the last item is visible; a zero count never counts as collapsed.
				if (0 != screenWidth
						&& stepListView.getLastVisiblePosition() > (screenWidth - 2))
					isCollapsed = true;
				else
					isCollapsed = false;
			} else {
				bottomMenu.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Starts opaque so the bottom menu is fully shown before the footer position is known.
	 */
	int alpha = 0xff;
	private boolean hasInvalidChars;

	public static int textSizeStep = 0;
	String fromHomeLike;
	boolean hasPendingUpdate;
	String title;
	AlertDialog alertDialog;
	TextView infoText;
	AlertDialog otherDialog;
	public static String sTag = "";

	/*
	 * 评论(1查看,2他人空间,3举报,4点赞,5追评,6查看全部评论)
	 */
	DishCommentView.ActionListener commentActionListener = new DishCommentView.ActionListener() {
		@Override
		public void onItemAction(int type, final DishCommentView view,
				DishCommentModel data, int position) {
			Intent intent;
			if (1 == type) { // 查看评论详情
				StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"go_dish_comment_click");
				NewDishCommentDetailActivity.start(CookDetailActivity.this, data, "show",null);
			} else if (5 == type) {// 回复评论
				// Not logged in: only the redirect event is logged and no reply screen opens.
				if (!checkLogin()) {
					StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"reply_dish_comment_gologin_click");
					return;
				}
				StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"reply_dish_comment_click");
				NewDishCommentDetailActivity.start(CookDetailActivity.this, data, "reply_comment",null);

			} else if (3 == type) {// 举报评论
				StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"report_dish_comment_click");
				intent = new Intent(CookDetailActivity.this,
						DishCommentReportActivity.class);
				intent.putExtra("dish_id", data.recipe_id);
				intent.putExtra("comment_id", data.comment_id);
				intent.putExtra("report_type", "dish_comment");
				startActivity(intent);
			} else if (6 == type) {// 查看所有评论
				StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "all_dish_comment_click");
				NewDishCommentDetailActivity.start(CookDetailActivity.this, data, "show",null);
			} else if (2 == type) {// 查看他人空间

				StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"go_others_space_click");
				String userId = "";
				if (data != null && data.user_info != null)
					userId = data.user_info.user_id;
				Navigator.openOthersSpace(CookDetailActivity.this, userId,"全部评论", "");
			} else if (4 == type && data != null) {// 点赞
				if (!checkLogin()) {
					StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"zan_dish_comment_gologin_click");
					return;
				}
				StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"zan_dish_comment_click");
				dataCache.toggleZan(activity, data,
						new CommentActionHelper.CommentActionListener() {
							@Override
							public void onZanChanged(boolean zan, int zanCount) {
								// The callback updates the same row view that was clicked.
								view.getHolder().updateZan(zan, zanCount,AppConfig.COMMENT_TYPE);
							}

							@Override
							public void onReplyResult(DishCommentReplyModel reply,
									boolean success) {

							}
						});
			}
		}

		@Override
		public void onReplyAction(int type, DishCommentModel data,
				int itemPosition, DishCommentReplyModel replay, int ps) {
			Intent intent;
			if (1 == type) {// 回复评论
				if (checkLogin()) {
					NewDishCommentDetailActivity.start(activity, data, "reply_reply",replay);
				}
			} else if (2 == type) {// 举报评论
				intent = new Intent(activity,DishCommentReportActivity.class);
				intent.putExtra("dish_id", replay.recipe_id);
				intent.putExtra("comment_id", replay.comment_id);
				intent.putExtra("report_type", "dish_comment");
				startActivity(intent);
			} else if (3 == type) {// 查看他人空间
				String userId = "";
				if (replay != null && replay.user_info != null)
					userId = replay.user_info.user_id;
				Navigator.openOthersSpace(activity, userId,"菜谱", "");
			}

		}
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(c_2.a(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_cookdetail);
		activity = this;
		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		screenWidth2 = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		densityDpi = displayMetrics.densityDpi;

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId may return null; a generated UUID from DeviceIdProvider is used then. sTag
		// is static, so every instance shares it.
		sTag = tm.getDeviceId();
		if (sTag == null) {
			sTag = new DeviceIdProvider(getApplication()).getDeviceUuid().toString();
		}

		// Negative offset, so -100 dp converted to pixels for this display.
		offsetPx = DensityUtils.dp2px(this, -100.0F);

		dishId = getIntent().getStringExtra("dish_id");
		title = getIntent().getStringExtra("pre_title");
		fromHomeLike = getIntent().getStringExtra("from_home_like");
		"附近".equals(title);
		// finish() only schedules closing; the rest of onCreate still runs with the empty dishId.
		if (TextUtils.isEmpty(dishId)) {
			Toast.makeText(this, "参数传递错误", Toast.LENGTH_SHORT).show();
			finish();
		}
		String umengId = getIntent().getStringExtra("UmengId");
		// Must be set before detailFiller is built below, which receives pageName.
		if (!CommonUtils.isBlank(umengId))
			pageName = umengId;
		bgView = findViewById(R.id.ll_step_title);
		commentHintText = (TextView) findViewById(R.id.tv_cook_step_title_text);
		sectionText = (TextView) findViewById(R.id.tv_cook_step_title);
		sectionLayout = (LinearLayout) findViewById(R.id.ll_cook_step_title);
		stepNumberText = (TextView) findViewById(R.id.tv_cook_step_number);

		sp = getSharedPreferences("config", MODE_PRIVATE);

		// A missing key means step 0; textSizeStep is static and shared by every instance.
		textSizeStep = sp.getInt("text_standard", 0);

		dbHelper = DatabaseHelper.getInstance(this);
		database = dbHelper.getReadableDatabase();

		detailFiller = new CookDetailMenuHelper(this,pageName);
		contentResolver = getContentResolver();
		initViews();

		applyThemeMode();
		loadData();
	}
}
