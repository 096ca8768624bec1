/*
 * Shows one recipe collection, picked by the "recipe_id" extra, as a paged list of dishes under a
 * header with the author's avatar, name, recipe count and description. onCreate reads the extras,
 * initView wires the views, and a delayed call to loadData requests page 1. The first response
 * builds the header, the adapter, the footer and the collect-button state, and each later page is
 * appended when the list scrolls to its end. The fields page, hasMore and isLoading together
 * control paging. collectAction is set by onClick and read by collect(), either at once or after a
 * login screen returns through onActivityResult.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.ShareDialog;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.DishListAdapter2;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.listeners.DebouncedClickListener;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.netresponse.CollectRecipeResult;
import com.caltarel.meishi.netresponse.RecipeDetailResult;
import com.caltarel.meishi.net.ContextResponseListener;
import com.umeng.socialize.sso.e;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class RecipeDetailActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * The top ad is shown only when the ad manager's status text equals this value; see
     * showTopAd().
     */
    private static final String TOP_AD_PAGE = "user_caidan";

    private LinearLayout layTitleBack;
    private TextView tvBack;
    private TextView tvTitle;
    /**
     * Its measured height sizes the spacer at the top of the list header.
     */
    View titleBar;
    /** 菜谱分类id */
    String recipeId;
    /** 是否为我的菜谱 */
    boolean isMine;
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    /** 页面是否仍存活 */
    boolean isActive;

    // handler
    Handler handler = new Handler();

    // list
    ListView listView;

    /**
     * The header holds the author block and the description; the footer holds the loading row and
     * a bottom spacer.
     */
    View headerView, footerView;

    // header
    CircleRecyclingImageView ivAuthorIcon;

    TextView tvAuthorName;

    TextView tvCookLevel;

    /**
     * The share button and the line above the bottom menu; the line is made visible once a
     * response arrives.
     */
    View layShare, lineAboveBottomMenu;

    ImageView ivShare;

    TextView tvCollect;

    View layCollect;

    ImageView ivCollect;

    // adapter
    DishListAdapter2 adapter;
    /**
     * Hidden until the first non-null response makes it visible.
     */
    View bottomMenu;

    // flags
    boolean hasMore, isLoading;

    /**
     * Every page response replaces it, so share() and the share-click guard read the info of the
     * latest page loaded.
     */
    RecipeDetailResult result;

    int index;

    /**
     * Decides in onClick whether the next action is collect (1) or cancel (2); it is set from
     * is_fav on page 1 and after a successful collect call.
     */
    boolean isCollected;

    /** 1 收藏，2 取消收藏 */
    int collectAction;

    /**
     * Holds the last response of the collect request; only code 1 changes the button state.
     */
    CollectRecipeResult collectResult;
    /**
     * Created on the first share and reused after that.
     */
    private ShareDialog shareDialog;
    /**
     * The description row in the header; showHeader hides it when the description is empty.
     */
    private TextView tvCookDesc;

    // 生命周期方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_recipe_detail);

        this.isActive = true;
        layTitleBack = (LinearLayout) findViewById(R.id.ll_title_back);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBack.setText(CommonUtils.getFourSpaces(getIntent()));
        tvTitle.setText(getIntent().getStringExtra("title"));
        // "is_mine" hides the author block in initView; it defaults to false.
        isMine = this.getIntent().getBooleanExtra("is_mine", false);
        recipeId = this.getIntent().getStringExtra("recipe_id");

        layTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecipeDetailActivity.this.finish();
            }
        });

        // Without a recipe id there is nothing to request, so the screen is closed.
        if (recipeId == null || "".equals(recipeId)) {
            finish();
        }

        dbHelper = DatabaseHelper.getInstance(this);
        db = dbHelper.getReadableDatabase();

        titleBar = this.findViewById(R.id.rl_title);

        DensityUtils.adjustViewHeight(titleBar);

        // init UI
        initView();

        // The first load runs 50 ms after onCreate; the isActive check drops it if the activity
        // has been destroyed by then.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isActive) {
                    showLoading();

                    loadData();
                }// end outter if
            }
        }, 50);
    }

    @Override
    protected void onDestroy() {

        // Cleared here so that delayed runnables and network callbacks that check it do no UI work
        // after destruction.
        this.isActive = false;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView("msj4_menuDetail");
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatisticsHelper.recordEvent("msj4_menuDetail");
        super.onResume();

        StatisticsHelper.endSession(RecipeDetailActivity.this,
                "msj4_menuDetail");
    }
    /**
     * Both conditions must hold: the status text must equal TOP_AD_PAGE and allowShow must be set.
     * It is called only after the first page has loaded.
     */
    public void showTopAd() {
        if (TOP_AD_PAGE.equals(TopGroundAdManager.getInstance().getStatusText())) {
            if (TopGroundAdManager.getInstance().allowShow) {
                TopGroundAdManager.getInstance().show(this, "msj4_menuDetail");
            }
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * 初始化UI
     */
    private void initView() {

        // bottom bar
        bottomMenu = this.findViewById(R.id.ll_bottom_menu);

        DensityUtils.adjustViewHeight(bottomMenu);

        bottomMenu.setOnClickListener(this);

        lineAboveBottomMenu = this.findViewById(R.id.v_line_above_bottom_menu);

        layShare = this.findViewById(R.id.ll_share);
        ivShare = (ImageView) this.findViewById(R.id.iv_share);

        tvCollect = (TextView) this.findViewById(R.id.tv_collect);
        layCollect = this.findViewById(R.id.ll_collect);
        ivCollect = (ImageView) this.findViewById(R.id.iv_collect);
        layShare.setOnClickListener(this);
        layCollect.setOnClickListener(this);

        // list
        listView = (ListView) this.findViewById(R.id.lv_recipe_detail);
        // header
        headerView = View
                .inflate(this, R.layout.header_activity_recipe_detail, null);
        // footer
        footerView = View.inflate(this, R.layout.footer_common_loading2, null);

        tvCookDesc = (TextView) headerView.findViewById(R.id.tv_cook_desc);

        // The footer's bottom spacer takes the bottom menu's measured height, so the last rows can
        // scroll above the menu.
        footerView.findViewById(R.id.v_space_footer_bottom).getLayoutParams().height = bottomMenu
                .getMeasuredHeight();

        ivAuthorIcon = (CircleRecyclingImageView) headerView
                .findViewById(R.id.iv_author_icon);
        tvAuthorName = (TextView) headerView.findViewById(R.id.tv_author_name);
        tvCookLevel = (TextView) headerView.findViewById(R.id.tv_cook_level);
        // For the user's own collection the author block is hidden, and showHeader still fills its
        // hidden views.
        if (isMine) {
            // 屏蔽作者信息
            headerView.findViewById(R.id.ll_author_msg).setVisibility(View.GONE);
        }
        // The header starts with a spacer as tall as the title bar, so the first content sits
        // below the title bar.
        headerView.findViewById(R.id.v_title_space).getLayoutParams().height = titleBar
                .getMeasuredHeight();

        // The header takes list position 0, so each dish position is one higher than its adapter
        // index; the item click handler subtracts 1.
        listView.addHeaderView(headerView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // This fires loadMore once the last row, counting header and footer, is visible while
            // more pages exist and the footer is attached. Example: with 10 dishes, totalItemCount
            // is 12 (header + 10 + footer), so it fires when firstVisibleItem + visibleItemCount
            // reaches 12.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // 上拉记载更多
                if (hasMore && totalItemCount > 0
                        && listView.getFooterViewsCount() > 0
                        && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    loadMore();
                }// end if pull load more
            }// end method
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Position 0 is the header and the footer lies past the last dish, so both fail
                // this range check. Example: with 10 dishes the footer is at position 11, giving
                // index 10, which is not below size 10.
                if (position - 1 >= 0
                        && position - 1 < adapter.dishes.size()) {
                    DishInfo dishInfo = adapter.dishes.get(position - 1);

                    Intent intent = null;

                    // is_recipe 1 opens the dish detail screen and 0 opens the article screen.
                    if (dishInfo.is_recipe == 1) {// 菜谱
                        intent = new Intent(RecipeDetailActivity.this,
                                CookDetailActivity.class);
                    } else if (dishInfo.is_recipe == 0) {// 文章
                        intent = new Intent(RecipeDetailActivity.this,
                                ArticleDetailActivity.class);
                    }// end if
                    intent.putExtra("dish_id", dishInfo.id);
                    // The current title goes along as "pre_title" for the next screen.
                    intent.putExtra("pre_title", tvTitle.getText());
                    startActivity(intent);
                }// end if
            }
        });

    }

    /**
     * Callers check result.info before calling. The author fields are filled only when user_info
     * is present. The count line is the total with "篇菜谱" added, e.g. total 25 gives "25篇菜谱".
     */
    private void showHeader() {
        if (result.info.user_info != null) {
            //头像
            imageLoader.displayImage(result.info.user_info.avatarUrl, ivAuthorIcon);
            //认证信息
            BitmapUtils.setUserVerified(ivAuthorIcon, result.info.user_info);
            //昵称
            tvAuthorName.setText(result.info.user_info.nickname);
            //菜谱数
            tvCookLevel.setText(new StringBuilder(String.valueOf(result.total)).append("篇菜谱").toString());
            //描述
            if (TextUtils.isEmpty(result.info.descr)) {
                // An empty or null description hides the row.
                tvCookDesc.setVisibility(View.GONE);
            } else {
                tvCookDesc.setText(result.info.descr);
            }
            //作者id
            ivAuthorIcon.setTag(result.info.user_info.userId);
            //个人追更
            ivAuthorIcon.setOnClickListener(this);
        }// end if
    }

    /**
     * The isLoading guard stops onScroll, which fires many times, from sending a second request
     * for the same page. page is raised before the request and lowered again by the error paths.
     */
    private void loadMore() {
        if (!isLoading) {
            page++;

            loadData();

            StatisticsHelper.logEvent(RecipeDetailActivity.this, "msj4_menuDetail", "loadMore");
        }// end if is not busy load more not yet return
    }


    /**
     * 1-based number of the page being requested. loadMore raises it, and a failed later page
     * lowers it so the next scroll asks for the same page again.
     */
    int page = 1;


    /**
     * Runs only when offline. It stops paging, and on page 1 it closes the loading view and the
     * screen after 300 ms. On a later page it rolls page back by one, so a later scroll retries
     * that page.
     */
    private void checkNetwork() {
        if (!isNetWork(this)) {
            hasMore = false;
            isLoading = false;

            if (isActive && page == 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();

                        finish();
                    }
                }, 300);
            }

            if (page > 1) {// 翻页时返回
                page--;
            }

            Toast.makeText(this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
        }// end if
    }

    /**
     * 获取数据
     */
    private void loadData() {

        // The offline path returns before isLoading is set, so it stays false.
        if (!isNetWork(this)) {
            checkNetwork();
            return;
        }

        // Stays true until the success or error callback clears it, which blocks loadMore
        // meanwhile.
        isLoading = true;

        String udid = "udid:" + deviceId;
        // The result has the form "Version:recipeapp" + version name + ";udid:" + deviceId, and is
        // passed to the request as its own argument.
        udid = "Version:recipeapp" + CommonUtils.getVersionName(this) + ";" + udid;

        // 参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        params.put("cid", recipeId);
        // The server is asked for the current page of the collection given by "cid".
        params.put("page", String.valueOf(page));

        // 头文件
        HashMap<String, String> headerParams = new HashMap<String, String>();
        try {
            // The Authorization header is added only for a logged-in user: "Basic " followed by
            // the Base64 of the UTF-8 bytes of "email:password".
            if (UserSession.getInstance().userInfo != null) {
                String src = UserSession.getInstance().userInfo.email + ":"
                        + UserSession.getInstance().userInfo.password;
                String code = Base64Encoder.encode(src.getBytes("utf-8"));
                headerParams.put("Authorization", "Basic " + code);
            }
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        UILApplication.dataManager.request(
                "http://api105.recipeapp.example/v5/recipe_list.php",
                RecipeDetailResult.class, udid, headerParams, params,
                new ContextResponseListener(this, "") {

                    @Override
                    public void onBaseResponse(Object response) {
                        result = (RecipeDetailResult) response;

                        // With a null result or a destroyed activity all UI work is skipped, but
                        // isLoading is still cleared at the end.
                        if (result != null && isActive) {

                            bottomMenu.setVisibility(View.VISIBLE);
                            lineAboveBottomMenu.setVisibility(View.VISIBLE);

                            if (result.data != null) {

                                if (page == 1) {
                                    // 页面头
                                    if (result.info != null) {
                                        showHeader();
                                    }
                                    // A page with fewer than 10 items is taken as the last one.
                                    // Example: 7 items set hasMore false; exactly 10 set it true,
                                    // so the next scroll requests page 2.
                                    if (result.data.size() < 10) {
                                        hasMore = false;
                                    } else {
                                        hasMore = true;
                                    }

                                    // The footer is added only if none is attached yet, so
                                    // reloading page 1 does not add a second footer.
                                    if (listView.getFooterViewsCount() < 1) {
                                        listView.addFooterView(footerView);
                                    }

                                    // 初始化并填充列表
                                    adapter = new DishListAdapter2(RecipeDetailActivity.this, result.data);
                                    listView.setAdapter(adapter);

                                    // 补齐空白
                                    if (result.data.size() < 10) {

                                        footerView.findViewById(R.id.ll_loading).setVisibility(
                                                View.GONE);

                                    } // end if

                                } else {// 加载更多
                                    // A short later page ends paging and hides the loading row if
                                    // the footer is attached.
                                    if (result.data.size() < 10) {
                                        hasMore = false;
                                        if (listView.getFooterViewsCount() > 0) {
                                            View layLoading = footerView
                                                    .findViewById(R.id.ll_loading);
                                            layLoading.setVisibility(View.GONE);
                                        }// end if
                                    }// end if

                                    // Later pages are appended to the existing adapter, which page
                                    // 1 must already have created.
                                    adapter.appendDishes(result.data);
                                }
                            } else {// 第一次进入null
                                // Null data still sets up the header and a new adapter whenever
                                // info is present; hasMore keeps its previous value.
                                if (result.info != null) {
                                    showHeader();

                                    // 初始化并填充列表
                                    adapter = new DishListAdapter2(RecipeDetailActivity.this, result.data);
                                    listView.setAdapter(adapter);
                                }// end if

                            } // end if

                            // 根据是否已经收藏设置按钮状态
                            if (page == 1) {
                                if (result.is_fav == 0) {// 未收藏
                                    tvCollect.setText("收藏到菜单");
                                    tvCollect.setTextColor(getResources().getColor(
                                            R.color.tab_name_main_normal));
                                    ivCollect.setImageResource(R.drawable.sc_icon);
                                    isCollected = false;
                                } else {// 已收藏
                                    tvCollect.setText("已收藏");
                                    tvCollect.setTextColor(getResources().getColor(
                                            R.color.light_red));
                                    ivCollect.setImageResource(R.drawable.sced_icon);
                                    isCollected = true;
                                }
                            }
                            // After the first page, the loading view closes and the top ad is
                            // checked 300 ms later.
                            if (page == 1) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeLoading();
                                        showTopAd();
                                    }
                                }, 300);
                            }
                        }// end if not null

                        // Cleared whether or not the response could be used, so paging can go on.
                        isLoading = false;
                    }

                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Any error stops paging. On page 1 the screen closes after 300 ms,
                        // because nothing has been shown.
                        hasMore = false;
                        isLoading = false;

                        if (isActive && page == 1) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    closeLoading();
                                    finish();
                                }
                            }, 300);

                        }// end if

                        // Rolls back the increment made by loadMore, so a later scroll retries the
                        // same page.
                        if (page > 1) {// 上拉时返回，计数-1
                            page--;
                        }// end if

                        Toast.makeText(RecipeDetailActivity.this,
                                "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    }
                });// end request
    }// end method


    /**
     * Sends the recipe id as "i" and collectAction as "t", so collectAction must be set
     * beforehand; onClick sets it, and onActivityResult reuses the value set before the login
     * screen opened.
     */
    private void collect() {
        //udid
        String udid = "udid:" + deviceId;
        udid = "Version:recipeapp" + CommonUtils.getVersionName(this) + ";" + udid;

        //参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        params.put("i", recipeId);
        params.put("t", String.valueOf(collectAction));


        //头文件
        HashMap<String, String> headerParams = new HashMap<String, String>();
        try {
            if (UserSession.getInstance().userInfo != null) {
                String src = UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password;
                String code = Base64Encoder.encode(src.getBytes("utf-8"));
                headerParams.put("Authorization", "Basic " + code);
            }
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        UILApplication.dataManager.request("http://api.recipeapp.example/v2/fav_do_caidan.php", CollectRecipeResult.class,
                udid, headerParams, params, new ContextResponseListener(this, "") {
                    @Override
                    public void onBaseResponse(Object response) {
                        collectResult = (CollectRecipeResult) response;
                        // Only code 1 updates isCollected, the button and the shared
                        // collect/cancel flags. Any other code just shows the server's message.
                        if (collectResult != null) {
                            switch (collectResult.code) {
                                case 1:
                                    if (collectAction == 1) {//收藏
                                        StatisticsHelper.logEvent(RecipeDetailActivity.this, "msj4_menuDetail", "favClick");
                                        isCollected = true;
                                        tvCollect.setText("已收藏");
                                        tvCollect.setTextColor(getResources().getColor(R.color.light_red));
                                        ivCollect.setImageResource(R.drawable.sced_icon);
                                        // The shared flag records that a collect happened on this
                                        // screen.
                                        HAS_COLLECT_OTHER = true;
                                    } else if (collectAction == 2) {//取消收藏
                                        StatisticsHelper.logEvent(RecipeDetailActivity.this, "msj4_menuDetail", "removeFav");
                                        isCollected = false;
                                        tvCollect.setText("收藏到菜单");
                                        tvCollect.setTextColor(getResources().getColor(R.color.tab_name_main_normal));
                                        ivCollect.setImageResource(R.drawable.sc_icon);
                                        // The shared flag records that a cancel happened on this
                                        // screen.
                                        HAS_CANCEL_COLLECT_OTHER = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // The server's message is shown whatever the code.
                            Toast.makeText(RecipeDetailActivity.this, collectResult.msg, Toast.LENGTH_SHORT).show();
                        }
                        // The collect button is made clickable again after every response, and the
                        // error path below does the same.
                        layCollect.setClickable(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        layCollect.setClickable(true);
                        Toast.makeText(RecipeDetailActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        e ssoHandler = umSocialService.c().a(requestCode);
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
        // Request 100 is the login screen opened from onClick. Result 101 means login and 201
        // means register. A "success" extra then retries collect() with the stored collectAction.
        // A null intent or any other result code makes the button clickable again.
        if (requestCode == 100) {
            if (resultCode == 101) {
                if (data != null) {
                    String loginStatu = data.getStringExtra("login");
                    if (loginStatu != null && "success".equals(loginStatu)) {
                        collect();
                    }
                } else {
                    layCollect.setClickable(true);
                }
            } else if (resultCode == 201) {
                if (data != null) {
                    String loginStatu = data.getStringExtra("register");
                    if (loginStatu != null && "success".equals(loginStatu)) {
                        collect();
                    }
                } else {
                    layCollect.setClickable(true);
                }
            } else {
                layCollect.setClickable(true);
            }
        }
    }

    /**
     * Each case is guarded by DebouncedClickListener.isDoubleClick, so rapid repeat taps are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_collect:// 收藏
                if (!DebouncedClickListener.isDoubleClick()) {
                    // The action flips the current state: collected leads to cancel (2), otherwise
                    // collect (1).
                    if (isCollected) {
                        collectAction = 2;
                    } else {
                        collectAction = 1;
                    }
                    // A user who is not logged in is sent to the login screen for result 100, and
                    // the collect request then runs from onActivityResult.
                    if (UserSession.getInstance().userInfo != null) {
                        collect();
                    } else {
                        Intent login = new Intent(RecipeDetailActivity.this, LoginActivityV2.class);
                        startActivityForResult(login, 100);
                    }
                }
                break;
            case R.id.ll_share:// 分享
                if (!DebouncedClickListener.isDoubleClick()) {
                    // Sharing needs the info from a loaded response, so taps before the first load
                    // do nothing.
                    if (result != null && result.info != null) {
                        share();
                        StatisticsHelper.logEvent(RecipeDetailActivity.this, "msj4_menuDetail", "shareClick");
                    }
                }
                break;
            case R.id.iv_author_icon: // 作者头像
                if (!DebouncedClickListener.isDoubleClick()) {
                    // The tag is the author id set in showHeader; a null id or "0" opens nothing.
                    String id = (String) v.getTag();
                    if (id != null && !"0".equals(id)) {
                        Navigator.openOthersSpace(this, id, "菜单", "");
                        StatisticsHelper.logEvent(RecipeDetailActivity.this, "msj4_menuDetail", "userZone");
                    }
                }
                break;

        }
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and the key event is still passed on to the superclass.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog is built on first use and reused. Its content comes from the current result.info:
     * name as the description, share_w as the title, pic as the image and href as the target link.
     */
    private void share() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(umSocialService, this);
        }
        String descr = result.info.name;
        String shareTitle = result.info.share_w;
        String shareImgUrl = result.info.pic;
        String targetUrl = result.info.href;

        shareDialog.updateShareInfo(descr, shareTitle, shareImgUrl, targetUrl);
    }
}
