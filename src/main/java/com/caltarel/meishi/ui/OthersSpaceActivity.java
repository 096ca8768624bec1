/*
 * Shows another user's profile page: a header with avatar, nickname, signature, counts and follow
 * and message buttons, above one list that switches between three tabbed feeds (recipes, works,
 * topics), each fetched page by page. onCreate reads the user id, builds the views and calls
 * loadHomeProfile. Its response goes to refreshContent, which fills the header once and then
 * either shows the current tab's cached result or starts that tab's loader. Each loader appends
 * its page to a per-tab cache and calls a matching show*Totals method, which updates the tab
 * counts and the adapter and decides whether load-more stays on. contentType selects the tab, and
 * each tab keeps its own page, has-more, loaded and refresh-time fields; a scroll listener pins a
 * second tab bar and fades the title bar as the header leaves the screen.
 */
package com.caltarel.meishi.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.SpaceFeedAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.FollowResult;
import com.caltarel.meishi.netresponse.OthersHomeResult;
import com.caltarel.meishi.netresponse.PublishedRecipeResult;
import com.caltarel.meishi.netresponse.PublishedTopicResult;
import com.caltarel.meishi.netresponse.PublishedWorksResult;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.TextUtils2;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for both rows of tab labels and the back button, so all of them are
 * handled by the one switch in onClick.
 */
