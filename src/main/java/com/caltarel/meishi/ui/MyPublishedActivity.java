/*
 * Shows the signed-in user's own published recipes, works and topics, plus the comments they
 * wrote, as four top tabs, with three sub-tabs inside the comments tab. Each list loads lazily the
 * first time its tab is shown. Later pages come from pull-to-load: the published lists use a
 * 1-based page number, and the comment lists use an id0/id1/id2 cursor taken from the last comment
 * received. Published items are regrouped into date sections by inserting header rows wherever
 * create_time changes, and a per-list "last time" field carries that grouping across pages.
 * Recipes can also be deleted, or reopened for editing after a failed review, and a broadcast
 * reloads the recipe tab from page 1.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fortysevendeg.android.swipelistview.listview.SwipeListView;
import com.fortysevendeg.android.swipelistview.listview.b_2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.MyCommentAdapter;
import com.caltarel.meishi.adapter.MyDishCommentAdapter;
import com.caltarel.meishi.adapter.MyTopicCommentAdapter;
import com.caltarel.meishi.adapter.PublishedWorksAdapter;
import com.caltarel.meishi.adapter.RecipeListAdapter;
import com.caltarel.meishi.adapter.TopicAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.mode.DishOption;
import com.caltarel.meishi.mode.DishStepInfo;
import com.caltarel.meishi.mode.MyCommentListInfo;
import com.caltarel.meishi.mode.RecipeData;
import com.caltarel.meishi.mode.SendImageInfo;
import com.caltarel.meishi.mode.TopicData;
import com.caltarel.meishi.mode.WorksData;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.EditDishResult;
import com.caltarel.meishi.netresponse.MyCommentListResult;
import com.caltarel.meishi.netresponse.MyTopicCommentResult;
import com.caltarel.meishi.netresponse.MyWorksCommentResult;
import com.caltarel.meishi.netresponse.PublishedRecipeResult;
import com.caltarel.meishi.netresponse.PublishedTopicResult;
import com.caltarel.meishi.netresponse.PublishedWorksResult;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.view.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Uses displayWidth, deviceId, imageLoader and the showLoading, closeLoading and isNetWork helpers
 * without declaring them here, so they come from BaseActivity. It also registers itself as the
 * click listener for the four top tabs.
 */