public class OthersSpaceActivity extends BaseActivity
  implements View.OnClickListener
{
  /**
   * Static, so the pool is shared by every instance of this activity; obtainItemView takes views
   * from the front of it before inflating new ones.
   */
  private static ArrayList<View> recycledViews = new ArrayList();
  private SpaceFeedAdapter adapter;
  private ImageButton backButton;
  /**
   * Alpha from 0 to 255 for the white back button, recomputed on every scroll event.
   */
  int backAlpha;
  private ImageButton backButtonOverlay;
  int backOverlayAlpha;
  private TextView suspendTabQuestion;
  private Context context;
  /**
   * Selects the active feed: 1 is recipes, 2 is works and 3 is topics. It also drives
   * adapter.setType and the per-tab branches in refreshContent, onRefresh and onLoadMore.
   */
  private int contentType;
  private TextView followCountView;
  private Button followButton;
  private Button privateMessageButton;
  private TextView fansCountView;
  /**
   * Latest profile response. The click handlers check it and do nothing until it and its user_info
   * are present.
   */
  private OthersHomeResult homeResult;
  /**
   * Keeps refreshContent from refilling the header on every tab switch. loadHomeProfile clears it
   * so that a profile reload fills the header again.
   */
  private boolean headerLoaded = false;
  /**
   * Pixel sizes from initViews: the header is 264dp tall and the pinned tab bar sticks 44dp from
   * the top.
   */
  int headerHeight;
  int tabBarHeight;
  private View headView;
  private LinearLayout tabLayout;
  private Handler handler = new Handler();
  /**
   * Becomes false once a recipe page comes back empty or without data, which turns load-more off
   * for that tab.
   */
  private boolean recipeHasMore = true;
  /**
   * Set after the first recipe response, so a later refreshContent does not start the first page
   * again.
   */
  private boolean recipeLoaded;
  private XListView listView;
  /**
   * Passed to listView.setRefreshTime (formatted) when the user pulls on the recipe tab.
   */
  private long recipeRefreshTime;
  /**
   * Nickname positions in pixels: its resting top in the header, the smallest top padding for the
   * floating copy, and the scroll distance after which the floating copy shows.
   */
  int nickNameTop;
  int nickNameOffset;
  int nickNameShowThreshold;
  private String userId;
  private boolean worksLoaded;
  private boolean topicLoaded;
  private View titleBar;
  int titleAlpha;
  /**
   * One third of the display width. It is used both as the step of the underline animation and to
   * centre the 80dp underline.
   */
  private int tabWidth;
  int smallMargin;
  private View scrollLine;
  View scrollLineOut;
  /**
   * Second copy of the tab row, outside the list. It is shown only once the in-list row would
   * scroll above the title bar.
   */
  private View suspendTab;
  /**
   * Pages are 1-based. onLoadMore increments the page before the request, and the error handler
   * steps it back down.
   */
  private int recipePage = 1;
  private boolean worksHasMore = true;
  private boolean topicHasMore = true;
  private int worksPage = 1;
  private int topicPage = 1;
  private long worksRefreshTime;
  private long topicRefreshTime;
  private ImageView avatarView;
  private TextView nickNameView;
  private TextView markView;
  private TextView recipeCountView;
  private PublishedWorksResult worksResult;
  private PublishedTopicResult topicResult;
  private PublishedRecipeResult recipeResult;
  /**
   * Index 0 to 2 of the underlined tab, read as the start position of the next underline
   * animation.
   */
  private int selectedTab;
  /**
   * Left margin that centres the underline within a tab.
   */
  private int tabLeftMargin;
  private TextView suspendNickName;
  private TextView headTabDetail;
  private TextView headTabShow;
  private TextView headTabQuestion;
  private TextView suspendTabDetail;
  private TextView suspendTabShow;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_others_space);
    this.userId = getIntent().getStringExtra("user_id");
    // The page cannot be built without a user id, so it closes before any view or request is set
    // up.
    if (this.userId == null)
    {
      finish();
      return;
    }
    this.context = this;
    // Starts on the recipe tab, matching the red recipe labels and selectedTab 0 set in initViews.
    this.contentType = 1;
    this.mWindowManager = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));
    initViews();
    // The loading indicator stays up until the profile and then the first recipe page arrive.
    showLoading();
    this.recipeRefreshTime = System.currentTimeMillis();
    loadHomeProfile();
  }

  /**
   * Looks up every view, sets up the buttons for the viewer's own or another user's profile,
   * measures the pixel sizes and installs the scroll listener that drives the pinned bars. It must
   * run before loadHomeProfile, because the response handlers write into these views.
   */
  private void initViews()
  {
    this.listView = ((XListView)findViewById(R.id.lv_other_space));
    // Only load-more is switched on. Pull-to-refresh stays off, so RefreshListener.onRefresh is
    // reached only if the list enables it elsewhere.
    this.listView.setPullRefreshEnable(false);
    this.listView.setPullLoadEnable(true);
    this.listView.setXListViewListener(new RefreshListener());
    this.headView = View.inflate(this.context, R.layout.other_space_head, null);
    this.listView.setEndFooterInvalid(true);
    if (this.adapter == null)
      this.adapter = new SpaceFeedAdapter(this.context, this.headView, this.imageLoader);
    this.adapter.setType(1);
    this.listView.setAdapter(this.adapter);
    this.titleBar = findViewById(R.id.title);
    // The empty listener consumes taps on the title bar so that they do not fall through to the
    // list underneath.
    this.titleBar.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    // Two stacked back buttons. The white one fades out and the overlay fades in as the header
    // scrolls, and only the white one gets this activity as its click listener.
    this.backButton = ((ImageButton)findViewById(R.id.ibtn_back));
    this.backButton.setBackgroundResource(R.drawable.cook_detail_back_white);
    this.backButtonOverlay = ((ImageButton)findViewById(R.id.ibtn_back2));
    this.backButton.setOnClickListener(this);
    this.tabLayout = ((LinearLayout)this.headView.findViewById(R.id.tab_other));
    this.avatarView = ((ImageView)this.headView.findViewById(R.id.iv_user_head));
    this.nickNameView = ((TextView)this.headView.findViewById(R.id.tv_nick_name));
    this.suspendNickName = ((TextView)findViewById(R.id.tv_nick_name_out));
    this.suspendNickName.setVisibility(View.GONE);
    this.markView = ((TextView)this.headView.findViewById(R.id.tv_mark));
    // When the viewer opens their own page, tapping the avatar opens the settings screen. On
    // anyone else's page it opens a user detail screen with the profile's name, verified flag,
    // avatar and signature, but only once the profile has loaded.
    this.avatarView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if ((UserSession.getInstance().userInfo != null) && (OthersSpaceActivity.this.userId.equals(UserSession.getInstance().userInfo.user_id)))
        {
          Intent intent = new Intent(OthersSpaceActivity.this.context, UserSettings.class);
          OthersSpaceActivity.this.startActivity(intent);
        }
        else if ((OthersSpaceActivity.this.homeResult != null) && (OthersSpaceActivity.this.homeResult.user_info != null))
        {
          Intent intent = new Intent(OthersSpaceActivity.this.context, OtherUesrActivity.class);
          intent.putExtra("user_name", OthersSpaceActivity.this.homeResult.user_info.user_name);
          intent.putExtra("if_v", OthersSpaceActivity.this.homeResult.user_info.if_v);
          intent.putExtra("avatar", OthersSpaceActivity.this.homeResult.user_info.avatar);
          intent.putExtra("signature", OthersSpaceActivity.this.homeResult.user_info.signature);
          OthersSpaceActivity.this.startActivity(intent);
        }
      }
    });
    DensityUtils.adaptTextView(this.nickNameView);
    DensityUtils.adaptTextView(this.markView);
    // With 3 px per dp, these come to 132, 792, 33, 255 and 330 pixels.
    this.tabBarHeight = DensityUtils.dp2px(this.context, 44.0F);
    this.headerHeight = DensityUtils.dp2px(this.context, 264.0F);
    this.smallMargin = DensityUtils.dp2px(this, 11.0F);
    this.nickNameTop = DensityUtils.dp2px(this, 85.0F);
    this.nickNameShowThreshold = DensityUtils.dp2px(this, 110.0F);
    // Centres the floating nickname vertically within a 44dp bar, using the nickname view's
    // measured height at this point.
    this.nickNameOffset = ((DensityUtils.dp2px(this, 44.0F) - this.nickNameView.getMeasuredHeight()) / 2);
    this.followButton = ((Button)this.headView.findViewById(R.id.btn_follow));
    this.privateMessageButton = ((Button)this.headView.findViewById(R.id.btn_private_msg));
    // On the viewer's own page, follow and message are hidden with INVISIBLE, not GONE, so the
    // header layout keeps its spacing.
    if ((UserSession.getInstance().userInfo != null) && (this.userId.equals(UserSession.getInstance().userInfo.user_id)))
    {
      this.followButton.setVisibility(View.INVISIBLE);
      this.privateMessageButton.setVisibility(View.INVISIBLE);
    }
    else
    {
      this.followButton.setVisibility(View.VISIBLE);
      this.privateMessageButton.setVisibility(View.VISIBLE);
      this.followButton.setVisibility(View.VISIBLE);
      this.privateMessageButton.setVisibility(View.VISIBLE);
      this.followButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // The follow request runs at once only when a session user exists. Otherwise a login
          // dialog offers to open the login screen.
          if (OthersSpaceActivity.this.checkLogin())
          {
            if (UserSession.getInstance().userInfo != null)
            {
              OthersSpaceActivity.this.followUser();
            }
            else
            {
              TextUtils2.showLoginDialog(OthersSpaceActivity.this, 4, new TextUtils2.LoginAction()
              {
                @Override
                public void onLogin()
                {
                  StatisticsHelper.logEvent(OthersSpaceActivity.this, "msj4_userinfo_login", "login");
                  Intent intent = new Intent(OthersSpaceActivity.this, LoginActivityV2.class);
                  // Request code 100 is matched in onActivityResult, which retries followUser once
                  // login succeeds.
                  OthersSpaceActivity.this.startActivityForResult(intent, 100);
                }
              }
              , null);
            }
          }
        }
      });
      this.privateMessageButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (OthersSpaceActivity.this.checkLogin())
          {
            // The shared dialogShowing flag keeps a second tap from stacking another login dialog
            // while one is open.
            if ((UserSession.getInstance().userInfo == null) && (!TextUtils2.dialogShowing))
            {
              TextUtils2.dialogShowing = true;
              TextUtils2.showLoginDialog(OthersSpaceActivity.this.context, 2, null, null);
            }
            else
            {
              Intent intent = new Intent(OthersSpaceActivity.this, PrivateMessageActivity.class);
              String str = "";
              if ((OthersSpaceActivity.this.homeResult != null) && (OthersSpaceActivity.this.homeResult.user_info != null))
                str = OthersSpaceActivity.this.homeResult.user_info.user_name;
              // Falls back to a fixed title when the profile has no name yet, so the message
              // screen always receives a non-empty user_name.
              if (TextUtils.isEmpty(str))
                str = "私信Ta";
              intent.putExtra("msg_type", "4");
              intent.putExtra("user_name", str);
              intent.putExtra("user_id", OthersSpaceActivity.this.userId);
              OthersSpaceActivity.this.startActivity(intent);
              StatisticsHelper.logEvent(OthersSpaceActivity.this, "OthersSpacePage1", "sixing_click");
            }
          }
        }
      });
    }
    this.followCountView = ((TextView)this.headView.findViewById(R.id.tv_guanzhu));
    // Opens the list of people this user follows. The is_follow extra set to true is what tells it
    // apart from the fans list below, which omits it.
    this.headView.findViewById(R.id.rl_guanzhu).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if ((OthersSpaceActivity.this.homeResult != null) && (OthersSpaceActivity.this.homeResult.user_info != null))
        {
          Intent intent = new Intent(OthersSpaceActivity.this.context, FollowNewActivity.class);
          intent.putExtra("title", "关注的人");
          intent.putExtra("pre_title", "返回");
          intent.putExtra("uid", OthersSpaceActivity.this.homeResult.user_info.user_id);
          intent.putExtra("is_follow", true);
          OthersSpaceActivity.this.startActivity(intent);
          StatisticsHelper.logEvent(OthersSpaceActivity.this, "OthersSpacePage1", "followlist_click");
        }
      }
    });
    this.fansCountView = ((TextView)this.headView.findViewById(R.id.tv_fensi));
    this.headView.findViewById(R.id.rl_fensi).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if ((OthersSpaceActivity.this.homeResult != null) && (OthersSpaceActivity.this.homeResult.user_info != null))
        {
          Intent intent = new Intent(OthersSpaceActivity.this.context, FollowNewActivity.class);
          intent.putExtra("title", "粉丝列表");
          intent.putExtra("pre_title", "返回");
          intent.putExtra("uid", OthersSpaceActivity.this.homeResult.user_info.user_id);
          OthersSpaceActivity.this.startActivity(intent);
          StatisticsHelper.logEvent(OthersSpaceActivity.this, "OthersSpacePage1", "fanslist_click");
        }
      }
    });
    this.recipeCountView = ((TextView)this.headView.findViewById(R.id.tv_caipu));
    this.suspendTab = findViewById(R.id.tab_Suspend);
    // The pinned bar starts with its top padding equal to the header height. The scroll listener
    // then moves it by changing this padding.
    this.suspendTab.setPadding(0, this.headerHeight, 0, 0);
    this.suspendTab.setVisibility(View.GONE);
    this.suspendTab.findViewById(R.id.rl_scroll_line).setBackgroundColor(Color.WHITE);
    this.suspendTabDetail = ((TextView)this.suspendTab.findViewById(R.id.tv_tab_detail));
    this.suspendTabDetail.setOnClickListener(this);
    this.suspendTabShow = ((TextView)this.suspendTab.findViewById(R.id.tv_tab_show));
    this.suspendTabShow.setOnClickListener(this);
    this.suspendTabQuestion = ((TextView)this.suspendTab.findViewById(R.id.tv_tab_question));
    this.suspendTabQuestion.setOnClickListener(this);
    this.suspendTab.findViewById(R.id.rl_scroll_line).setBackgroundColor(Color.WHITE);
    this.headTabDetail = ((TextView)this.tabLayout.findViewById(R.id.tv_tab_detail));
    this.headTabDetail.setOnClickListener(this);
    this.headTabShow = ((TextView)this.tabLayout.findViewById(R.id.tv_tab_show));
    this.headTabShow.setOnClickListener(this);
    this.headTabQuestion = ((TextView)this.tabLayout.findViewById(R.id.tv_tab_question));
    this.headTabQuestion.setOnClickListener(this);
    this.scrollLineOut = this.suspendTab.findViewById(R.id.scroll_line_out);
    this.scrollLine = this.tabLayout.findViewById(R.id.scroll_line);
    this.suspendTabDetail.setText("菜谱");
    this.suspendTabShow.setText("作品");
    this.suspendTabQuestion.setText("食话");
    this.headTabDetail.setText("菜谱");
    this.headTabShow.setText("作品");
    this.headTabQuestion.setText("食话");
    // For example, a 1080px display gives a tabWidth of 360. With an 80dp underline of 240px, the
    // margin is (360 - 240) / 2 = 60.
    this.tabWidth = (this.displayWidth / 3);
    int scrollLineWidth = DensityUtils.dp2px(this.context, 80.0F);
    this.tabLeftMargin = ((this.tabWidth - scrollLineWidth) / 2);
    // The same LayoutParams instance is applied to both underlines, so they share one left margin.
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.scrollLineOut.getLayoutParams();
    layoutParams.leftMargin = this.tabLeftMargin;
    this.scrollLineOut.setLayoutParams(layoutParams);
    this.scrollLine.setLayoutParams(layoutParams);
    // Marks the recipe tab as selected in both rows, consistent with contentType 1.
    this.suspendTabDetail.setTextColor(this.context.getResources().getColor(R.color.light_red));
    this.headTabDetail.setTextColor(this.context.getResources().getColor(R.color.light_red));
    this.listView.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState)
      {
      }

      // Fades the title bar, floating nick name and back buttons as the header scrolls away
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
        // The header is the list's first child, so minus its top is how far it has scrolled. Once
        // it is recycled off screen, getTop no longer tracks the offset.
        int scrolled = -OthersSpaceActivity.this.headView.getTop();
        int tabTop = OthersSpaceActivity.this.headerHeight - scrolled;
        // Clamps the pinned bar so it never rises above the title bar. For example, with
        // headerHeight 792 and scrolled 700, tabTop becomes 92 and is raised to 132.
        if (tabTop <= OthersSpaceActivity.this.tabBarHeight)
          tabTop = OthersSpaceActivity.this.tabBarHeight;
        if (OthersSpaceActivity.this.suspendTab != null)
        {
          OthersSpaceActivity.this.suspendTab.setPadding(0, tabTop, 0, 0);
          // The pinned bar shows only when clamped, so at most one of the two tab rows is visible
          // at a time.
          if (tabTop == OthersSpaceActivity.this.tabBarHeight)
            OthersSpaceActivity.this.suspendTab.setVisibility(View.VISIBLE);
          else
            OthersSpaceActivity.this.suspendTab.setVisibility(View.GONE);
        }
        // Half the current tab-bar top, minus 10px, sets how far the back buttons take to
        // cross-fade. For example, tabTop 492 gives 236.
        int fadeDistance = tabTop / 2 - 10;
        OthersSpaceActivity.this.titleAlpha = 0;
        OthersSpaceActivity.this.titleBar.setVisibility(View.VISIBLE);
        // The title bar fades in along with the scroll. For example, scrolled 300 and tabTop 492
        // give 300 / 492 * 255 = 155. Past tabTop, it is fully opaque.
        if (scrolled <= tabTop)
        {
          OthersSpaceActivity.this.titleAlpha = (int)((float)scrolled / tabTop * 255.0F);
          if (OthersSpaceActivity.this.titleAlpha >= 255)
            OthersSpaceActivity.this.titleAlpha = 255;
          else if (OthersSpaceActivity.this.titleAlpha < 0)
            OthersSpaceActivity.this.titleAlpha = 0;
        }
        else
        {
          OthersSpaceActivity.this.titleAlpha = 255;
        }
        OthersSpaceActivity.this.titleBar.getBackground().setAlpha(OthersSpaceActivity.this.titleAlpha);
        // The floating nickname follows its header copy upward, but its top padding stops at
        // nickNameOffset. For example, with nickNameTop 255 and scrolled 300, the top is -45, so
        // the offset is used.
        int nickTop = OthersSpaceActivity.this.nickNameTop - scrolled;
        int nickPadding = nickTop <= OthersSpaceActivity.this.nickNameOffset ? OthersSpaceActivity.this.nickNameOffset : nickTop;
        OthersSpaceActivity.this.suspendNickName.setPadding(0, nickPadding, 0, 0);
        // The floating nickname appears in dark text only after the header nickname has scrolled
        // past the threshold, for example beyond 330px. Before that, it is hidden.
        if (scrolled > OthersSpaceActivity.this.nickNameShowThreshold)
        {
          OthersSpaceActivity.this.suspendNickName.setVisibility(View.VISIBLE);
          OthersSpaceActivity.this.suspendNickName.setTextColor(Color.parseColor("#333333"));
        }
        else
        {
          OthersSpaceActivity.this.suspendNickName.setTextColor(Color.WHITE);
          OthersSpaceActivity.this.suspendNickName.setVisibility(View.GONE);
        }
        OthersSpaceActivity.this.backAlpha = 255;
        // Fades linearly from 255 at no scroll down to 0 at fadeDistance. Any value past that is
        // forced to 0 so the alpha never goes negative.
        OthersSpaceActivity.this.backAlpha = ((int)((1.0F - (float)scrolled / fadeDistance) * 255.0F));
        if (scrolled > fadeDistance)
          OthersSpaceActivity.this.backAlpha = 0;
        OthersSpaceActivity.this.backButton.getBackground().setAlpha(OthersSpaceActivity.this.backAlpha);
        OthersSpaceActivity.this.backOverlayAlpha = 0;
        // The overlay starts fading in once the white button has gone. For example, scrolled 300
        // and fadeDistance 236 give (64 / 236) * 255 = 69, capped at 255.
        if (scrolled > fadeDistance)
        {
          OthersSpaceActivity.this.backOverlayAlpha = ((int)((float)(scrolled - fadeDistance) / fadeDistance * 255.0F));
          if (OthersSpaceActivity.this.backOverlayAlpha > 255)
            OthersSpaceActivity.this.backOverlayAlpha = 255;
        }
        OthersSpaceActivity.this.backButtonOverlay.getBackground().setAlpha(OthersSpaceActivity.this.backOverlayAlpha);
      }
    });
  }

  /**
   * Slides the pinned bar's underline (scrollLineOut) from one tab offset to another over 400 ms.
   * The offsets are multiples of tabWidth.
   */
  private void animateScrollLine(float fromX, float toX)
  {
    ObjectAnimator animator = ObjectAnimator.ofFloat(this.scrollLineOut, "translationX", fromX, toX);
    animator.setDuration(400L);
    animator.start();
  }

  /**
   * Slides the underline in the in-list tab row (scrollLine) with the same offsets and timing, so
   * both rows stay in step.
   */
  private void animateSuspendLine(float fromX, float toX)
  {
    ObjectAnimator animator = ObjectAnimator.ofFloat(this.scrollLine, "translationX", fromX, toX);
    animator.setDuration(400L);
    animator.start();
  }

  /**
   * Requests the viewed user's profile. Success hands off to refreshContent, which also starts the
   * current tab's first load. A failure closes the page, because nothing useful can be shown
   * without the header.
   */
  private void loadHomeProfile()
  {
    // Cleared before the request so refreshContent fills the header again with the new data.
    this.headerLoaded = false;
    // Each request in this class builds the same user-agent string from the app version name and
    // the device id.
    String userAgent = "Version:meishij" + CommonUtils.getVersionName(this.context) + ";udid:" + this.deviceId;
    HashMap params = new HashMap();
    params.put("format", "json");
    params.put("uid", this.userId);
    HashMap headers = new HashMap();
    try
    {
      if (UserSession.getInstance().userInfo != null)
        headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    UILApplication.dataManager.request("http://api.recipes.example/v5/user_profile.php", OthersHomeResult.class, userAgent, headers, params, new ContextResponseListener(this, "")
    {
      @Override
      public void onBaseResponse(Object response)
      {
        OthersSpaceActivity.this.homeResult = ((OthersHomeResult)response);
        // With a null response, the header and tabs keep what they had, but the refresh spinner
        // still stops and the refresh time is still updated.
        if (OthersSpaceActivity.this.homeResult != null)
          OthersSpaceActivity.this.refreshContent();
        OthersSpaceActivity.this.listView.finishRefresh();
        // Only the active tab's refresh time is updated, because each tab shows its own time when
        // pulled.
        if (OthersSpaceActivity.this.contentType == 1)
          OthersSpaceActivity.this.recipeRefreshTime = System.currentTimeMillis();
        else if (OthersSpaceActivity.this.contentType == 2)
          OthersSpaceActivity.this.worksRefreshTime = System.currentTimeMillis();
        else if (OthersSpaceActivity.this.contentType == 3)
          OthersSpaceActivity.this.topicRefreshTime = System.currentTimeMillis();
      }
    }
    , new Response.ErrorListener()
    {
      @Override
      public void onErrorResponse(VolleyError error)
      {
        // Dismisses the loader, shows a retry-later toast and finishes the activity.
        OthersSpaceActivity.this.closeLoading();
        Toast.makeText(OthersSpaceActivity.this.context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
        OthersSpaceActivity.this.finish();
      }
    });
  }

  /**
   * Called after the profile arrives and on every tab click. It fills the header once, then shows
   * the selected tab's cached list, or starts its first load if it has none. The load-more flag
   * follows that tab's has-more state.
   */
  private void refreshContent()
  {
    if (!this.headerLoaded)
    {
      // Name, signature and the floating nickname are set only when a name exists. The follow
      // label, counts and avatar below come from user_info in any case.
      if ((this.homeResult.user_info != null) && (this.homeResult.user_info.user_name != null))
      {
        this.nickNameView.setText(this.homeResult.user_info.user_name);
        this.suspendNickName.setText(this.homeResult.user_info.user_name);
        this.markView.setText(this.homeResult.user_info.signature);
      }
      // The server flags an existing follow with the string "1". Any other value shows the plain
      // follow label.
      if ("1".equals(this.homeResult.user_info.is_follow))
        this.followButton.setText("已关注");
      else
        this.followButton.setText("关注");
      showFollowCounts(this.homeResult.user_info.follow, this.homeResult.user_info.fensi, this.homeResult.user_info.recipe_num);
      this.imageLoader.displayImage(this.homeResult.user_info.avatar, this.avatarView);
      BitmapUtils.setUserVerifiedFlag(this.avatarView, this.homeResult.user_info.if_v);
      this.headerLoaded = true;
    }
    // A tab with cached data swaps the adapter's list back in without a request, which keeps each
    // tab's scrolled pages across switches.
    if (this.contentType == 1)
    {
      if ((this.recipeResult != null) && (this.recipeResult.data != null))
      {
        this.adapter.setRecipes(this.recipeResult.data);
        if (!this.recipeHasMore)
        {
          this.listView.setPullLoadEnable(false);
          this.adapter.showEmptyView();
        }
        else
        {
          this.listView.setPullLoadEnable(true);
        }
      }
      else
      {
        // The first recipe load starts only if no recipe response has come yet. The empty view and
        // disabled load-more stay until loadRecipes replaces them.
        if (!this.recipeLoaded)
        {
          showLoading();
          loadRecipes();
        }
        this.adapter.showEmptyView();
        this.listView.setPullLoadEnable(false);
      }
    }
    else if (this.contentType == 2)
    {
      if ((this.worksResult != null) && (this.worksResult.data != null))
      {
        this.adapter.setWorks(this.worksResult.data);
        if (!this.worksHasMore)
        {
          this.listView.setPullLoadEnable(false);
          this.adapter.showEmptyView();
        }
        else
        {
          this.listView.setPullLoadEnable(true);
        }
      }
      else if (!this.worksLoaded)
      {
        showLoading();
        loadWorks();
      }
    }
    else if (this.contentType == 3)
    {
      if ((this.topicResult != null) && (this.topicResult.data != null))
      {
        this.adapter.setTopics(this.topicResult.data);
        if (!this.topicHasMore)
        {
          this.listView.setPullLoadEnable(false);
          this.adapter.showEmptyView();
        }
        else
        {
          this.listView.setPullLoadEnable(true);
        }
      }
      else if (!this.topicLoaded)
      {
        showLoading();
        loadTopics();
      }
    }
  }

  /**
   * Builds three labels, each made of a red count, a space and a grey word. For example, a follow
   * count of 12 gives "12 关注", with red over characters 0 to 2 and grey from 3 to the end, so the
   * space itself carries no colour.
   */
  private void showFollowCounts(int followCount, int fansCount, int recipeCount)
  {
    String followText = String.valueOf(followCount);
    String fansText = String.valueOf(fansCount);
    String recipeText = String.valueOf(recipeCount);
    int countColor = Color.parseColor("#ff4c39");
    int labelColor = Color.parseColor("#999999");
    ForegroundColorSpan countSpan = new ForegroundColorSpan(countColor);
    ForegroundColorSpan labelSpan = new ForegroundColorSpan(labelColor);
    String text = followText + " 关注";
    SpannableStringBuilder builder = new SpannableStringBuilder(text);
    builder.setSpan(countSpan, 0, followText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.setSpan(labelSpan, followText.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    this.followCountView.setText(builder);
    text = fansText + " 粉丝";
    builder = new SpannableStringBuilder(text);
    builder.setSpan(countSpan, 0, fansText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.setSpan(labelSpan, fansText.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    this.fansCountView.setText(builder);
    text = recipeText + " 菜谱";
    builder = new SpannableStringBuilder(text);
    builder.setSpan(countSpan, 0, recipeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.setSpan(labelSpan, recipeText.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    this.recipeCountView.setText(builder);
  }

  /**
   * Fetches recipe page recipePage for the viewed user. Results are appended to recipeResult, and
   * showRecipeTotals updates the tab labels and the adapter.
   */
  private void loadRecipes()
  {
    String userAgent = "Version:meishij" + CommonUtils.getVersionName(this.context) + ";udid:" + this.deviceId;
    HashMap params = new HashMap();
    params.put("page", String.valueOf(this.recipePage));
    params.put("format", "json");
    params.put("uid", this.userId);
    HashMap headers = new HashMap();
    try
    {
      if (UserSession.getInstance().userInfo != null)
        headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    UILApplication.dataManager.request("http://api.recipes.example/v5/my_recipe.php", PublishedRecipeResult.class, userAgent, headers, params, new ContextResponseListener(this, "")
    {
      @Override
      public void onBaseResponse(Object response)
      {
        PublishedRecipeResult result = (PublishedRecipeResult)response;
        if (result != null)
        {
          // The first successful page creates the cache and copies the three totals. Later pages
          // only add their data and leave the stored totals as they were.
          if (OthersSpaceActivity.this.recipeResult == null)
          {
            OthersSpaceActivity.this.recipeResult = new PublishedRecipeResult();
            OthersSpaceActivity.this.recipeResult.data = new ArrayList();
            if (result.recipe_total != null)
              OthersSpaceActivity.this.recipeResult.recipe_total = new String(result.recipe_total);
            if (result.cook_total != null)
              OthersSpaceActivity.this.recipeResult.cook_total = new String(result.cook_total);
            if (result.topic_total != null)
              OthersSpaceActivity.this.recipeResult.topic_total = new String(result.topic_total);
          }
          if (result.data != null)
            OthersSpaceActivity.this.recipeResult.data.addAll(result.data);
          // Totals and the adapter are updated from this page alone, while recipeResult keeps
          // every page for tab switches.
          OthersSpaceActivity.this.showRecipeTotals(result);
        }
        OthersSpaceActivity.this.closeLoading();
        OthersSpaceActivity.this.listView.finishLoadMore();
        OthersSpaceActivity.this.recipeRefreshTime = System.currentTimeMillis();
        // Marks the recipe tab as loaded even when the response was null, so refreshContent will
        // not start the first page again.
        OthersSpaceActivity.this.recipeLoaded = true;
      }
    }
    , new Response.ErrorListener()
    {
      @Override
      public void onErrorResponse(VolleyError error)
      {
        OthersSpaceActivity.this.closeLoading();
        OthersSpaceActivity.this.listView.finishLoadMore();
        // Rolls back the page that onLoadMore advanced, so the next load-more asks for the same
        // page. For example, a failed page 3 sets recipePage back to 2, and the next attempt
        // becomes 3 again. Page 1 is never lowered.
        if (OthersSpaceActivity.this.recipePage > 1) {
          OthersSpaceActivity.this.recipePage -= 1;
        }
        OthersSpaceActivity.this.recipeRefreshTime = System.currentTimeMillis();
        Toast.makeText(OthersSpaceActivity.this.context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Shows each non-null total on both tab rows, for example "菜谱 (12)". Then it appends the page to
   * the adapter, or concludes that no more recipes exist.
   */
  private void showRecipeTotals(PublishedRecipeResult result)
  {
    if (result.recipe_total != null)
    {
      this.suspendTabDetail.setText("菜谱 (" + result.recipe_total + ")");
      this.headTabDetail.setText("菜谱 (" + result.recipe_total + ")");
    }
    if (result.cook_total != null)
    {
      this.suspendTabShow.setText("作品 (" + result.cook_total + ")");
      this.headTabShow.setText("作品 (" + result.cook_total + ")");
    }
    if (result.topic_total != null)
    {
      this.suspendTabQuestion.setText("食话 (" + result.topic_total + ")");
      this.headTabQuestion.setText("食话 (" + result.topic_total + ")");
    }
    // A page with no items means the list has ended. Only a non-empty page is added to the
    // adapter.
    if (result.data != null)
    {
      if (result.data.size() > 0)
        this.adapter.addRecipes(result.data);
      else
        this.recipeHasMore = false;
    }
    else
    {
      this.recipeHasMore = false;
      this.adapter.showEmptyView();
      this.listView.setPullLoadEnable(false);
    }
    // When the list has ended after page 1, a toast says there is no more. On page 1 itself, the
    // empty view is shown instead.
    if (!this.recipeHasMore)
    {
      this.listView.setPullLoadEnable(false);
      if (this.recipePage > 1)
        Toast.makeText(this.context, "没有更多了!", Toast.LENGTH_SHORT).show();
      else
        this.adapter.showEmptyView();
    }
    else
    {
      this.listView.setPullLoadEnable(true);
    }
  }

  /**
   * Same steps as showRecipeTotals, applied to works. Missing data here leaves worksHasMore as it
   * was.
   */
  private void showWorksTotals(PublishedWorksResult result)
  {
    if (result.recipe_total != null)
    {
      this.suspendTabDetail.setText("菜谱 (" + result.recipe_total + ")");
      this.headTabDetail.setText("菜谱 (" + result.recipe_total + ")");
    }
    if (result.cook_total != null)
    {
      this.suspendTabShow.setText("作品 (" + result.cook_total + ")");
      this.headTabShow.setText("作品 (" + result.cook_total + ")");
    }
    if (result.topic_total != null)
    {
      this.suspendTabQuestion.setText("食话 (" + result.topic_total + ")");
      this.headTabQuestion.setText("食话 (" + result.topic_total + ")");
    }
    if (result.data != null)
    {
      if (result.data.size() > 0)
        this.adapter.addWorks(result.data);
      else
        this.worksHasMore = false;
    }
    if (!this.worksHasMore)
    {
      this.listView.setPullLoadEnable(false);
      if (this.worksPage > 1)
        Toast.makeText(this.context, "没有更多了!", Toast.LENGTH_SHORT).show();
      else
        this.adapter.showEmptyView();
    }
    else
    {
      this.listView.setPullLoadEnable(true);
    }
  }

  /**
   * Same steps as showWorksTotals, applied to topics. Missing data leaves topicHasMore as it was.
   */
  private void showTopicTotals(PublishedTopicResult result)
  {
    if (result.recipe_total != null)
    {
      this.suspendTabDetail.setText("菜谱 (" + result.recipe_total + ")");
      this.headTabDetail.setText("菜谱 (" + result.recipe_total + ")");
    }
    if (result.cook_total != null)
    {
      this.suspendTabShow.setText("作品 (" + result.cook_total + ")");
      this.headTabShow.setText("作品 (" + result.cook_total + ")");
    }
    if (result.topic_total != null)
    {
      this.suspendTabQuestion.setText("食话 (" + result.topic_total + ")");
      this.headTabQuestion.setText("食话 (" + result.topic_total + ")");
    }
    if (result.data != null)
    {
      if (result.data.size() > 0)
        this.adapter.addTopics(result.data);
      else
        this.topicHasMore = false;
    }
    if (!this.topicHasMore)
    {
      this.listView.setPullLoadEnable(false);
      if (this.topicPage > 1)
        Toast.makeText(this.context, "没有更多了!", Toast.LENGTH_SHORT).show();
      else
        this.adapter.showEmptyView();
    }
    else
    {
      this.listView.setPullLoadEnable(true);
    }
  }

  /**
   * Fetches works page worksPage, appends it to worksResult and passes the page to
   * showWorksTotals. It follows the same cache, totals and page-rollback rules as loadRecipes.
   */
  private void loadWorks()
  {
    String userAgent = "Version:meishij" + CommonUtils.getVersionName(this.context) + ";udid:" + this.deviceId;
    HashMap params = new HashMap();
    params.put("page", String.valueOf(this.worksPage));
    params.put("format", "json");
    params.put("uid", this.userId);
    HashMap headers = new HashMap();
    try
    {
      if (UserSession.getInstance().userInfo != null)
        headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    UILApplication.dataManager.request("http://api.recipes.example/v5/my_cook.php", PublishedWorksResult.class, userAgent, headers, params, new ContextResponseListener(this, "")
    {
      @Override
      public void onBaseResponse(Object response)
      {
        PublishedWorksResult result = (PublishedWorksResult)response;
        if (result != null)
        {
          // On the first response, the cache is created with its totals and the page's items.
          // Later responses only append items.
          if (OthersSpaceActivity.this.worksResult == null)
          {
            OthersSpaceActivity.this.worksResult = new PublishedWorksResult();
            OthersSpaceActivity.this.worksResult.data = new ArrayList();
            if (result.recipe_total != null)
              OthersSpaceActivity.this.worksResult.recipe_total = new String(result.recipe_total);
            if (result.cook_total != null)
              OthersSpaceActivity.this.worksResult.cook_total = new String(result.cook_total);
            if (result.topic_total != null)
              OthersSpaceActivity.this.worksResult.topic_total = new String(result.topic_total);
            if (result.data != null)
              OthersSpaceActivity.this.worksResult.data.addAll(result.data);
          }
          else
          {
            if (result.data != null)
              OthersSpaceActivity.this.worksResult.data.addAll(result.data);
          }
          OthersSpaceActivity.this.showWorksTotals(result);
        }
        OthersSpaceActivity.this.closeLoading();
        OthersSpaceActivity.this.listView.finishLoadMore();
        OthersSpaceActivity.this.worksRefreshTime = System.currentTimeMillis();
        // Set even when the response body was null, so refreshContent stops retrying the first
        // works page.
        OthersSpaceActivity.this.worksLoaded = true;
      }
    }
    , new Response.ErrorListener()
    {
      @Override
      public void onErrorResponse(VolleyError error)
      {
        OthersSpaceActivity.this.closeLoading();
        OthersSpaceActivity.this.listView.finishLoadMore();
        // Steps back the page that load-more advanced, so the failed page is requested again next
        // time.
        if (OthersSpaceActivity.this.worksPage > 1) {
          OthersSpaceActivity.this.worksPage -= 1;
        }
        OthersSpaceActivity.this.worksRefreshTime = System.currentTimeMillis();
        Toast.makeText(OthersSpaceActivity.this.context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Fetches topics page topicPage, caches it in topicResult and passes it to showTopicTotals. It
   * follows the same rules as loadWorks.
   */
  private void loadTopics()
  {
    String userAgent = "Version:meishij" + CommonUtils.getVersionName(this.context) + ";udid:" + this.deviceId;
    HashMap params = new HashMap();
    params.put("page", String.valueOf(this.topicPage));
    params.put("format", "json");
    params.put("uid", this.userId);
    HashMap headers = new HashMap();
    try
    {
      if (UserSession.getInstance().userInfo != null)
        headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    UILApplication.dataManager.request("http://api.recipes.example/v5/my_topic.php", PublishedTopicResult.class, userAgent, headers, params, new ContextResponseListener(this, "")
    {
      @Override
      public void onBaseResponse(Object response)
      {
        PublishedTopicResult result = (PublishedTopicResult)response;
        if (result != null)
        {
          if (OthersSpaceActivity.this.topicResult == null)
          {
            OthersSpaceActivity.this.topicResult = new PublishedTopicResult();
            OthersSpaceActivity.this.topicResult.data = new ArrayList();
            if (result.recipe_total != null)
              OthersSpaceActivity.this.topicResult.recipe_total = new String(result.recipe_total);
            if (result.cook_total != null)
              OthersSpaceActivity.this.topicResult.cook_total = new String(result.cook_total);
            if (result.topic_total != null)
              OthersSpaceActivity.this.topicResult.topic_total = new String(result.topic_total);
            if (result.data != null)
              OthersSpaceActivity.this.topicResult.data.addAll(result.data);
          }
          else
          {
            if (result.data != null)
              OthersSpaceActivity.this.topicResult.data.addAll(result.data);
          }
          OthersSpaceActivity.this.showTopicTotals(result);
        }
        OthersSpaceActivity.this.closeLoading();
        OthersSpaceActivity.this.listView.finishLoadMore();
        OthersSpaceActivity.this.topicRefreshTime = System.currentTimeMillis();
        // Set even when the response body was null, so refreshContent stops retrying the first
        // topics page.
        OthersSpaceActivity.this.topicLoaded = true;
      }
    }
    , new Response.ErrorListener()
    {
      @Override
      public void onErrorResponse(VolleyError error)
      {
        OthersSpaceActivity.this.closeLoading();
        OthersSpaceActivity.this.listView.finishLoadMore();
        // Steps back the page that load-more advanced, keeping topicPage at least 1.
        if (OthersSpaceActivity.this.topicPage > 1) {
          OthersSpaceActivity.this.topicPage -= 1;
        }
        OthersSpaceActivity.this.topicRefreshTime = System.currentTimeMillis();
        Toast.makeText(OthersSpaceActivity.this.context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Hands out the oldest pooled view if any is pooled, and otherwise inflates a fresh recipe item
   * layout.
   */
  public View obtainItemView()
  {
    if (recycledViews.size() > 0)
      return recycledViews.remove(0);
    return View.inflate(this.context, R.layout.item_pager_home_recipe, null);
  }

  @Override
  protected void onDestroy()
  {
    // Records the page view under the same page name that onResume uses for its events.
    StatisticsHelper.recordPageView("OthersSpacePage1");
    super.onDestroy();
  }

  @Override
  protected void onResume()
  {
    StatisticsHelper.recordEvent("OthersSpacePage1");
    StatisticsHelper.logEvent(this, "OthersSpacePage1", "page_show");
    super.onResume();
  }

  @Override
  public void onClick(View v)
  {
    // Both tab rows share the ids tv_tab_detail, tv_tab_show and tv_tab_question, so a click on
    // either row's label lands in the same case.
    switch (v.getId())
    {
    case R.id.tv_tab_detail:
      StatisticsHelper.logEvent(this, "OthersSpacePage1", "tab_recipe_click");
      this.contentType = 1;
      this.adapter.setType(this.contentType);
      refreshContent();
      this.suspendTabDetail.setTextColor(this.context.getResources().getColor(R.color.light_red));
      this.suspendTabShow.setTextColor(Color.BLACK);
      this.suspendTabQuestion.setTextColor(Color.BLACK);
      // The animation starts from the old selectedTab offset, so selectedTab must be updated only
      // after both animations begin. For example, going from tab 2 to recipes animates from 720 to
      // 0 when tabWidth is 360.
      animateScrollLine(this.selectedTab * this.tabWidth, 0.0F);
      this.headTabDetail.setTextColor(this.context.getResources().getColor(R.color.light_red));
      this.headTabShow.setTextColor(Color.BLACK);
      this.headTabQuestion.setTextColor(Color.BLACK);
      animateSuspendLine(this.selectedTab * this.tabWidth, 0.0F);
      this.selectedTab = 0;
      return;
    case R.id.tv_tab_show:
      StatisticsHelper.logEvent(this, "OthersSpacePage1", "tab_works_click");
      this.contentType = 2;
      this.adapter.setType(this.contentType);
      // refreshContent runs before the colours change, and it may start the works request and show
      // the loader.
      refreshContent();
      this.suspendTabShow.setTextColor(this.context.getResources().getColor(R.color.light_red));
      this.suspendTabDetail.setTextColor(Color.BLACK);
      this.suspendTabQuestion.setTextColor(Color.BLACK);
      animateScrollLine(this.selectedTab * this.tabWidth, this.tabWidth);
      this.headTabShow.setTextColor(this.context.getResources().getColor(R.color.light_red));
      this.headTabDetail.setTextColor(Color.BLACK);
      this.headTabQuestion.setTextColor(Color.BLACK);
      animateSuspendLine(this.selectedTab * this.tabWidth, this.tabWidth);
      this.selectedTab = 1;
      return;
    case R.id.tv_tab_question:
      StatisticsHelper.logEvent(this, "OthersSpacePage1", "tab_topic_click");
      this.contentType = 3;
      this.adapter.setType(this.contentType);
      refreshContent();
      this.suspendTabQuestion.setTextColor(this.context.getResources().getColor(R.color.light_red));
      this.suspendTabShow.setTextColor(Color.BLACK);
      this.suspendTabDetail.setTextColor(Color.BLACK);
      // The topics tab sits two tab widths from the left edge.
      animateScrollLine(this.selectedTab * this.tabWidth, this.tabWidth * 2);
      this.headTabQuestion.setTextColor(this.context.getResources().getColor(R.color.light_red));
      this.headTabShow.setTextColor(Color.BLACK);
      this.headTabDetail.setTextColor(Color.BLACK);
      animateSuspendLine(this.selectedTab * this.tabWidth, this.tabWidth * 2);
      this.selectedTab = 2;
      return;
    // Only the white back button is wired to this listener.
    case R.id.ibtn_back:
      onBackPressed();
      return;
    default:
      return;
    }
  }

  /**
   * Code 100 comes back from the login screen opened by the follow button. The follow is sent only
   * if a session user now exists.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if ((requestCode == 100) && (UserSession.getInstance().userInfo != null))
      followUser();
  }

  /**
   * Sends a follow request for the viewed user. The reply's code decides the follow button's
   * label: 0 unfollowed, 1 followed, 2 mutual, and -2 a failed operation.
   */
  private void followUser()
  {
    showLoading();
    // The button stays disabled until the request succeeds or fails, so repeated taps cannot send
    // overlapping requests.
    this.followButton.setEnabled(false);
    String userAgent = "Version:meishij" + CommonUtils.getVersionName(this.context) + ";udid:" + this.deviceId;
    HashMap params = new HashMap();
    params.put("format", "json");
    if (this.userId != null)
      params.put("uid", this.userId);
    HashMap headers = new HashMap();
    try
    {
      if (UserSession.getInstance().userInfo != null)
        headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    UILApplication.dataManager.request("http://api.recipes.example/v2/add_follow.php", FollowResult.class, userAgent, headers, params, new ContextResponseListener(this, "")
    {
      @Override
      public void onBaseResponse(Object response)
      {
        OthersSpaceActivity.this.followButton.setEnabled(true);
        FollowResult result = (FollowResult)response;
        if (result != null)
        {
          String str = result.msg;
          // Codes 1 and 2 both show the followed label, and code 0 restores the plain label. Code
          // -2 and unknown codes leave the label unchanged, and a fallback message is chosen only
          // when the server sent none.
          switch (result.code)
          {
          case -2:
            if (TextUtils.isEmpty(str))
              str = "操作失败";
            break;
          case 0:
            OthersSpaceActivity.this.followButton.setText("关注");
            if (TextUtils.isEmpty(str))
            {
              str = "取消关注成功";
              StatisticsHelper.logEvent(OthersSpaceActivity.this, "OthersSpacePage1", "cancel_follow_click");
            }
            break;
          case 1:
            OthersSpaceActivity.this.followButton.setText("已关注");
            if (TextUtils.isEmpty(str))
            {
              str = "关注成功";
              StatisticsHelper.logEvent(OthersSpaceActivity.this, "OthersSpacePage1", "follow_click");
            }
            break;
          case 2:
            OthersSpaceActivity.this.followButton.setText("已关注");
            if (TextUtils.isEmpty(str))
              str = "互相关注";
            break;
          default:
            break;
          }
          TextUtils.isEmpty(str);
        }
        else
        {
          // A null body counts as a failure: it shows the same retry-later toast that the error
          // listener uses.
          Toast.makeText(OthersSpaceActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
        }
        OthersSpaceActivity.this.closeLoading();
      }
    }
    , new Response.ErrorListener()
    {
      @Override
      public void onErrorResponse(VolleyError error)
      {
        // Re-enables the button, shows the retry-later toast and dismisses the loader, leaving the
        // label as it was.
        OthersSpaceActivity.this.followButton.setEnabled(true);
        Toast.makeText(OthersSpaceActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
        OthersSpaceActivity.this.closeLoading();
      }
    });
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Connects the list's pull-to-refresh and load-more gestures to the tab that is currently
   * active.
   */
  private class RefreshListener
    implements XListView.OnXListViewListener
  {
    private RefreshListener()
    {
    }

    /**
     * Resets the active tab to page 1, shows when that tab last refreshed, and reloads the
     * profile. The profile's response then runs refreshContent for that tab.
     */
    @Override
    public void onRefresh()
    {
      // Turns load-more back on, since a refresh may bring back pages that an earlier empty result
      // had ended.
      OthersSpaceActivity.this.listView.setPullLoadEnable(true);
      if (OthersSpaceActivity.this.contentType == 1)
      {
        OthersSpaceActivity.this.recipePage = 1;
        OthersSpaceActivity.this.listView.setRefreshTime(CommonUtils.formatRecentTime(OthersSpaceActivity.this.recipeRefreshTime));
      }
      else if (OthersSpaceActivity.this.contentType == 2)
      {
        OthersSpaceActivity.this.worksPage = 1;
        OthersSpaceActivity.this.listView.setRefreshTime(CommonUtils.formatRecentTime(OthersSpaceActivity.this.worksRefreshTime));
      }
      else if (OthersSpaceActivity.this.contentType == 3)
      {
        OthersSpaceActivity.this.topicPage = 1;
        OthersSpaceActivity.this.listView.setRefreshTime(CommonUtils.formatRecentTime(OthersSpaceActivity.this.topicRefreshTime));
      }
      OthersSpaceActivity.this.loadHomeProfile();
      StatisticsHelper.logEvent(OthersSpaceActivity.this, "OthersSpacePage1", "pullrefresh");
    }

    /**
     * Advances the active tab's page and fetches it. If that fetch fails, its error handler steps
     * the page back, so the page number only truly moves on success.
     */
    @Override
    public void onLoadMore()
    {
      if (OthersSpaceActivity.this.contentType == 1)
      {
        OthersSpaceActivity.this.recipePage += 1;
        OthersSpaceActivity.this.listView.setRefreshTime(CommonUtils.formatRecentTime(OthersSpaceActivity.this.recipeRefreshTime));
        OthersSpaceActivity.this.loadRecipes();
        StatisticsHelper.logEvent(OthersSpaceActivity.this, "OthersSpacePage1", "recipe_loadmore");
      }
      else if (OthersSpaceActivity.this.contentType == 2)
      {
        OthersSpaceActivity.this.worksPage += 1;
        OthersSpaceActivity.this.listView.setRefreshTime(CommonUtils.formatRecentTime(OthersSpaceActivity.this.worksRefreshTime));
        OthersSpaceActivity.this.loadWorks();
        StatisticsHelper.logEvent(OthersSpaceActivity.this, "OthersSpacePage1", "works_loadmore");
      }
      else if (OthersSpaceActivity.this.contentType == 3)
      {
        OthersSpaceActivity.this.topicPage += 1;
        OthersSpaceActivity.this.listView.setRefreshTime(CommonUtils.formatRecentTime(OthersSpaceActivity.this.topicRefreshTime));
        OthersSpaceActivity.this.loadTopics();
        StatisticsHelper.logEvent(OthersSpaceActivity.this, "OthersSpacePage1", "topic_loadmore");
      }
    }
  }
}