public class MyPublishedActivity extends BaseActivity
        implements View.OnClickListener {

    private LinearLayout backButton;

    private TextView titleText;
    private TextView preTitleText;

    private LinearLayout tabLayout;
    private LinearLayout topTabLayout;

    private View scrollLine;
    /**
     * create_time of the last recipe placed by any grouping pass. Append passes compare the first
     * new item against it, so a page that starts on the same date as the previous page's end adds
     * no duplicate header row.
     */
    String lastRecipeTime;

    String lastWorksTime;

    String lastTopicTime;

    /**
     * Created once on first use and reused afterwards. Only the message and selectedRecipe change
     * between shows.
     */
    AlertDialog.Builder failedDialog;
    private TextView rightTitleText;
    /**
     * Width of one top tab in pixels, displayWidth divided by the number of children in
     * topTabLayout. Tab index times this width gives the x offset of the underline, for example
     * 270 px per tab for a width of 1080 and four tabs.
     */
    protected int currentTabWidth;

    /**
     * True while the works list is in delete mode. The title-bar button flips it, and it also
     * turns pull-to-refresh on the works list off and back on.
     */
    private boolean editMode;
    /**
     * Read from the "to_works" intent extra. When true, the works tab is selected during setup
     * instead of the recipe tab.
     */
    private boolean openWorksTab;

    private TextView recipeTabText;
    private TextView worksTabText;
    private TextView topicTabText;
    private TextView commentTabText;

    private XListView recipeListView;
    private XListView worksListView;
    private XListView topicListView;

    private LinearLayout emptyView;
    private LinearLayout commentsTabLayout;
    private LinearLayout commentsTopTabLayout;

    private TextView commentRecipeTab;
    private TextView commentWorksTab;
    private TextView commentTopicTab;
    private View commentsScrollLine;

    /**
     * Index of the visible top tab: 0 recipes, 1 works, 2 topics, 3 comments. Responses that
     * arrive for a tab that is not current leave emptyView alone, so a late reply cannot show or
     * hide it over another tab.
     */
    private int currentTab;

    /**
     * Page requested by loadRecipes. A value of 1 means a full rebuild with a new adapter;
     * anything higher appends to the existing adapter. It is reset to 1 on refresh and incremented
     * before each load-more.
     */
    private int recipePage = 1;

    /**
     * Set in showRecipeList. The recipe tab only triggers a network load while this is false;
     * afterwards switching back just re-evaluates the empty view. worksLoaded and topicLoaded play
     * the same role for their tabs.
     */
    private boolean recipeLoaded;

    private int worksPage = 1;

    private boolean worksLoaded;

    private PublishedRecipeResult publishedRecipes;
    private int topicPage = 1;

    private boolean topicLoaded;
    private RecipeListAdapter recipeAdapter;

    private PublishedWorksAdapter worksAdapter;
    private TopicAdapter topicAdapter;
    private PublishedWorksResult publishedWorks;
    private PublishedTopicResult topicResult;

    private MyPublishedActivity activity;
    private long recipeRefreshTime;
    private long worksRefreshTime;
    private long topicRefreshTime;
    private RelativeLayout commentsLayout;

    /**
     * While false, the recipe comment listener's c(int) returns 0 instead of -1. It is cleared in
     * a(int, boolean) and set again in b(int, boolean). The works and topic flags below work the
     * same way.
     */
    private boolean recipeSwipeEnabled = true;

    private boolean worksSwipeEnabled = true;

    private boolean topicSwipeEnabled = true;

    /**
     * Set on the first successful recipe-comment response, even an empty one. After that, choosing
     * the sub-tab only toggles noContentView and does not request again.
     */
    private boolean recipeCommentsLoaded;

    private boolean worksCommentsLoaded;

    private boolean topicCommentsLoaded;

    /**
     * Position recorded by the recipe comment listener's a(int, boolean); -1 means nothing is
     * recorded. While a position is recorded, the next a(int) hands it to e and resets it instead
     * of opening a detail screen.
     */
    private int recipeSwipePosition = -1;

    private int worksSwipePosition = -1;

    private int topicSwipePosition = -1;

    /**
     * Width of one comment sub-tab, displayWidth divided by the three children of
     * commentsTopTabLayout, for example 360 px on a 1080 px display.
     */
    protected int commentTabWidth;
    /**
     * Found by the same id as emptyView, so the comment tabs and the published tabs show and hide
     * one shared "no content" view.
     */
    View noContentView;
    SwipeListView recipeCommentList;
    SwipeListView worksCommentList;
    SwipeListView topicCommentList;
    MyCommentAdapter recipeCommentAdapter;
    MyDishCommentAdapter worksCommentAdapter;
    MyTopicCommentAdapter topicCommentAdapter;

    View recipeHeader;
    View worksHeader;
    View topicHeader;

    /**
     * True from the start of loadRecipeComments until its success or error callback.
     * loadMoreRecipeComments checks it so a second load-more cannot start a request while one is
     * in flight.
     */
    boolean recipeCommentLoading;

    boolean worksCommentLoading;

    boolean topicCommentLoading;

    MyCommentListResult recipeCommentResult;

    MyWorksCommentResult worksCommentResult;
    MyTopicCommentResult topicCommentResult;

    /**
     * Cursor parts sent as id0/id1/id2 with each recipe-comment request. All start as "0" for the
     * first page. After each response they take the ids of the last returned comment, and a null
     * id keeps the previous value.
     */
    String recipeLastId0 = "0";
    String recipeLastId1 = "0";
    String recipeLastId2 = "0";

    String worksLastId0 = "0";
    String worksLastId1 = "0";
    String worksLastId2 = "0";

    String topicLastId0 = "0";
    String topicLastId1 = "0";
    String topicLastId2 = "0";

    /**
     * Copied from the response's more field, which means more only when it equals "1". While
     * false, the list's load-more toast is shown instead of sending another request.
     */
    boolean recipeCommentsHasMore = true;

    boolean worksCommentsHasMore = true;

    boolean topicCommentsHasMore = true;

    /**
     * Every works item received, with no header rows, in server order. Page 1 clears it and each
     * response appends its data. removeWork regroups from this list after a delete, so it must
     * match what the works adapter shows.
     */
    ArrayList<WorksData> worksList = new ArrayList<WorksData>();
    /**
     * Visible comment sub-tab, 0 recipes, 1 works, 2 topics. The listener below multiplies it by
     * commentTabWidth to find where the sub-tab underline currently sits.
     */
    private int currentCommentTab;

    /**
     * Switches between the three comment lists. Clicking the already selected sub-tab does
     * nothing. Otherwise it shows one list, recolours the labels and slides the underline. On a
     * first visit it loads that list if a user is logged in and the network is up, and on later
     * visits it only decides whether the shared empty view is shown.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

            case R.id.tv_comments_my_recipe:

                if (currentCommentTab != 0) {
                    StatisticsHelper.logEvent(activity, PAGE_NAME, "tab_comment_recipe_click");
                    worksCommentList.setVisibility(View.GONE);
                    topicCommentList.setVisibility(View.GONE);
                    recipeCommentList.setVisibility(View.VISIBLE);
                    commentRecipeTab.setTextColor(getResources().getColor(R.color.light_red));
                    commentWorksTab.setTextColor(activity.getResources().getColor(R.color.words_gray));
                    commentTopicTab.setTextColor(activity.getResources().getColor(R.color.words_gray));
                    // The slide starts from the underline's current offset. Coming from the topic
                    // sub-tab on 360 px tabs, that animates from 720 back to 0.
                    slideTabLine(commentsScrollLine, currentCommentTab * commentTabWidth, 0);
                    currentCommentTab = 0;

                    // First visit: with no logged-in user nothing is requested, and with no
                    // network only a toast appears, so the flag stays false and the next visit
                    // tries again.
                    if (recipeCommentsLoaded == false) {
                        if (UserSession.getInstance().userInfo != null) {
                            if (isNetWork(activity)) {
                                showLoading();
                                loadRecipeComments();
                            } else {
                                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Already loaded: the empty view is shown when no adapter was ever created
                        // (the first response was empty) or the adapter's comment list is null or
                        // empty.
                        if (recipeCommentAdapter != null) {
                            if (recipeCommentAdapter.comments == null || recipeCommentAdapter.comments.size() <= 0) {
                                noContentView.setVisibility(View.VISIBLE);
                            } else {
                                noContentView.setVisibility(View.GONE);
                            }
                        } else {
                            noContentView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;
            case R.id.tv_comments_my_works:
                if (currentCommentTab != 1) {
                    StatisticsHelper.logEvent(activity, PAGE_NAME, "tab_comment_works_click");
                    recipeCommentList.setVisibility(View.GONE);
                    topicCommentList.setVisibility(View.GONE);
                    worksCommentList.setVisibility(View.VISIBLE);
                    commentRecipeTab.setTextColor(activity.getResources().getColor(R.color.words_gray));
                    commentWorksTab.setTextColor(getResources().getColor(R.color.light_red));
                    commentTopicTab.setTextColor(activity.getResources().getColor(R.color.words_gray));
                    // Target offset is one sub-tab width. Moving from sub-tab 0 on 360 px tabs
                    // slides from 0 to 360.
                    slideTabLine(commentsScrollLine, currentCommentTab * commentTabWidth, commentTabWidth);
                    currentCommentTab = 1;
                    if (worksCommentsLoaded == false) {
                        if (UserSession.getInstance().userInfo != null) {
                            if (isNetWork(activity)) {
                                showLoading();
                                loadWorksComments();
                            } else {
                                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (worksCommentAdapter != null) {
                            if (worksCommentAdapter.comments == null || worksCommentAdapter.comments.size() <= 0) {
                                noContentView.setVisibility(View.VISIBLE);
                            } else {
                                noContentView.setVisibility(View.GONE);
                            }
                        } else {
                            noContentView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;
            case R.id.tv_comments_my_topic:
                if (currentCommentTab != 2) {
                    StatisticsHelper.logEvent(activity, PAGE_NAME, "tab_comment_topic_click");
                    recipeCommentList.setVisibility(View.GONE);
                    topicCommentList.setVisibility(View.VISIBLE);
                    worksCommentList.setVisibility(View.GONE);
                    commentRecipeTab.setTextColor(activity.getResources().getColor(R.color.words_gray));
                    commentWorksTab.setTextColor(activity.getResources().getColor(R.color.words_gray));
                    commentTopicTab.setTextColor(getResources().getColor(R.color.light_red));
                    // Target offset is two sub-tab widths, so 720 px when each sub-tab is 360 px
                    // wide.
                    slideTabLine(commentsScrollLine, currentCommentTab * commentTabWidth, commentTabWidth * 2);
                    currentCommentTab = 2;
                    if (topicCommentsLoaded == false) {
                        if (UserSession.getInstance().userInfo != null) {
                            if (isNetWork(activity)) {
                                showLoading();
                                loadTopicComments();
                            } else {
                                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (topicCommentAdapter != null) {
                            if (topicCommentAdapter.comments == null || topicCommentAdapter.comments.size() <= 0) {
                                noContentView.setVisibility(View.VISIBLE);
                            } else {
                                noContentView.setVisibility(View.GONE);
                            }
                        } else {
                            noContentView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            }

        }
    };

    /**
     * Page key passed to every StatisticsHelper call here, so all events from this screen are
     * recorded under one name.
     */
    private static final String PAGE_NAME = "MyPublishedPage1";

    /**
     * Recipe whose review-failed dialog was opened last. The dialog's edit button reads it at
     * click time, because the dialog builder is shared across recipes.
     */
    RecipeData selectedRecipe;
    /**
     * Recipe waiting for delete confirmation. deleteRecipe's success callback removes this object
     * from recipeList and then clears it.
     */
    RecipeData pendingDeleteRecipe;

    AlertDialog.Builder deleteDialog;
    /**
     * Opened lazily in removeDraft on the "sp_draftbox" preferences file, where drafts are stored
     * as JSON keyed by dish id.
     */
    SharedPreferences draftPrefs;
    Gson draftGson;

    /**
     * Registers the refresh receiver before building the views. The receiver is unregistered in
     * onDestroy, so each create is paired with exactly one unregister.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_published);
        draftGson = new Gson();
        // Must be read before initViews, which uses openWorksTab to decide the starting tab.
        openWorksTab = getIntent().getBooleanExtra("to_works", false);

        activity = this;

        IntentFilter filter = new IntentFilter();
        // Any broadcast with this action reloads the recipe tab from page 1 through
        // refreshReceiver.
        filter.addAction("com.caltarel.meishi.action.refresh.mypublished");
        registerReceiver(refreshReceiver, filter);

        initViews();
    }

    /**
     * Unregisters before super.onDestroy, matching the registerReceiver call in onCreate.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * Finds and wires the title bar and tabs, sizes both underlines, builds the three published
     * lists and the three comment lists, and then starts the first recipe load if a user is logged
     * in. The lists must exist before loadRecipes, because its callbacks update recipeListView.
     */
    public void initViews() {
        backButton = (LinearLayout) findViewById(R.id.ll_title_back);
        titleText = (TextView) findViewById(R.id.tv_title_middle);
        preTitleText = (TextView) findViewById(R.id.tv_pre_title);
        rightTitleText = (TextView) findViewById(R.id.tv_title_right);

        // Hidden at start. The works tab shows it and every other tab hides it, because its edit
        // toggle only applies to the works list.
        rightTitleText.setVisibility(View.GONE);

        // toggles the delete mode of the works list
        rightTitleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering delete mode shows the done label and disables pull-to-refresh so a
                // refresh cannot rebuild the list mid-edit. Leaving it restores the edit label and
                // refresh. The adapter calls are skipped while the works list has never loaded.
                if (editMode == false) {
                    StatisticsHelper.logEvent(activity, PAGE_NAME, "top_right_end_click");
                    editMode = true;
                    rightTitleText.setText("完成");
                    worksListView.setPullRefreshEnable(false);
                    if (worksAdapter != null) {
                        worksAdapter.enableDeleteMode();
                    }

                } else {
                    StatisticsHelper.logEvent(activity, PAGE_NAME, "top_right_edit_click");
                    editMode = false;
                    rightTitleText.setText("编辑");
                    worksListView.setPullRefreshEnable(true);
                    if (worksAdapter != null) {
                        worksAdapter.disableDeleteMode();
                    }
                }

            }
        });
        titleText.setText("我的发布");
        backButton.setVisibility(View.VISIBLE);

        // The previous screen's title, taken from the intent by CommonUtils.getFourSpaces, is
        // shown next to the back button.
        preTitleText.setText(CommonUtils.getFourSpaces(getIntent()));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(activity, PAGE_NAME, "top_left_back");
                finish();

            }
        });

        tabLayout = (LinearLayout) findViewById(R.id.ll_tab);
        topTabLayout = (LinearLayout) findViewById(R.id.ll_top_tab);
        recipeTabText = (TextView) findViewById(R.id.tv_my_recipe);
        worksTabText = (TextView) findViewById(R.id.tv_my_works);
        topicTabText = (TextView) findViewById(R.id.tv_my_topic);
        commentTabText = (TextView) findViewById(R.id.tv_my_comment);

        scrollLine = (View) findViewById(R.id.scroll_line);
        worksTabText.setOnClickListener(this);
        commentTabText.setOnClickListener(this);

        recipeTabText.setOnClickListener(this);
        topicTabText.setOnClickListener(this);

        // The comment tab row is wired here, before the recipe tab colour and underline margin are
        // set for the top row.
        initCommentViews();

        recipeTabText.setTextColor(activity.getResources().getColor(R.color.light_red));

        // For example, a displayWidth of 1080 with four tab children gives 270 px per tab.
        currentTabWidth = displayWidth / topTabLayout.getChildCount();

        int scrollLineWidth = DensityUtils.dip2px(activity, 58.0F);
        scrollLine.layout(0, scrollLine.getTop(), scrollLine.getWidth(), scrollLine.getBottom());

        RelativeLayout.LayoutParams lineArgs = (RelativeLayout.LayoutParams) scrollLine.getLayoutParams();
        // Centres the fixed-width underline under the first tab. With 270 px tabs and a 174 px
        // line the left margin is (270 - 174) / 2 = 48. Later slides are animations relative to
        // this margin.
        lineArgs.leftMargin = (currentTabWidth - scrollLineWidth) / 2;
        scrollLine.setLayoutParams(lineArgs);

        if (openWorksTab) {
            worksTabText.performClick();
        }

        // Runs once after the first layout pass and removes itself straight away. If openWorksTab
        // is set it clicks the works tab again; onClick's currentTab guard turns a repeated click
        // on an already selected tab into a no-op.
        ViewTreeObserver vto = recipeTabText.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                recipeTabText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (openWorksTab) {
                    worksTabText.performClick();
                }
            }

        });

        // The comment lists are built here even though they stay hidden until the comments tab is
        // chosen, so their listeners and headers are in place before any comment load.
        initRecipeLists();
        initCommentLists();
        showLoading();
        if (UserSession.getInstance().userInfo != null) {
            loadRecipes();
        }

    }

    /**
     * Finds the comment sub-tab row, wires the three sub-tab labels to tabClickListener, marks the
     * recipe sub-tab as selected, and centres the sub-tab underline under the first sub-tab.
     */
    private void initCommentViews() {
        commentsTabLayout = (LinearLayout) findViewById(R.id.ll_comments_tab);
        commentsTopTabLayout = (LinearLayout) findViewById(R.id.ll_comments_top_tab);

        commentsLayout = (RelativeLayout) findViewById(R.id.rl_comments_layout);

        commentRecipeTab = (TextView) findViewById(R.id.tv_comments_my_recipe);
        commentWorksTab = (TextView) findViewById(R.id.tv_comments_my_works);
        commentTopicTab = (TextView) findViewById(R.id.tv_comments_my_topic);

        commentsScrollLine = (View) findViewById(R.id.comments_scroll_line);

        noContentView = findViewById(R.id.ll_no_content);

        commentWorksTab.setOnClickListener(tabClickListener);
        commentRecipeTab.setOnClickListener(tabClickListener);
        commentTopicTab.setOnClickListener(tabClickListener);

        commentRecipeTab.setTextColor(getResources().getColor(R.color.light_red));

        // Three sub-tabs on a 1080 px display give 360 px each. A 174 px line then gets a left
        // margin of (360 - 174) / 2 = 93.
        commentTabWidth = displayWidth / commentsTopTabLayout.getChildCount();

        int scrollLineWidth = DensityUtils.dip2px(activity, 58.0F);
        commentsScrollLine.layout(0, commentsScrollLine.getTop(), commentsScrollLine.getWidth(), commentsScrollLine.getBottom());

        RelativeLayout.LayoutParams lineArgs = (RelativeLayout.LayoutParams) commentsScrollLine.getLayoutParams();
        lineArgs.leftMargin = (commentTabWidth - scrollLineWidth) / 2;
        commentsScrollLine.setLayoutParams(lineArgs);

    }

    /**
     * Configures the three swipeable comment lists the same way. Each gets pull-to-refresh off,
     * swipe settings, a listener that opens the commented item or clears a recorded swipe
     * position, a spacer header, and load-more driven by that list's hasMore flag.
     */
    private void initCommentLists() {
        int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        noContentView = findViewById(R.id.ll_no_content);

        recipeCommentList = (SwipeListView) findViewById(R.id.lv_commentlist);
        recipeCommentList.setPullRefreshEnable(false);
        recipeCommentList.a(true, true);
        recipeCommentList.setSwipeMode(3);
        recipeCommentList.setSwipeActionLeft(0);
        // The left offset leaves 50 dp of the row uncovered. On a 1080 px screen at 480 dpi,
        // dpToPx(50) is 150, so the offset is 930.
        recipeCommentList.setOffsetLeft(screenWidth - dpToPx(50));
        recipeCommentList.setAnimationTime(100);
        recipeCommentList.setSwipeOpenOnLongPress(false);
        recipeCommentList.setSwipeCloseAllItemsWhenMoveList(true);

        recipeCommentList.setSwipeListViewListener(new b_2() {
            @Override
            public void a(int position) {

                if (recipeSwipePosition != -1) {
                    recipeCommentList.e(recipeSwipePosition);
                    recipeSwipePosition = -1;
                } else {

                    // The position minus two must index into the adapter's comments; the header
                    // count is then subtracted to get the comment index. For example, a tap at
                    // position 2 with two headers reads comment 0.
                    if ((position - 2) >= 0 && (position - 2) < recipeCommentAdapter.comments.size()) {
                        position = position - recipeCommentList.getHeaderViewsCount();
                        MyCommentListInfo info = recipeCommentAdapter.comments.get(position);

                        Intent intent;
                        // is_recipe equal to "1" opens the recipe detail screen; any other value
                        // opens the article detail screen. Both receive the comment's id0 as
                        // dish_id.
                        if ("1".equals(info.is_recipe)) {
                            StatisticsHelper.logEvent(activity, PAGE_NAME, "recipeDishComment_item_click");
                            intent = new Intent(activity, CookDetailActivity.class);
                        } else {
                            StatisticsHelper.logEvent(activity, PAGE_NAME, "recipeArticleComment_item_click");
                            intent = new Intent(activity, ArticleDetailActivity.class);
                        }
                        intent.putExtra("dish_id", info.id0);
                        intent.putExtra("pre_title", titleText.getText());
                        startActivity(intent);

                    }

                }
            }

            @Override
            public void d(int position, boolean move) {
            }

            @Override
            public void c() {
            }

            @Override
            public void b() {
            }

            @Override
            public void e() {
            }

            @Override
            public void a(int[] reverseSortedPositions) {
            }

            @Override
            public void b(int position) {
                // Passes the position straight through to e.
                recipeCommentList.e(position);

            }

            @Override
            public int c(int position) {
                // Returns 0 while swipe is disabled by a(int, boolean) and -1 once b(int, boolean)
                // re-enables it.
                return recipeSwipeEnabled == false ? 0 : -1;
            }

            @Override
            public void d() {

            }

            @Override
            public void a(int position, int swapRight, boolean fully) {

            }

            @Override
            public void a(int position, float bottom) {

            }

            @Override
            public void a(int position, boolean unable) {
                // Records the position and disables swiping until b(int, boolean) fires. The next
                // a(int) then uses the recorded position instead of opening an item.
                recipeSwipePosition = position;
                recipeSwipeEnabled = false;

            }

            @Override
            public void b(int position, boolean unable) {
                recipeSwipeEnabled = true;
            }

            @Override
            public void a() {

            }

            @Override
            public void c(int position, boolean unable) {

            }
        });

        // Spacer header inflated from header_title_space. It is one of the header rows subtracted
        // from tapped positions.
        recipeHeader = View.inflate(activity, R.layout.header_title_space, null);
        recipeCommentList.addHeaderView(recipeHeader);

        recipeCommentList.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // When hasMore is true the next cursor page is requested. Otherwise a toast is
                // shown and a(false, true) is called with the same arguments used when a response
                // reports no more.
                if (recipeCommentsHasMore) {
                    loadMoreRecipeComments();
                    StatisticsHelper.logEvent(activity, PAGE_NAME, "recipeDishComment_loadmore");
                } else {
                    Toast.makeText(activity, "没有更多了!", Toast.LENGTH_SHORT).show();
                    recipeCommentList.a(false, true);
                }
            }

        });

        // Works comment list, set up the same way as the recipe list, but taps open
        // HuodongWorkDetailActivity with the comment's id0 as cid and its title.
        worksCommentList = (SwipeListView) findViewById(R.id.lv_comment_works);
        worksCommentList.setPullRefreshEnable(false);
        worksCommentList.setSwipeMode(3);
        worksCommentList.setSwipeActionLeft(0);
        worksCommentList.setOffsetLeft(screenWidth - dpToPx(50));
        worksCommentList.setAnimationTime(100);
        worksCommentList.setSwipeOpenOnLongPress(false);
        worksCommentList.setSwipeCloseAllItemsWhenMoveList(true);
        worksCommentList.setSwipeListViewListener(new b_2() {

            @Override
            public void a(int position) {
                if (worksSwipePosition != -1) {
                    worksCommentList.e(worksSwipePosition);
                    worksSwipePosition = -1;
                } else {
                    // Same bounds rule as the recipe list: position minus two must fall inside
                    // comments before the header count is subtracted.
                    if ((position - 2) >= 0 && (position - 2) < worksCommentAdapter.comments.size()) {
                        position = position - worksCommentList.getHeaderViewsCount();
                        MyWorksCommentResult.WorksCommentInfo info = worksCommentAdapter.comments.get(position);
                        Intent intent = new Intent(activity, HuodongWorkDetailActivity.class);
                        intent.putExtra("cid", info.id0);
                        intent.putExtra("pre_title", "我的评论");
                        intent.putExtra("title", info.title);
                        startActivity(intent);
                    }

                }

                // Logged on every tap, including the swipe-reset branch. The event name carries
                // the position, which has already had the header count subtracted when an item was
                // opened.
                StatisticsHelper.logEvent(activity, PAGE_NAME, "worksComment_item_click" + position);
            }

            @Override
            public void d(int position, boolean move) {

            }

            @Override
            public void c() {

            }

            @Override
            public void b() {

            }

            @Override
            public void e() {

            }

            @Override
            public void a(int[] reverseSortedPositions) {

            }

            @Override
            public void b(int position) {
                worksCommentList.e(position);

            }

            @Override
            public int c(int position) {
                return worksSwipeEnabled == false ? 0 : -1;
            }

            @Override
            public void d() {

            }

            @Override
            public void a(int position, int swapRight, boolean fully) {

            }

            @Override
            public void a(int position, float bottom) {

            }

            @Override
            public void a(int position, boolean unable) {
                worksSwipePosition = position;
                worksSwipeEnabled = false;

            }

            @Override
            public void b(int position, boolean unable) {
                worksSwipeEnabled = true;
            }

            @Override
            public void a() {

            }

            @Override
            public void c(int position, boolean unable) {

            }
        });

        worksHeader = View.inflate(activity, R.layout.header_title_space, null);
        worksCommentList.addHeaderView(worksHeader);

        worksCommentList.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (worksCommentsHasMore) {
                    loadMoreWorksComments();
                    StatisticsHelper.logEvent(activity, PAGE_NAME, "worksComment_loadmore");
                } else {
                    Toast.makeText(activity, "没有更多了!", Toast.LENGTH_SHORT).show();
                    worksCommentList.a(false, true);
                }
            }

        });

        // Topic comment list, set up like the other two. Taps open TopicDetailActivity with the
        // comment's id0 as gid and id1 as tid.
        topicCommentList = (SwipeListView) findViewById(R.id.lv_comment_topic);

        topicCommentList.setPullRefreshEnable(false);
        topicCommentList.setSwipeMode(3);
        topicCommentList.setSwipeActionLeft(0);
        topicCommentList.setOffsetLeft(screenWidth - dpToPx(50));
        topicCommentList.setAnimationTime(100);
        topicCommentList.setSwipeOpenOnLongPress(false);
        topicCommentList.setSwipeCloseAllItemsWhenMoveList(true);
        topicCommentList.setSwipeListViewListener(new b_2() {
            @Override
            public void a(int position) {
                if (topicSwipePosition != -1) {
                    topicCommentList.e(topicSwipePosition);
                    topicSwipePosition = -1;
                } else {

                    // Same bounds rule as the other comment lists, then the header count is
                    // subtracted.
                    if ((position - 2) >= 0 && (position - 2) < topicCommentAdapter.comments.size()) {
                        position = position - topicCommentList.getHeaderViewsCount();
                        MyTopicCommentResult.TopicCommentInfo info = topicCommentAdapter.comments.get(position);
                        Intent intent = new Intent(activity, TopicDetailActivity.class);
                        intent.putExtra("gid", info.id0);
                        intent.putExtra("pre_title", "我的评论");
                        intent.putExtra("tid", info.id1);
                        startActivity(intent);
                    }

                }

                StatisticsHelper.logEvent(activity, PAGE_NAME, "topicComment_item_click" + position);
            }

            @Override
            public void d(int position, boolean move) {

            }

            @Override
            public void c() {

            }

            @Override
            public void b() {

            }

            @Override
            public void e() {

            }

            @Override
            public void a(int[] reverseSortedPositions) {

            }

            @Override
            public void b(int position) {
                topicCommentList.e(position);

            }

            @Override
            public int c(int position) {
                return topicSwipeEnabled == false ? 0 : -1;
            }

            @Override
            public void d() {

            }

            @Override
            public void a(int position, int swapRight, boolean fully) {

            }

            @Override
            public void a(int position, float bottom) {

            }

            @Override
            public void a(int position, boolean unable) {
                topicSwipePosition = position;
                topicSwipeEnabled = false;

            }

            @Override
            public void b(int position, boolean unable) {
                topicSwipeEnabled = true;
            }

            @Override
            public void a() {

            }

            @Override
            public void c(int position, boolean unable) {

            }

        });

        topicHeader = View.inflate(activity, R.layout.header_title_space, null);
        topicCommentList.addHeaderView(topicHeader);

        topicCommentList.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (topicCommentsHasMore) {
                    loadMoreTopicComments();
                    StatisticsHelper.logEvent(activity, PAGE_NAME, "topicComment_loadmore");
                } else {
                    Toast.makeText(activity, "没有更多了!", Toast.LENGTH_SHORT).show();
                    topicCommentList.a(false, true);
                }
            }

        });

    }

    /**
     * Shows the recipe list, hides the works and topic lists, enables load-more on all three, and
     * attaches their refresh, item-click and pull-down listeners. Each list keeps its own page
     * number and refresh time.
     */
    private void initRecipeLists() {
        // Found by the same id as noContentView, so the published tabs and the comment tabs share
        // one empty view.
        emptyView = (LinearLayout) findViewById(R.id.ll_no_content);
        recipeListView = (XListView) findViewById(R.id.lv_my_recipe);
        worksListView = (XListView) findViewById(R.id.lv_my_works);
        topicListView = (XListView) findViewById(R.id.lv_my_topic);

        recipeListView.setVisibility(View.VISIBLE);
        worksListView.setVisibility(View.GONE);
        topicListView.setVisibility(View.GONE);

        recipeListView.setPullLoadEnable(true);
        recipeListView.setXListViewListener(new RecipeRefreshListener());

        worksListView.setPullLoadEnable(true);
        worksListView.setXListViewListener(new WorksRefreshListener());

        topicListView.setPullLoadEnable(true);
        topicListView.setXListViewListener(new TopicRefreshListener());

        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted so the position indexes the adapter's data.
                position -= topicListView.getHeaderViewsCount();
                TopicData data = (TopicData) topicAdapter.getItem(position);
                Intent intent = new Intent(activity, TopicDetailActivity.class);
                intent.putExtra("gid", data.gid);
                intent.putExtra("tid", data.tid);
                intent.putExtra("pre_title", "我的发布");
                startActivity(intent);
                StatisticsHelper.logEvent(MyPublishedActivity.this, PAGE_NAME, "item_topic_click");
            }
        });

        // When the user starts pulling down, the header shows how long ago this list last loaded,
        // formatted from recipeRefreshTime, and the empty view is hidden so it does not cover the
        // refresh header.
        recipeListView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
            @Override
            public void onPullDown() {
                recipeListView.setRefreshTime(CommonUtils.formatRecentTime(recipeRefreshTime));
                emptyView.setVisibility(View.GONE);
            }
        });
        worksListView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
            @Override
            public void onPullDown() {
                worksListView.setRefreshTime(CommonUtils.formatRecentTime(worksRefreshTime));
                emptyView.setVisibility(View.GONE);
            }
        });
        topicListView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
            @Override
            public void onPullDown() {
                topicListView.setRefreshTime(CommonUtils.formatRecentTime(topicRefreshTime));
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Reloads the recipe tab from page 1. recipeList is cleared first because showRecipeList
     * appends the response to it.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            recipePage = 1;
            recipeList.clear();
            loadRecipes();

        }
    };

    /**
     * Removes the first works item whose id equals dish_id, if there is one, then rebuilds the
     * date-grouped list from worksList and gives it to the adapter. A missing id changes nothing
     * except the regroup.
     */
    public void removeWork(String dish_id) {
        boolean find = false;
        int index = -1;
        // index counts each item visited. When the loop breaks on a match, index points at that
        // item, for example 2 when the third item matches.
        for (WorksData mode : worksList) {
            index++;
            if (dish_id.equals(mode.id)) {
                find = true;
                break;
            }
        }

        if (find) {
            worksList.remove(index);
        }

        // Regroups from scratch: the first item always gets a header row, later items get one
        // whenever create_time differs from the previous item's. For times A, A, B this gives
        // header A, item, item, header B, item.
        ArrayList<WorksData> groupList = new ArrayList<WorksData>();
        for (WorksData mode : worksList) {
            if (mode != null) {
                if (groupList.size() == 0) {
                    WorksData changeTimeMode = new WorksData();
                    changeTimeMode.type = 1;
                    changeTimeMode.create_time = mode.create_time;
                    groupList.add(changeTimeMode);
                    groupList.add(mode);
                } else {
                    if (mode.create_time.equals(lastWorksTime)) {
                        // 相同时间
                        groupList.add(mode);

                    } else {
                        // 新的时间段
                        WorksData changeTimeMode = new WorksData();
                        changeTimeMode.type = 1;
                        changeTimeMode.create_time = mode.create_time;
                        groupList.add(changeTimeMode);
                        groupList.add(mode);

                    }
                }

                lastWorksTime = mode.create_time;

            }
        }

        // Skipped when the works tab has never loaded and so has no adapter.
        if (worksAdapter != null) {
            worksAdapter.replaceWorks(groupList);
        }
    }

    /**
     * Labels the three published tabs with counts taken from whichever response arrived last, so
     * any tab's load refreshes all three numbers.
     */
    private void updateTabCounts(String recipeCount, String worksCount, String topicCount) {
        recipeTabText.setText("菜谱(" + recipeCount + ")");
        worksTabText.setText("作品(" + worksCount + ")");
        topicTabText.setText("食话(" + topicCount + ")");
    }

    /**
     * Handles page 1 of recipes. It stamps the refresh time, marks the tab loaded, updates the
     * counts, appends the raw data to recipeList, and builds a new adapter over the date-grouped
     * rows. A null data field leaves the old adapter in place and the grouped list empty.
     */
    private void showRecipeList(PublishedRecipeResult result) {

        recipeRefreshTime = System.currentTimeMillis();
        recipeLoaded = true;
        updateTabCounts(result.recipe_total, result.cook_total, result.topic_total);

        ArrayList<RecipeData> groupList = new ArrayList<RecipeData>();

        if (result.data != null) {
            ArrayList<RecipeData> list = result.data;
            recipeList.addAll(list);
            groupList.addAll(groupRecipesByDate(list));
            recipeAdapter = new RecipeListAdapter(activity, groupList, imageLoader);
            recipeListView.setAdapter(recipeAdapter);

            // The delete action asks for confirmation through showDeleteDialog. The click action
            // chooses what to open from the recipe's review state.
            recipeAdapter.setListener(new com.caltarel.meishi.adapter.RecipeListAdapter.OnRecipeActionListener() {

                @Override
                public void onDelete(RecipeData mode) {
                    if (mode == null) {
                        Toast.makeText(activity, "数据出错", Toast.LENGTH_SHORT).show();
                    } else {
                        showDeleteDialog(mode);
                    }
                }

                @Override
                public void onClick(RecipeData mode) {
                    if (mode == null) {
                        Toast.makeText(activity, "数据出错", Toast.LENGTH_SHORT).show();
                    } else {

                        // checked "1" opens the recipe or article detail, depending on is_recipe;
                        // "2" shows a pending-review toast; "4" opens the review-failed dialog.
                        // Any other value only reaches the logging call below.
                        if ("1".equals(mode.checked)) {
                            if (1 == mode.is_recipe) {
                                StatisticsHelper.logEvent(activity, PAGE_NAME, "item_recipe_click");
                                Intent intent = new Intent(activity, CookDetailActivity.class);
                                intent.putExtra("dish_id", mode.id);
                                intent.putExtra("pre_title", "我的发布");
                                intent.putExtra("title", mode.title);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, ArticleDetailActivity.class);
                                intent.putExtra("dish_id", mode.id);
                                intent.putExtra("pre_title", "我的发布");
                                intent.putExtra("title", mode.title);
                                startActivity(intent);
                            }
                        } else if ("2".equals(mode.checked)) {
                            Toast.makeText(activity, "等待审核中，请在审核通过后再进行查看！", Toast.LENGTH_SHORT).show();
                        } else if ("4".equals(mode.checked)) {
                            showReviewFailedDialog(mode);
                        }

                        // Logged for every non-null click, so an approved recipe with is_recipe 1
                        // logs item_recipe_click twice.
                        StatisticsHelper.logEvent(MyPublishedActivity.this, PAGE_NAME, "item_recipe_click");
                    }

                }
            });

        }

        // With no rows, the end footer is marked invalid and load-more is turned off. Otherwise
        // both are restored, which undoes an earlier empty state after a refresh.
        if (groupList.size() < 1) {
            recipeListView.setEndFooterInvalid(true);
            recipeListView.setPullLoadEnable(false);
        } else {
            recipeListView.setEndFooterInvalid(false);
            recipeListView.setPullLoadEnable(true);
        }
        // The empty view is only changed when the recipe tab is the one showing.
        if (currentTab == 0) {

            if (groupList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds display rows from raw recipes: a header RecipeData with type 1 and the item's
     * create_time is inserted before the first item and before every item whose create_time
     * differs from the previous one. Null entries are skipped. lastRecipeTime is left at the last
     * item's time for later appends.
     */
    public ArrayList<RecipeData> groupRecipesByDate(ArrayList<RecipeData> list) {
        ArrayList<RecipeData> groupList = new ArrayList<RecipeData>();

        for (RecipeData mode : list) {
            if (mode != null) {
                if (groupList.size() == 0) {
                    RecipeData changeTimeMode = new RecipeData();
                    changeTimeMode.type = 1;
                    changeTimeMode.create_time = mode.create_time;
                    groupList.add(changeTimeMode);
                    groupList.add(mode);
                } else {
                    if (mode.create_time.equals(lastRecipeTime)) {
                        // 相同时间
                        groupList.add(mode);

                    } else {
                        // 新的时间段
                        RecipeData changeTimeMode = new RecipeData();
                        changeTimeMode.type = 1;
                        changeTimeMode.create_time = mode.create_time;
                        groupList.add(changeTimeMode);
                        groupList.add(mode);

                    }
                }

                lastRecipeTime = mode.create_time;

            }
        }
        return groupList;
    }

    /**
     * Appends a later page. It differs from the first-page grouping only in that the first new
     * item is compared with lastRecipeTime, so a page starting on the previous date gets no extra
     * header. For example, after a page ending on B, items B, C give item, header C, item.
     */
    private void appendRecipeList(PublishedRecipeResult result) {
        ArrayList<RecipeData> groupList = new ArrayList<RecipeData>();
        recipeList.addAll(result.data);
        for (RecipeData mode : result.data) {
            if (mode != null) {
                if (mode.create_time.equals(lastRecipeTime)) {
                    // 相同时间
                    groupList.add(mode);

                } else {
                    // 新的时间段
                    RecipeData changeTimeMode = new RecipeData();
                    changeTimeMode.type = 1;
                    changeTimeMode.create_time = mode.create_time;
                    groupList.add(changeTimeMode);
                    groupList.add(mode);

                }
                lastRecipeTime = mode.create_time;

            }
        }
        // Only rows for the new page are passed, so the adapter must already hold the earlier
        // rows; it is created only by showRecipeList.
        recipeAdapter.addRecipes(groupList);

    }

    /**
     * Works counterpart of showRecipeList. It reads the publishedWorks field, which loadWorks
     * assigns before calling it, and always replaces the adapter, even when the data is empty.
     */
    private void showWorksList() {
        worksRefreshTime = System.currentTimeMillis();
        worksLoaded = true;
        updateTabCounts(publishedWorks.recipe_total, publishedWorks.cook_total, publishedWorks.topic_total);

        ArrayList<WorksData> groupList = new ArrayList<WorksData>();
        // A null data field is treated as an empty list, so the adapter is still created, with no
        // rows.
        for (WorksData mode : publishedWorks.data != null ? publishedWorks.data : new ArrayList<WorksData>()) {
            if (mode != null) {
                if (groupList.size() == 0) {
                    WorksData changeTimeMode = new WorksData();
                    changeTimeMode.type = 1;
                    changeTimeMode.create_time = mode.create_time;
                    groupList.add(changeTimeMode);
                    groupList.add(mode);
                } else {
                    if (mode.create_time.equals(lastWorksTime)) {
                        // 相同时间
                        groupList.add(mode);

                    } else {
                        // 新的时间段
                        WorksData changeTimeMode = new WorksData();
                        changeTimeMode.type = 1;
                        changeTimeMode.create_time = mode.create_time;
                        groupList.add(changeTimeMode);
                        groupList.add(mode);

                    }
                }

                lastWorksTime = mode.create_time;

            }
        }

        worksAdapter = new PublishedWorksAdapter(activity, groupList, imageLoader);
        worksListView.setAdapter(worksAdapter);
        if (groupList.size() < 1) {
            worksListView.setEndFooterInvalid(true);
            worksListView.setPullLoadEnable(false);
        } else {
            worksListView.setEndFooterInvalid(false);
            worksListView.setPullLoadEnable(true);
        }

        if (currentTab == 1) {

            if (groupList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Groups a later works page, continuing from lastWorksTime, and appends the rows. loadWorks
     * only calls it when publishedWorks.data is non-null and non-empty.
     */
    private void appendWorksList() {
        ArrayList<WorksData> groupList = new ArrayList<WorksData>();

        for (WorksData mode : publishedWorks.data) {
            if (mode != null) {
                if (mode.create_time.equals(lastWorksTime)) {
                    // 相同时间
                    groupList.add(mode);

                } else {
                    // 新的时间段
                    WorksData changeTimeMode = new WorksData();
                    changeTimeMode.type = 1;
                    changeTimeMode.create_time = mode.create_time;
                    groupList.add(changeTimeMode);
                    groupList.add(mode);

                }
                lastWorksTime = mode.create_time;

            }
        }

        worksAdapter.appendWorks(groupList);
    }

    /**
     * Topic counterpart of showWorksList. It reads topicResult, set by loadTopics, groups rows by
     * create_time and replaces the topic adapter.
     */
    private void showTopicList() {
        topicRefreshTime = System.currentTimeMillis();
        topicLoaded = true;
        updateTabCounts(topicResult.recipe_total, topicResult.cook_total, topicResult.topic_total);

        ArrayList<TopicData> groupList = new ArrayList<TopicData>();

        for (TopicData mode : topicResult.data != null ? topicResult.data : new ArrayList<TopicData>()) {
            if (mode != null) {
                if (groupList.size() == 0) {
                    TopicData changeTimeMode = new TopicData();
                    changeTimeMode.type = 1;
                    changeTimeMode.create_time = mode.create_time;
                    groupList.add(changeTimeMode);
                    groupList.add(mode);
                } else {
                    if (mode.create_time.equals(lastTopicTime)) {
                        // 相同时间
                        groupList.add(mode);

                    } else {
                        // 新的时间段
                        TopicData changeTimeMode = new TopicData();
                        changeTimeMode.type = 1;
                        changeTimeMode.create_time = mode.create_time;
                        groupList.add(changeTimeMode);
                        groupList.add(mode);

                    }
                }

                lastTopicTime = mode.create_time;

            }
        }

        topicAdapter = new TopicAdapter(activity, groupList, imageLoader);
        topicListView.setAdapter(topicAdapter);
        if (groupList.size() < 1) {
            topicListView.setEndFooterInvalid(true);
            topicListView.setPullLoadEnable(false);
        } else {
            topicListView.setEndFooterInvalid(false);
            topicListView.setPullLoadEnable(true);
        }

        if (currentTab == 2) {

            if (groupList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Groups a later topic page, continuing from lastTopicTime, and appends the rows. loadTopics
     * only calls it when topicResult.data has items.
     */
    private void appendTopicList() {
        ArrayList<TopicData> groupList = new ArrayList<TopicData>();

        for (TopicData mode : topicResult.data) {
            if (mode != null) {
                if (mode.create_time.equals(lastTopicTime)) {
                    // 相同时间
                    groupList.add(mode);

                } else {
                    // 新的时间段
                    TopicData changeTimeMode = new TopicData();
                    changeTimeMode.type = 1;
                    changeTimeMode.create_time = mode.create_time;
                    groupList.add(changeTimeMode);
                    groupList.add(mode);

                }
                lastTopicTime = mode.create_time;

            }
        }

        topicAdapter.addTopics(groupList);
    }

    @Override
    protected void onResume() {

        // Both statistics calls run before super.onResume. onPause records the page view before
        // super.onPause.
        StatisticsHelper.recordEvent(PAGE_NAME);
        StatisticsHelper.logEvent(this, PAGE_NAME, "page_show");

        super.onResume();

    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(PAGE_NAME);

        super.onPause();
    }

    /**
     * Slides the underline horizontally over 500 ms. setFillAfter keeps it drawn at the end
     * offset, while its laid-out position stays at the original left margin, which is why each
     * slide starts from the previous tab's offset.
     */
    private void slideTabLine(View scrollLine, float start, float end) {
        TranslateAnimation animation = new TranslateAnimation(start, end, 0, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);

        scrollLine.startAnimation(animation);
    }

    /**
     * Switches the four top tabs. Each branch runs only when a different tab is chosen. It sets
     * list and comment-panel visibility, recolours labels, slides the underline from currentTab
     * times currentTabWidth, updates currentTab, and then either loads the tab the first time or
     * re-evaluates the empty view.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.tv_my_recipe:
            if (currentTab != 0) {
                StatisticsHelper.logEvent(activity, PAGE_NAME, "tab_recipe_click");
                rightTitleText.setVisibility(View.GONE);
                worksListView.setVisibility(View.GONE);
                topicListView.setVisibility(View.GONE);
                recipeListView.setVisibility(View.VISIBLE);

                commentsTabLayout.setVisibility(View.GONE);
                commentsLayout.setVisibility(View.GONE);

                recipeTabText.setTextColor(activity.getResources().getColor(R.color.light_red));
                worksTabText.setTextColor(activity.getResources().getColor(R.color.words_gray));
                topicTabText.setTextColor(activity.getResources().getColor(R.color.words_gray));
                commentTabText.setTextColor(activity.getResources().getColor(R.color.words_gray));

                // Returning to recipes from the topic tab with 270 px tabs slides from 540 to 0.
                slideTabLine(scrollLine, currentTab * currentTabWidth, 0);
                currentTab = 0;

                // Not loaded yet: the spinner is shown and page 1 is requested, but only for a
                // logged-in user.
                if (recipeLoaded == false) {
                    if (UserSession.getInstance().userInfo != null) {

                        showLoading();
                        loadRecipes();
                    }
                } else {

                    // Already loaded: the empty view is shown when there is no adapter or it holds
                    // no rows.
                    if (recipeAdapter == null || recipeAdapter.getCount() < 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }

            }

            break;
        case R.id.tv_my_works:

            if (currentTab != 1) {
                StatisticsHelper.logEvent(activity, PAGE_NAME, "tab_works_click");
                // The works tab is the only tab that shows the edit button.
                rightTitleText.setVisibility(View.VISIBLE);
                recipeListView.setVisibility(View.GONE);
                topicListView.setVisibility(View.GONE);
                worksListView.setVisibility(View.VISIBLE);

                commentsTabLayout.setVisibility(View.GONE);
                commentsLayout.setVisibility(View.GONE);

                recipeTabText.setTextColor(activity.getResources().getColor(R.color.words_gray));
                worksTabText.setTextColor(activity.getResources().getColor(R.color.light_red));
                topicTabText.setTextColor(activity.getResources().getColor(R.color.words_gray));
                commentTabText.setTextColor(activity.getResources().getColor(R.color.words_gray));

                slideTabLine(scrollLine, currentTab * currentTabWidth, currentTabWidth);
                currentTab = 1;

                if (worksLoaded == false) {
                    if (UserSession.getInstance().userInfo != null) {
                        showLoading();
                        loadWorks();
                    }
                } else {

                    if (worksAdapter == null || worksAdapter.getCount() < 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }

            }

            break;
        case R.id.tv_my_topic:
            if (currentTab != 2) {
                StatisticsHelper.logEvent(activity, PAGE_NAME, "tab_topic_click");
                rightTitleText.setVisibility(View.GONE);
                recipeListView.setVisibility(View.GONE);
                worksListView.setVisibility(View.GONE);
                topicListView.setVisibility(View.VISIBLE);

                commentsTabLayout.setVisibility(View.GONE);
                commentsLayout.setVisibility(View.GONE);

                recipeTabText.setTextColor(activity.getResources().getColor(R.color.words_gray));
                worksTabText.setTextColor(activity.getResources().getColor(R.color.words_gray));
                topicTabText.setTextColor(activity.getResources().getColor(R.color.light_red));
                commentTabText.setTextColor(activity.getResources().getColor(R.color.words_gray));

                slideTabLine(scrollLine, currentTab * currentTabWidth, currentTabWidth * 2);
                currentTab = 2;

                if (topicLoaded == false) {
                    if (UserSession.getInstance().userInfo != null) {
                        showLoading();
                        loadTopics();

                    }
                } else {

                    if (topicAdapter == null || topicAdapter.getCount() < 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
            break;

        case R.id.tv_my_comment:
            if (currentTab != 4) {
                StatisticsHelper.logEvent(activity, PAGE_NAME, "tab_comment_click");
                // The shared empty view is hidden here; the comment load callbacks and sub-tab
                // clicks decide noContentView afterwards.
                rightTitleText.setVisibility(View.GONE);
                recipeListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                worksListView.setVisibility(View.GONE);
                topicListView.setVisibility(View.GONE);

                commentsTabLayout.setVisibility(View.VISIBLE);
                commentsLayout.setVisibility(View.VISIBLE);

                recipeTabText.setTextColor(activity.getResources().getColor(R.color.words_gray));
                worksTabText.setTextColor(activity.getResources().getColor(R.color.words_gray));
                topicTabText.setTextColor(activity.getResources().getColor(R.color.words_gray));
                commentTabText.setTextColor(activity.getResources().getColor(R.color.light_red));

                slideTabLine(scrollLine, currentTab * currentTabWidth, currentTabWidth * 3);
                // Slides to the fourth slot, for example 810 px with 270 px tabs, and records the
                // comments tab as index 3.
                currentTab = 3;
                // Only the first visit with a logged-in user tries to load recipe comments, and
                // only when NetStateCache reports a connection. commentFirstLoad is cleared even
                // without a network, so later visits rely on the sub-tab listener to load.
                if (commentFirstLoad && UserSession.getInstance().userInfo != null) {
                    if (NetStateCache.isNetworkConnected(activity)) {
                        loadRecipeComments();
                    }
                    commentFirstLoad = false;
                }

            }

            break;

        }

    }

    /**
     * True until the comments tab has been opened once by a logged-in user.
     */
    boolean commentFirstLoad = true;

    /**
     * Requests the recipePage page of the user's published recipes. Page 1 rebuilds the list
     * through showRecipeList, and later pages append through appendRecipeList. The pull header or
     * load-more footer is finished according to the page, on both success and error.
     */
    private void loadRecipes() {

        // User agent carrying the app version name and the device id, built the same way by every
        // request here except editRecipe.
        String userAgent = "Version:cookapp" + CommonUtils.getVersionName(activity) + ";udid:" + deviceId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(recipePage));
        params.put("format", "json");

        HashMap<String, String> headers = new HashMap<String, String>();

        try {

            // Adds an HTTP Basic Authorization header built from the session's email and password,
            // encoded as UTF-8. Without a logged-in user the request goes out with no header.
            if (UserSession.getInstance().userInfo != null) {
                headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password)
                        .getBytes("utf-8")));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        UILApplication.dataManager.request("http://api.recipes.example/v5/my_recipe_new.php", PublishedRecipeResult.class, userAgent, headers, params, new ContextResponseListener(this, "") {

            @Override
            public void onBaseResponse(Object result) {
                closeLoading();

                final PublishedRecipeResult recipeResult = (PublishedRecipeResult) result;
                if (recipeResult != null) {

                    // Page 1: a response with fewer than 10 items turns load-more off. With 7
                    // items, for example, the footer is disabled right after the list is built.
                    if (recipePage == 1) {
                        // 第一页

                        showRecipeList(recipeResult);
                        if (recipeResult.data != null) {
                            if (recipeResult.data.size() < 10) {
                                recipeListView.setPullLoadEnable(false);
                            }
                        }
                    } else {
                        // A later page with no items shows a no-more toast and turns load-more
                        // off. recipePage keeps the incremented value.
                        if (recipeResult.data != null && recipeResult.data.size() > 0) {
                            appendRecipeList(recipeResult);
                        } else {
                            Toast.makeText(activity, "没有更多了!", Toast.LENGTH_SHORT).show();
                            recipeListView.setPullLoadEnable(false);
                        }

                    }
                } else {
                    // A null result turns load-more off and shows the empty view if the recipe tab
                    // is current.
                    if (recipeResult == null) {
                        recipeListView.setPullLoadEnable(false);
                    }

                    if (currentTab == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

                closeLoading();

                // Which indicator to finish depends on the page that was requested: page 1 came
                // from a refresh or the initial load, higher pages from load-more.
                if (recipePage == 1) {
                    recipeListView.finishRefresh();
                } else {
                    recipeListView.finishLoadMore();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, loading is closed, the matching indicator is finished and a retry
                // toast is shown. Existing rows and recipeList stay as they were.
                closeLoading();
                if (recipePage == 1) {
                    recipeListView.finishRefresh();
                } else {
                    recipeListView.finishLoadMore();
                }
                closeLoading();
                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Topic counterpart of loadRecipes, using topicPage. It stores the parsed response in
     * topicResult, which showTopicList and appendTopicList read.
     */
    private void loadTopics() {

        String userAgent = "Version:cookapp" + CommonUtils.getVersionName(activity) + ";udid:" + deviceId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(topicPage));
        params.put("format", "json");

        HashMap<String, String> headers = new HashMap<String, String>();

        try {

            if (UserSession.getInstance().userInfo != null) {
                headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password)
                        .getBytes("utf-8")));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        UILApplication.dataManager.request("http://api.recipes.example/v5/my_topic.php", PublishedTopicResult.class, userAgent, headers, params, new ContextResponseListener(this, "") {

            @Override
            public void onBaseResponse(Object r) {
                topicResult = (PublishedTopicResult) r;
                if (topicResult != null) {

                    if (topicPage == 1) {
                        // 第一页

                        showTopicList();
                        if (topicResult.data != null) {
                            // Fewer than 10 topics on page 1 turns load-more off.
                            if (topicResult.data.size() < 10) {
                                topicListView.setPullLoadEnable(false);
                            }
                        }
                    } else {
                        if (topicResult.data != null && topicResult.data.size() > 0) {
                            appendTopicList();
                        } else {
                            Toast.makeText(activity, "没有更多了!", Toast.LENGTH_SHORT).show();
                            topicListView.setPullLoadEnable(false);
                        }

                    }
                } else {
                    if (topicResult == null) {
                        topicListView.setPullLoadEnable(false);
                    }

                    if (currentTab == 2) {

                        emptyView.setVisibility(View.GONE);
                    }
                }

                closeLoading();

                if (topicPage == 1) {
                    topicListView.finishRefresh();
                } else {
                    topicListView.finishLoadMore();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (topicPage == 1) {
                    topicListView.finishRefresh();
                } else {
                    topicListView.finishLoadMore();
                }
                closeLoading();
                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Works counterpart of loadRecipes, using worksPage. It also keeps worksList in step with what
     * is shown so removeWork can regroup after a delete.
     */
    private void loadWorks() {

        String userAgent = "Version:cookapp" + CommonUtils.getVersionName(activity) + ";udid:" + deviceId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(worksPage));
        params.put("format", "json");

        HashMap<String, String> headers = new HashMap<String, String>();

        try {

            if (UserSession.getInstance().userInfo != null) {
                headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password)
                        .getBytes("utf-8")));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        UILApplication.dataManager.request("http://api.recipes.example/v5/my_cook.php", PublishedWorksResult.class, userAgent, headers, params, new ContextResponseListener(this, "") {

            @Override
            public void onBaseResponse(Object r) {
                publishedWorks = (PublishedWorksResult) r;
                if (publishedWorks != null) {

                    // Page 1 clears worksList before the new rows are built. In both cases the raw
                    // data is added to worksList after the adapter has been updated.
                    if (worksPage == 1) {
                        // 第一页
                        worksList.clear();
                        showWorksList();
                        if (publishedWorks.data != null && publishedWorks.data.size() < 10) {
                            worksListView.setPullLoadEnable(false);
                        }
                    } else {
                        if (publishedWorks.data != null && publishedWorks.data.size() > 0) {
                            appendWorksList();
                        } else {
                            Toast.makeText(activity, "没有更多了!", Toast.LENGTH_SHORT).show();
                            worksListView.setPullLoadEnable(false);
                        }
                    }
                    // Runs for every page, so worksList holds every raw works item received since
                    // the last page-1 load.
                    if (publishedWorks.data != null) {
                        worksList.addAll(publishedWorks.data);
                    }
                } else {
                    if (publishedWorks == null) {
                        worksListView.setPullLoadEnable(false);
                    }
                    if (currentTab == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

                closeLoading();

                if (worksPage == 1) {
                    worksListView.finishRefresh();
                } else {
                    worksListView.finishLoadMore();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (worksPage == 1) {
                    worksListView.finishRefresh();
                } else {
                    worksListView.finishLoadMore();
                }
                closeLoading();
                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests the next page of the user's recipe comments from the current cursor. The first
     * response creates the adapter, and later ones append to it. The uid parameter dereferences
     * the session user with no null check, so callers make sure a user is logged in first.
     */
    private synchronized void loadRecipeComments() {
        recipeCommentLoading = true;

        String userAgent = "Version:cookapp" + CommonUtils.getVersionName(activity) + ";udid:" + deviceId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        params.put("uid", UserSession.getInstance().userInfo.user_id);

        params.put("type", "recipe");
        params.put("id0", recipeLastId0);
        params.put("id1", recipeLastId1);
        params.put("id2", recipeLastId2);

        HashMap<String, String> headers = new HashMap<String, String>();

        try {

            if (UserSession.getInstance().userInfo != null) {
                headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password)
                        .getBytes("utf-8")));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        UILApplication.dataManager.request("http://api.recipes.example/v5/my_comment_new.php?type=recipe", MyCommentListResult.class, userAgent, headers, params, new ContextResponseListener(
                activity, "") {

            @Override
            public void onBaseResponse(Object r) {
                // recipeCommentsLoaded is set even when the result is null, so a failed parse is
                // not retried by the sub-tab click.
                recipeCommentResult = (MyCommentListResult) r;
                recipeCommentsLoaded = true;
                if (recipeCommentResult != null) {
                    if (recipeCommentResult.comments != null) {
                        if (recipeCommentResult.comments.size() > 0) {
                            // The last comment in this batch becomes the cursor. If it has ids 90,
                            // 12 and 3, the next request sends id0=90, id1=12, id2=3.
                            String id0 = recipeCommentResult.comments.get(recipeCommentResult.comments.size() - 1).id0;
                            String id1 = recipeCommentResult.comments.get(recipeCommentResult.comments.size() - 1).id1;
                            String id2 = recipeCommentResult.comments.get(recipeCommentResult.comments.size() - 1).id2;

                            if (id0 != null) {
                                recipeLastId0 = id0;
                            }
                            if (id1 != null) {
                                recipeLastId1 = id1;
                            }
                            if (id2 != null) {
                                recipeLastId2 = id2;
                            }

                        }

                        if ("1".equals(recipeCommentResult.more)) {
                            recipeCommentsHasMore = true;
                        } else {
                            recipeCommentsHasMore = false;
                        }

                        // No adapter means this was the first page. An empty first page shows
                        // noContentView and creates no adapter, so later sub-tab visits keep
                        // showing it.
                        if (recipeCommentAdapter == null) {
                            if (recipeCommentResult.comments.size() == 0) {
                                noContentView.setVisibility(View.VISIBLE);
                            } else {
                                noContentView.setVisibility(View.GONE);
                                recipeCommentAdapter = new MyCommentAdapter(activity, recipeCommentResult.comments);
                                recipeCommentAdapter.setOnDeleteListener(new MyCommentAdapter.OnDeleteListener() {

                                    @Override
                                    public void onDelete() {
                                        // The adapter's delete listener calls i on the list.
                                        recipeCommentList.i();
                                    }
                                });
                                recipeCommentList.setAdapter(recipeCommentAdapter);

                            }

                            // When the first response already reports no more, a(false, true) is
                            // called on the list, as the load-more listener does.
                            if (!recipeCommentsHasMore) {
                                recipeCommentList.a(false, true);
                            }

                        } else {
                            // Later pages are appended only when they contain comments. An empty
                            // page still updates hasMore.
                            if (recipeCommentResult.comments.size() > 0) {
                                recipeCommentAdapter.addComments(recipeCommentResult.comments);
                            }
                        }
                    }
                    closeLoading();
                }
                // Cleared after every success path, null result included, so load-more can run
                // again. m is then called on the list.
                recipeCommentLoading = false;
                recipeCommentList.m();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoading();
                // If nothing was ever shown, a failed first load closes the whole screen; a failed
                // load-more keeps the screen and only shows the toast.
                if (recipeCommentAdapter == null) {
                    activity.finish();
                }

                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                recipeCommentLoading = false;
                recipeCommentList.m();
            }
        });
    }

    /**
     * Works-comment counterpart of loadRecipeComments, with type cook_my and the worksLastId
     * cursor. It creates or appends to worksCommentAdapter.
     */
    private synchronized void loadWorksComments() {
        worksCommentLoading = true;

        String userAgent = "Version:cookapp" + CommonUtils.getVersionName(activity) + ";udid:" + deviceId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        params.put("uid", UserSession.getInstance().userInfo.user_id);

        params.put("type", "cook_my");
        params.put("id0", worksLastId0);
        params.put("id1", worksLastId1);
        params.put("id2", worksLastId2);

        HashMap<String, String> headers = new HashMap<String, String>();

        try {

            if (UserSession.getInstance().userInfo != null) {
                headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password)
                        .getBytes("utf-8")));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        UILApplication.dataManager.request("http://api.recipes.example/v5/my_comment_new.php?type=cook_my", MyWorksCommentResult.class, userAgent, headers, params, new ContextResponseListener(activity,
                "") {
            @Override
            public void onBaseResponse(Object r) {
                closeLoading();
                worksCommentResult = (MyWorksCommentResult) r;
                worksCommentsLoaded = true;
                if (worksCommentResult != null) {
                    if (worksCommentResult.comments != null) {
                        // Cursor update, same as for recipe comments: the ids of the last comment
                        // replace the non-null parts.
                        if (worksCommentResult.comments.size() > 0) {
                            String id0 = worksCommentResult.comments.get(worksCommentResult.comments.size() - 1).id0;
                            String id1 = worksCommentResult.comments.get(worksCommentResult.comments.size() - 1).id1;
                            String id2 = worksCommentResult.comments.get(worksCommentResult.comments.size() - 1).id2;

                            if (id0 != null) {
                                worksLastId0 = id0;
                            }
                            if (id1 != null) {
                                worksLastId1 = id1;
                            }
                            if (id2 != null) {
                                worksLastId2 = id2;
                            }

                        }

                        if ("1".equals(worksCommentResult.more)) {
                            worksCommentsHasMore = true;
                        } else {
                            worksCommentsHasMore = false;
                        }

                        // An empty first page shows noContentView and leaves the adapter null.
                        if (worksCommentAdapter == null) {
                            if (worksCommentResult.comments.size() == 0) {
                                noContentView.setVisibility(View.VISIBLE);
                            } else {
                                noContentView.setVisibility(View.GONE);
                                worksCommentAdapter = new MyDishCommentAdapter(activity, worksCommentResult.comments);
                                worksCommentAdapter.setListener(new MyDishCommentAdapter.OnDeleteListener() {

                                    @Override
                                    public void onDeleteStarted() {
                                        worksCommentList.i();
                                    }
                                });
                                worksCommentList.setAdapter(worksCommentAdapter);
                            }
                            if (!worksCommentsHasMore) {
                                worksCommentList.a(false, true);
                            }

                        } else {
                            if (worksCommentResult.comments.size() > 0) {
                                worksCommentAdapter.appendComments(worksCommentResult.comments);
                            }
                        }
                    }
                    closeLoading();
                }

                worksCommentLoading = false;
                worksCommentList.m();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                closeLoading();
                if (worksCommentAdapter == null) {
                    activity.finish();
                }
                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                worksCommentLoading = false;
                worksCommentList.m();
            }
        });
    }

    /**
     * Topic-comment counterpart of loadRecipeComments, with type topic and the topicLastId cursor.
     * It creates or appends to topicCommentAdapter.
     */
    private synchronized void loadTopicComments() {
        topicCommentLoading = true;

        String userAgent = "Version:cookapp" + CommonUtils.getVersionName(activity) + ";udid:" + deviceId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        params.put("uid", UserSession.getInstance().userInfo.user_id);
        params.put("type", "topic");
        params.put("id0", String.valueOf(topicLastId0));
        params.put("id1", String.valueOf(topicLastId1));
        params.put("id2", String.valueOf(topicLastId2));

        HashMap<String, String> headers = new HashMap<String, String>();

        try {

            if (UserSession.getInstance().userInfo != null) {
                headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password)
                        .getBytes("utf-8")));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        UILApplication.dataManager.request("http://api.recipes.example/v5/my_comment_new.php?type=topic", MyTopicCommentResult.class, userAgent, headers, params, new ContextResponseListener(
                activity, "") {
            @Override
            public void onBaseResponse(Object r) {
                closeLoading();
                topicCommentResult = (MyTopicCommentResult) r;
                topicCommentsLoaded = true;
                if (topicCommentResult != null) {
                    if (topicCommentResult.comments != null) {
                        if (topicCommentResult.comments.size() >= 1) {
                            String id0 = topicCommentResult.comments.get(topicCommentResult.comments.size() - 1).id0;
                            String id1 = topicCommentResult.comments.get(topicCommentResult.comments.size() - 1).id1;
                            String id2 = topicCommentResult.comments.get(topicCommentResult.comments.size() - 1).id2;

                            if (id0 != null) {
                                topicLastId0 = id0;
                            }
                            if (id1 != null) {
                                topicLastId1 = id1;
                            }
                            if (id2 != null) {
                                topicLastId2 = id2;
                            }

                        }

                        // The more field must equal "1" exactly; null or any other value ends
                        // paging.
                        if ("1".equals(topicCommentResult.more)) {
                            topicCommentsHasMore = true;
                        } else {
                            topicCommentsHasMore = false;
                        }

                        if (topicCommentAdapter == null) {
                            if (topicCommentResult.comments.size() == 0) {
                                noContentView.setVisibility(View.VISIBLE);
                            } else {
                                noContentView.setVisibility(View.GONE);
                                topicCommentAdapter = new MyTopicCommentAdapter(activity, topicCommentResult.comments);
                                topicCommentAdapter.setListener(new MyTopicCommentAdapter.OnDeleteListener() {

                                    @Override
                                    public void onDeleteStarted() {
                                        topicCommentList.i();
                                    }
                                });
                                topicCommentList.setAdapter(topicCommentAdapter);
                            }

                            if (!topicCommentsHasMore) {
                                topicCommentList.a(false, true);
                            }

                        } else {
                            if (topicCommentResult.comments.size() > 0) {
                                topicCommentAdapter.appendComments(topicCommentResult.comments);
                            }
                        }
                    }
                    closeLoading();
                }

                topicCommentLoading = false;
                topicCommentList.m();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (topicCommentAdapter == null) { // 如果是加载更多的，用户无感知
                    closeLoading();
                    activity.finish();
                }
                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                topicCommentLoading = false;
                topicCommentList.m();
            }
        });
    }

    /**
     * Skips the request while a recipe-comment load is in flight, so repeated load-more triggers
     * do not send the same cursor twice. The statistics event is logged only when a request
     * starts.
     */
    private void loadMoreRecipeComments() {
        if (!recipeCommentLoading) {

            loadRecipeComments();

            StatisticsHelper.logEvent(activity, PAGE_NAME, "PinglunDishLoadMore");
        }

    }

    private void loadMoreWorksComments() {
        if (!worksCommentLoading) {

            loadWorksComments();

            StatisticsHelper.logEvent(activity, PAGE_NAME, "PinglunWorksLoadMore");
        }

    }

    private void loadMoreTopicComments() {
        if (!topicCommentLoading) {

            loadTopicComments();

            StatisticsHelper.logEvent(activity, PAGE_NAME, "PinglunTopicLoadMore");
        }

    }

    /**
     * Scales by densityDpi / 160 and truncates. At 480 dpi, 50 dp gives 50 * 3.0 = 150 px.
     */
    public int dpToPx(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        float pxToDp = dpi / 160f;
        return (int) (dp * pxToDp);
    }

    /**
     * Shows the server's review-failure text for a recipe. The edit button fetches the recipe for
     * editing. A null recipe returns before anything is stored or shown.
     */
    public void showReviewFailedDialog(RecipeData mode) {
        if (mode == null) {
            return;
        }
        selectedRecipe = mode;
        // The builder is created only once, so the positive button must read selectedRecipe when
        // clicked rather than capture the recipe passed in the first call.
        if (failedDialog == null) {
            failedDialog = new AlertDialog.Builder(activity);
            failedDialog.setTitle("审核未通过");

            failedDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    StatisticsHelper.logEvent(activity, PAGE_NAME, "relea_dish_edit_cancel_click");

                }
            });

            failedDialog.setPositiveButton("编辑", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatisticsHelper.logEvent(activity, PAGE_NAME, "relea_dish_edit_click");
                    editRecipe(activity.selectedRecipe.user_recipe_id);

                }
            });

        }

        // The message is set again on every call, so each recipe shows its own checked_desc_w
        // text.
        failedDialog.setMessage(mode.checked_desc_w);
        failedDialog.show();
    }

    /**
     * Fetches the full recipe with the given id and opens DishReleaseOneActivity with a
     * SendResponseMode built from it. Without a network connection it does nothing at all.
     */
    protected void editRecipe(String id) {
        if (isNetWork(activity)) {

            recipeCommentLoading = true;

            // Common API parameters plus the recipe id are sent as name-value pairs, not as the
            // map used by the other requests.
            List<BasicNameValuePair> nvps = ApiRequestParams.buildCommonParams();
            nvps.add(new BasicNameValuePair("id", id));

            // Unlike the other requests, this user agent starts with a model:android part.
            String userAgent = "model:android;Version:cookapp" + CommonUtils.getVersionName(activity) + ";udid:" + deviceId;

            HashMap<String, String> headers = new HashMap<String, String>();
            if (UserSession.getInstance().userInfo != null) {
                try {
                    if (UserSession.getInstance().userInfo != null) {
                        headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password)
                                .getBytes("utf-8")));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            showLoading();

            UILApplication.dataManager.request("http://api.recipes.example/v5/create_recipe.php", EditDishResult.class, userAgent, headers, nvps, new ContextResponseListener(activity, "") {

                @Override
                public void onBaseResponse(Object r) {
                    closeLoading();
                    EditDishResult result = (EditDishResult) r;
                    // The editor only opens when the response includes user_recipe, which
                    // buildSendMode dereferences throughout; otherwise an error toast is shown.
                    if (result != null && result.user_recipe != null) {

                        SendResponseMode mode = buildSendMode(result);
                        Intent intent = new Intent(activity, DishReleaseOneActivity.class);

                        intent.putExtra("mode", mode);
                        startActivity(intent);

                    } else {
                        Toast.makeText(activity, "服务器返回数据出错，请稍候再试", Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    closeLoading();
                    Toast.makeText(activity, "加载失败，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Turns an edit response into the SendResponseMode the release screen takes: fixed step, type
     * and src values, the recipe id, title, ingredients, text, cover image, option pairs, numbered
     * steps and result images. Optional parts are only filled when their fields are present.
     */
    protected SendResponseMode buildSendMode(EditDishResult result) {
        SendResponseMode mode = new SendResponseMode();
        mode.step = 77;
        mode.type = 44;
        mode.dish_id = result.user_recipe.user_recipe_id;
        // time is set to the recipe id, not to a timestamp; other_time holds the current time in
        // milliseconds as a string.
        mode.time = result.user_recipe.user_recipe_id;
        mode.other_time = System.currentTimeMillis() + "";
        mode.dish_name = result.user_recipe.title;
        mode.isBackPressed = false;
        mode.user_email = UserSession.getInstance().userInfo.email;
        mode.src = 333;
        mode.fuliao = result.fuliao;
        mode.zhuliao = result.zhuliao;
        mode.content = result.user_recipe.description;
        mode.tips = result.user_recipe.tips;
        // The cover is attached only when both the photo and its id are non-blank and the id is
        // not "0". Otherwise bigpic keeps its default.
        if (!CommonUtils.isBlank(result.user_recipe.photo) && !CommonUtils.isBlank(result.user_recipe.photo_id) && !"0".equals(result.user_recipe.photo_id)) {

            mode.bigpic = new SendImageInfo();
            mode.bigpic.locationUrl = result.user_recipe.photo;
            mode.bigpic.NetUrl = result.user_recipe.photo_id;

        }

        // Each option (gongyi, kouwei, difficulty, prep time, cook time, amount) is set only when
        // both its id and its display name are non-blank, so half-filled pairs are dropped.
        if (!CommonUtils.isBlank(result.user_recipe.gongyi) && !CommonUtils.isBlank(result.user_recipe.gongyi_name)) {
            mode.gongyiOpt = new DishOption();
            mode.gongyiOpt.id = result.user_recipe.gongyi;
            mode.gongyiOpt.name = result.user_recipe.gongyi_name;
        }

        if (!CommonUtils.isBlank(result.user_recipe.kouwei) && !CommonUtils.isBlank(result.user_recipe.kouwei_name)) {
            mode.kouweiOpt = new DishOption();
            mode.kouweiOpt.id = result.user_recipe.kouwei;
            mode.kouweiOpt.name = result.user_recipe.kouwei_name;
        }

        if (!CommonUtils.isBlank(result.user_recipe.make_diff) && !CommonUtils.isBlank(result.user_recipe.make_diff_name)) {
            mode.nanduOpt = new DishOption();
            mode.nanduOpt.id = result.user_recipe.make_diff;
            mode.nanduOpt.name = result.user_recipe.make_diff_name;
        }

        if (!CommonUtils.isBlank(result.user_recipe.make_pretime) && !CommonUtils.isBlank(result.user_recipe.make_pretime_name)) {
            mode.readyTimeOpt = new DishOption();
            mode.readyTimeOpt.id = result.user_recipe.make_pretime;
            mode.readyTimeOpt.name = result.user_recipe.make_pretime_name;
        }

        if (!CommonUtils.isBlank(result.user_recipe.make_time) && !CommonUtils.isBlank(result.user_recipe.make_time_name)) {
            mode.workTimeOpt = new DishOption();
            mode.workTimeOpt.id = result.user_recipe.make_time;
            mode.workTimeOpt.name = result.user_recipe.make_time_name;
        }

        if (!CommonUtils.isBlank(result.user_recipe.make_amount) && !CommonUtils.isBlank(result.user_recipe.make_amount_name)) {
            mode.numOpt = new DishOption();
            mode.numOpt.id = result.user_recipe.make_amount;
            mode.numOpt.name = result.user_recipe.make_amount_name;
        }

        // Steps keep their server order, and index is the 0-based position. A step image is
        // attached under the same non-blank, non-"0" rule as the cover.
        if (result.user_recipe_steps != null && result.user_recipe_steps.size() > 0) {
            mode.dishstep = new ArrayList<DishStepInfo>();
            for (int i = 0; i < result.user_recipe_steps.size(); i++) {
                EditDishResult.UserRecipeStep infoNode = result.user_recipe_steps.get(i);
                DishStepInfo info = new DishStepInfo();
                info.title = infoNode.step_title;
                info.desc = infoNode.step_text;
                info.index = i;

                if (!CommonUtils.isBlank(infoNode.step_img) && !CommonUtils.isBlank(infoNode.step_img_id) && !"0".equals(infoNode.step_img_id)) {

                    info.img_info = new SendImageInfo();

                    info.img_info.locationUrl = infoNode.step_img;
                    info.img_info.NetUrl = infoNode.step_img_id;
                    info.img_info.step_img_h = infoNode.step_img_h;
                    info.img_info.step_img_w = infoNode.step_img_w;

                }

                mode.dishstep.add(info);

            }

        }

        if (result.step_result_imgs != null && result.step_result_imgs.size() > 0) {

            // Each result image is appended to the uploadImg_infos list held by the new mode.
            for (EditDishResult.UserResultImg resultImg : result.step_result_imgs) {
                SendImageInfo resultImgInfo = new SendImageInfo();
                resultImgInfo.locationUrl = resultImg.img;
                resultImgInfo.NetUrl = resultImg.id;
                resultImgInfo.step_img_h = resultImg.h;
                resultImgInfo.step_img_w = resultImg.w;

                mode.uploadImg_infos.add(resultImgInfo);
            }
        }

        return mode;
    }

    /**
     * Stores the recipe for the confirmation callback and shows a dialog built only once. Its
     * positive button reads pendingDeleteRecipe at click time, so it always deletes the most
     * recently chosen recipe.
     */
    private void showDeleteDialog(RecipeData mode) {
        pendingDeleteRecipe = mode;
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(activity);
            deleteDialog.setTitle("提示");
            deleteDialog.setMessage("(π_π) 一旦删除，将不可恢复，您真的要删除吗？");

            deleteDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    StatisticsHelper.logEvent(activity, PAGE_NAME, "relea_dish_del_cancel_click");

                }
            });

            deleteDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatisticsHelper.logEvent(activity, PAGE_NAME, "relea_dish_del_click");
                    deleteRecipe(pendingDeleteRecipe);

                }
            });

        }

        deleteDialog.show();
    }

    /**
     * Sends a delete request for the recipe. On a success code of 1 it clears the recipe's draft,
     * removes the recipe from recipeList, regroups the remaining rows and refreshes the adapter.
     * The server's message is shown for any non-null response.
     */
    protected void deleteRecipe(RecipeData mode) {
        showLoading();
        String userAgent = "Version:cookapp" + CommonUtils.getVersionName(activity) + ";udid:" + deviceId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");

        params.put("source", "android");
        params.put("act", "del");

        String recipeId = mode.user_recipe_id;

        // user_recipe_id is sent only when non-blank; otherwise the request goes out with act=del
        // and no id.
        if (!CommonUtils.isBlank(recipeId)) {
            params.put("user_recipe_id", mode.user_recipe_id);
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        try {

            if (UserSession.getInstance().userInfo != null) {
                headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password)
                        .getBytes("utf-8")));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UILApplication.dataManager.request("http://api.recipes.example/v5/do_my_recipe.php", BaseResult.class, userAgent, headers, params, new ContextResponseListener(this, "") {

            @Override
            public void onBaseResponse(Object r) {
                closeLoading();
                BaseResult result = (BaseResult) r;
                if (result != null) {

                    if (result.code == 1) {
                        // 删除成功

                        removeDraft(recipeId);

                        // Removal is by List.remove(Object), which uses equals against
                        // pendingDeleteRecipe. The whole list is then regrouped, so headers for
                        // dates that no longer have items disappear.
                        activity.recipeList.remove(activity.pendingDeleteRecipe);
                        ArrayList<RecipeData> groupList = groupRecipesByDate(activity.recipeList);
                        activity.recipeAdapter.setRecipes(groupList);

                        activity.pendingDeleteRecipe = null;

                    }
                    Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(activity, "服务器出错", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoading();
                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * If a draft is stored under dish_id, it is rewritten with its dish_id cleared and everything
     * else kept. A blank or missing value leaves the preferences untouched, and JSON that does not
     * parse is ignored, leaving that draft as it was.
     */
    private void removeDraft(String dish_id) {
        // 如果存在此草稿，清空其中的 dish_id
        if (draftPrefs == null) {
            draftPrefs = getSharedPreferences("sp_draftbox", Context.MODE_PRIVATE);
        }
        draftPrefs.getAll();

        // Drafts are keyed by dish id; an empty default means there is no draft for this id.
        String value = draftPrefs.getString(dish_id, "");

        if (!CommonUtils.isBlank(value)) {
            try {
                SendResponseMode localMode = draftGson.fromJson(value, SendResponseMode.class);

                localMode.dish_id = null;

                SharedPreferences.Editor editor = draftPrefs.edit();
                // 写回 dish_id 为空的草稿

                editor.putString(dish_id, draftGson.toJson(localMode));
                // commit writes synchronously on the calling thread and its boolean result is not
                // checked.
                editor.commit();

            } catch (JsonSyntaxException e) {

            }

        }

    }

    /**
     * Raw recipes from every page since the last refresh, with no header rows. Delete regroups
     * from this list, and the refresh paths clear it before reloading.
     */
    ArrayList<RecipeData> recipeList = new ArrayList<RecipeData>();

    /**
     * Pull-to-refresh on the works list loads page 1 again; load-more increments worksPage and
     * then loads it.
     */
    class WorksRefreshListener implements XListView.OnXListViewListener {

        @Override
        public void onRefresh() {
            worksPage = 1;
            loadWorks();
            StatisticsHelper.logEvent(activity, PAGE_NAME, "works_pullrefresh");
        }

        @Override
        public void onLoadMore() {
            worksPage++;
            loadWorks();

            StatisticsHelper.logEvent(activity, PAGE_NAME, "works_loadmore");
        }

    }

    /**
     * Topic list paging: refresh resets topicPage to 1, and load-more increments it before
     * requesting.
     */
    class TopicRefreshListener implements XListView.OnXListViewListener {

        @Override
        public void onRefresh() {
            topicPage = 1;
            loadTopics();
            StatisticsHelper.logEvent(activity, PAGE_NAME, "topic_pullrefresh");
        }

        @Override
        public void onLoadMore() {
            topicPage++;
            loadTopics();

            StatisticsHelper.logEvent(activity, PAGE_NAME, "topic_loadmore");
        }

    }

    /**
     * Recipe list paging. Refresh also clears recipeList, because showRecipeList appends the
     * page-1 data instead of replacing it.
     */
    class RecipeRefreshListener implements XListView.OnXListViewListener {

        @Override
        public void onRefresh() {
            recipePage = 1;
            recipeList.clear();
            loadRecipes();
            StatisticsHelper.logEvent(activity, PAGE_NAME, "recipe_pullrefresh");
        }

        @Override
        public void onLoadMore() {
            recipePage++;
            loadRecipes();

            StatisticsHelper.logEvent(activity, PAGE_NAME, "recipe_loadmore");
        }

    }
}
