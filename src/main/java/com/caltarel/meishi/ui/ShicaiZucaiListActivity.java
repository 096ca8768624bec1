/*
 * Shows a paged list of dishes and articles for the "sids" value passed in the launching intent,
 * and lets a logged-in user switch to a personalised list driven by filters chosen in a bottom
 * dialog. onCreate reads the intent extras, builds the views and requests the first recipe page.
 * Scrolling near the end starts a load-more, which bumps recipePage or customPage and calls
 * loadRecipeList or loadCustomList depending on adapter.viewMode. Both request paths share the
 * loading flag, append each page to the single DishAdapter and to their own backing list, and
 * treat a page of fewer than 10 items as the last. Switching modes swaps the adapter contents
 * between recipes and customDishes, and refetches only when the chosen list is still empty.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.PersonTailorPagerAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.FilterPanel;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.netresponse.PersonTailorResult;
import com.caltarel.meishi.netresponse.PersonTailorSaveResult;
import com.caltarel.meishi.netresponse.ShicaiListResult;
import com.caltarel.meishi.view.NoScrollViewpager;
import com.caltarel.meishi.view.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Registered as the click listener for both the title-bar custom button and the list header's
 * custom title row; onClick dispatches on the view id.
 */
public class ShicaiZucaiListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "sids" intent extra and sent unchanged as the sids parameter of every recipe
     * page request; a blank value makes onCreate call finish().
     */
    private String sids;
    /**
     * Shown in the title bar, and also sent as the keyword parameter q of every custom-list
     * request.
     */
    private String title;
    private TextView titleView;
    private XListView listView;
    private DishAdapter adapter;
    private View emptyView;
    private SharedPreferences prefs;
    private Gson gson;
    ShicaiListResult listResult;
    //自定义
    private ImageView customButton;
    /**
     * Header row shown only in custom mode; onClick reads its visibility to decide which direction
     * to toggle.
     */
    private View customTitleView;
    private NoScrollViewpager customViewPager;
    private PersonTailorPagerAdapter customAdapter;
    /**
     * Built lazily on the first showCustomDialog call that finds cached filter data, and reused
     * after that.
     */
    AlertDialog dialog;
    /**
     * One-based page counters: load-more increments them before a request, and a fresh load resets
     * them to 1.
     */
    int recipePage = 1;
    int customPage = 1;
    /**
     * Cleared when a page comes back short or empty; onScroll and onLoadMore stop paging once the
     * flag for the current mode is false.
     */
    boolean hasMoreRecipes = true;
    boolean hasMoreCustom = true;
    /**
     * Every loaded page is also kept here, so switching modes can refill the adapter without a new
     * request.
     */
    public ArrayList<DishInfo> recipes = new ArrayList<>();
    public ArrayList<DishInfo> customDishes = new ArrayList<>();
    ShicaiZucaiListActivity activity;
    /**
     * Set when a request starts and cleared in both response callbacks; onLoadMore skips while it
     * is true, so only one page request runs at a time.
     */
    boolean loading = false;
    private String statsPageName = "ShicaiDishList";
    /**
     * True only after custom results are shown or filters are submitted; onScroll and the dialog's
     * dismiss listener read it, while onLoadMore goes by adapter.viewMode instead.
     */
    private boolean customMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = ShicaiZucaiListActivity.this;
        gson = new Gson();
        setContentView(R.layout.activity_shicaizucai_list);
        sids = getIntent().getStringExtra("sids");
        title = getIntent().getStringExtra("title");
        // finish() only schedules the close, so the setup below still runs before the activity
        // goes away.
        if (CommonUtils.isBlank(sids)) {
            finish();
        }
        // The "config" preferences hold the cached "PersonTailorJson" string that showCustomDialog
        // reads.
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        initViews();
        showLoading();
        // loading is still false on a fresh create, so the first recipe page is always requested
        // here.
        if (!loading) {
            loadRecipeList();
        }
    }

    /**
     * Fetches the next custom page using the current customPage. Without a network it shows a
     * toast, clears loading and the spinner, and keeps the activity open. This differs from
     * loadRecipeList, which closes the activity in that case.
     */
    private void loadCustomList() {
        loading = true;
        if (!isNetWork(this)) {
            Toast.makeText(this, "没有网络，请联网后，再次重试哦，亲", Toast.LENGTH_SHORT).show();
            loading = false;
            closeLoading();
        } else {
            // Pages fetched through here send empty region, material, kouwei and gongyi strings;
            // only the title keyword, the page and the stored attributeid vary.
            saveAndRequestCustomList(title, "", "", "", "");
        }
    }

    /**
     * Posts the filters and page to the person-tailor save endpoint. It parses the reply as
     * PersonTailorSaveResult and appends its data to the custom list. Callers must set customPage
     * first, because it is read directly into the page parameter. A returned attributeid is
     * written into the session user, so later calls send it as "id".
     */
    public void saveAndRequestCustomList(final String keyword, String region, String material, String kouwei, String gongyi) {
        loading = true;
        // Client header in the form "Version:cookapp<versionName>;udid:<deviceId>"; the recipe
        // request uses the same shape with a "model:android;" prefix.
        String versionCode = "Version:cookapp" + CommonUtils.getVersionName(activity) + ";"
                + "udid:" + deviceId;
        List<BasicNameValuePair> params = ApiRequestParams.buildCommonParams();
        params.add(new BasicNameValuePair("material", material));
        params.add(new BasicNameValuePair("region", region));
        params.add(new BasicNameValuePair("kouwei", kouwei));
        params.add(new BasicNameValuePair("from", "1"));
        // Until the server has returned an attributeid, an empty "id" is sent.
        if (CommonUtils.isBlank(UserSession.getInstance().userInfo.attributeid)) {
            params.add(new BasicNameValuePair("id", ""));
        } else {
            params.add(new BasicNameValuePair("id", UserSession.getInstance().userInfo.attributeid));
        }
        params.add(new BasicNameValuePair("gongyi", gongyi));
        params.add(new BasicNameValuePair("page", customPage + ""));
        params.add(new BasicNameValuePair("q", keyword));

        // With a logged-in user, this adds an HTTP Basic header holding the Base64 of the UTF-8
        // bytes of "email:password". With no user, no Authorization header is sent.
        Map<String, String> headers = new HashMap<String, String>();
        if (UserSession.getInstance().userInfo != null) {
            try {
                if (UserSession.getInstance().userInfo != null) {
                    headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email
                            + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String url = "https://api.recipes.example/v5/person_tailor_save.php";
        // The result class is passed so dataManager can parse the body; the success listener then
        // receives that parsed object and casts it back.
        UILApplication.dataManager.request(url, PersonTailorSaveResult.class,
                versionCode, headers, params, new ContextResponseListener(activity, "") {

                    @Override
                    public void onBaseResponse(Object object) {
                        // loading is cleared before the rows are added, so the next scroll past
                        // the threshold can request another page.
                        loading = false;
                        activity.closeLoading();
                        PersonTailorSaveResult result = (PersonTailorSaveResult) object;
                        // If obj is null, nothing is added and the paging flags are left as they
                        // are; only the spinner is closed.
                        if (result.obj != null) {
                            if (!CommonUtils.isBlank(result.obj.attributeid)) {
                                UserSession.getInstance().userInfo.attributeid = result.obj.attributeid;
                            }
                            // Marks the adapter as holding custom rows, so onLoadMore continues
                            // with custom pages.
                            adapter.viewMode = 1;
                            if (result != null && result.obj != null && result.obj.data != null && result.obj.data.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                adapter.appendItems(result.obj.data);
                                // A page of fewer than 10 items is the last one. For example, 7
                                // items set hasMoreCustom to false; since the adapter now has
                                // rows, updateFooterState turns off the load-more footer.
                                if (result.obj.data.size() < 10) {
                                    hasMoreCustom = false;
                                    updateFooterState();
                                }
                                // The same page is also copied into customDishes so a later switch
                                // back to custom mode can restore it.
                                customDishes.addAll(result.obj.data);
                            } else {
                                hasMoreCustom = false;
                                updateFooterState();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a failed request, loading is cleared and the spinner closed.
                        // updateFooterState then disables paging or shows the empty view,
                        // depending on whether rows are already shown.
                        loading = false;
                        updateFooterState();
                        closeLoading();
                        Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * With at least one row, pull-to-load is turned off. With no rows, the load footer is reset
     * and the empty placeholder shown. Both end-of-data and request errors go through here, so an
     * error while rows are shown also stops further load-more.
     */
    public void updateFooterState() {
        if (adapter.getCount() > 0) {
            listView.setPullLoadEnable(false);
        } else {
            listView.updateLoadState(false, false);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests recipe page recipePage for sids and appends the results. Without a network it shows
     * a toast and closes the activity.
     */
    private void loadRecipeList() {
        loading = true;
        if (!isNetWork(this)) {
            Toast.makeText(this, "没有网络，请联网后，再次重试哦，亲", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            List<BasicNameValuePair> params = ApiRequestParams.buildCommonParams();

            // Client header for this endpoint:
            // "model:android;Version:cookapp<versionName>;udid:<deviceId>".
            String versionCode = "model:android;Version:cookapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
            Map<String, String> headers = new HashMap<String, String>();
            if (UserSession.getInstance().userInfo != null) {
                try {
                    if (UserSession.getInstance().userInfo != null) {
                        // Same Basic credentials header as the custom request, built from the
                        // session user's email and password.
                        headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email
                                + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            params.add(new BasicNameValuePair("sids", sids));
            params.add(new BasicNameValuePair("page", recipePage + ""));

            String url = "https://api.recipes.example/v5/shicaizucai_list.php?format=json";
            UILApplication.dataManager.request(url, ShicaiListResult.class,
                    versionCode, headers, params, new ContextResponseListener(this, "") {
                        @Override
                        public void onBaseResponse(Object object) {
                            closeLoading();
                            loading = false;
                            ShicaiListResult result = (ShicaiListResult) object;
                            // Marks the adapter as holding recipe rows, so onLoadMore continues
                            // with recipe pages.
                            adapter.viewMode = 2;
                            if (result != null && result.obj != null && result.obj.recipes != null && result.obj.recipes.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                adapter.appendItems(result.obj.recipes);
                                // Same end-of-data rule as the custom list: fewer than 10 recipes
                                // means no further page is requested.
                                if (result.obj.recipes.size() < 10) {
                                    hasMoreRecipes = false;
                                    updateFooterState();
                                }
                                // Kept in recipes so switching back from custom mode can refill
                                // the adapter without a request.
                                recipes.addAll(result.obj.recipes);
                            } else {
                                hasMoreRecipes = false;
                                updateFooterState();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loading = false;
                            updateFooterState();
                            closeLoading();
                            Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Wires the back button, the title, the custom toggle, the list header and the list's click,
     * scroll and load-more listeners. The adapter starts empty and is filled by the request
     * callbacks.
     */
    private void initViews() {
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(activity, statsPageName, "top_left_back");
                onBackPressed();
            }
        });
        TextView titleMiddle = (TextView) findViewById(R.id.tv_title_middle);
        titleMiddle.setText(CommonUtils.nullToEmpty(title));

        customButton = (ImageView) findViewById(R.id.iv_title_right);
        customButton.setImageResource(R.drawable.zucai_custom_normal);
        customButton.setOnClickListener(this);

        emptyView = findViewById(R.id.rl_no_content);
        // The header holds the custom title row; adding it shifts every list position by
        // getHeaderViewsCount(), which the item click handler subtracts.
        View headerView = View.inflate(activity, R.layout.header_zucai_list, null);
        customTitleView = headerView.findViewById(R.id.ll_custom_title);
        customTitleView.setOnClickListener(activity);
        listView = (XListView) findViewById(R.id.ll_shicai_dish);
        // The header is passed as not selectable, so taps on it reach customTitleView's own click
        // listener.
        listView.addHeaderView(headerView, null, false);
        listView.setPullRefreshEnable(false);
        listView.updateLoadState(false, false);
        adapter = new DishAdapter(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include header rows, and the upper check drops positions past the last
                // item. For example, with one header, position 3 maps to adapter index 2, and
                // position items.size()+1 is ignored.
                if (position >= listView.getHeaderViewsCount()) {
                    if (position - listView.getHeaderViewsCount() <= adapter.items.size() - 1) {
                        int index = position - listView.getHeaderViewsCount();
                        DishInfo dish = (DishInfo) adapter.getItem(index);
                        if (dish != null) {
                            Intent intent = null;
                            // Rows with is_recipe 0 open ArticleDetailActivity and all others open
                            // CookDetailActivity; both receive dish_id and pre_title.
                            if (dish.is_recipe == 0) {
                                intent = new Intent(activity, ArticleDetailActivity.class);
                            } else {
                                intent = new Intent(activity, CookDetailActivity.class);
                            }
                            StatisticsHelper.logEvent(activity, statsPageName, "go_dish_detail_click");
                            intent.putExtra("dish_id", dish.id);
                            intent.putExtra("pre_title", dish.title);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging is only considered once the adapter holds more than 5 rows. It starts
                // when the last visible position passes items.size()-2. For example, with 20
                // items, firstVisibleItem 12 plus 7 visible gives 19, which is greater than 18, so
                // load-more starts. firstVisibleItem counts header rows, so the threshold is
                // crossed one row earlier than the item count alone would suggest.
                if (adapter.getCount() > 5) {
                    if (customMode) {
                        if (hasMoreCustom && (firstVisibleItem + visibleItemCount) > (adapter.items.size() - 2)) {
                            // onScroll is called many times while the list scrolls, so this can
                            // run repeatedly after a single threshold crossing.
                            listView.updateLoadState(true, true);
                            listView.startLoadMore();
                        }
                    } else {
                        if (hasMoreRecipes && (firstVisibleItem + visibleItemCount) > (adapter.items.size() - 2)) {
                            listView.updateLoadState(true, true);
                            listView.startLoadMore();
                        }
                    }
                }
            }
        });
        listView.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page number is incremented only when a request is actually made, so a
                // skipped call leaves the counter unchanged.
                if (!loading) {
                    // The branch is chosen by adapter.viewMode, which the response callbacks and
                    // the mode toggles set.
                    if (adapter.viewMode == 2) {
                        if (hasMoreRecipes) {
                            recipePage++;
                            loadRecipeList();
                        }
                    } else {
                        //自定义
                        if (hasMoreCustom) {
                            customPage++;
                            loadCustomList();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_custom_title:
                showCustomDialog(true);
                break;
            case R.id.iv_title_right:
                // Without a logged-in user the toggle does nothing more. The login prompt is left
                // to checkLogin, and the event is logged only when it returns false.
                if (UserSession.getInstance().userInfo == null) {
                    if (!checkLogin()) {
                        StatisticsHelper.logEvent(activity, statsPageName, "top_custom_gologin_click");
                    }
                    return;
                }
                // The header's visibility tells the current mode: visible means custom mode, so
                // this click switches back to the normal list.
                if (customTitleView.getVisibility() == View.VISIBLE) {
                    //自定义模式，切换到常规模式
                    StatisticsHelper.logEvent(activity, statsPageName, "top_customToNormal_click");
                    customButton.setImageResource(R.drawable.zucai_custom_normal);
                    customTitleView.setVisibility(View.GONE);
                    customMode = false;
                    adapter.viewMode = 2;
                    // replaceItems copies the elements into the adapter's own list, so later
                    // appends to the adapter do not change recipes.
                    adapter.replaceItems(recipes);
                    if (recipes.size() > 0) {
                        listView.setSelection(0);
                        return;
                    }
                    // Only an empty recipe cache leads to a refetch from page 1; otherwise the
                    // cached rows are shown and the list scrolls to the top.
                    recipePage = 1;
                    showLoading();
                    loadRecipeList();
                } else {//常规模式
                    StatisticsHelper.logEvent(activity, statsPageName, "top_normalToCustom_click");
                    customTitleView.setVisibility(View.VISIBLE);
                    customButton.setImageResource(R.drawable.zucai_custom_check);
                    adapter.viewMode = 1;
                    adapter.replaceItems(customDishes);
                    // customMode becomes true here only when cached custom results exist.
                    // Otherwise it stays false until the dialog submits, and the dismiss listener
                    // uses that to restore the normal list.
                    if (customDishes.size() > 0) {
                        customMode = true;
                        listView.setSelection(0);
                    } else {
                        // If the user already has a saved attributeid, the first custom page is
                        // fetched directly. Otherwise the filter dialog opens with its cancel
                        // option hidden (false).
                        if (!CommonUtils.isBlank(UserSession.getInstance().userInfo.attributeid)) {
                            customPage = 1;
                            showLoading();
                            loadCustomList();
                        } else {
                            listView.updateLoadState(false, false);
                            showCustomDialog(false);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the bottom filter dialog built from the cached "PersonTailorJson" preference. When
     * that cache is blank, it instead shows the spinner and hands the fetch to
     * FilterPanel.requestPersonTailor with the same prefs. cancelVisible is passed to the pager
     * adapter on every call.
     */
    public void showCustomDialog(boolean cancelVisible) {
        String customResultJson = prefs.getString("PersonTailorJson", "");
        if (!CommonUtils.isBlank(customResultJson)) {
            //显示对话框
            try {
                PersonTailorResult personTailor = gson.fromJson(customResultJson, PersonTailorResult.class);
                // The dialog, its pager and its adapter are built only on the first call. Later
                // calls reuse them, so the JSON parsed on those calls feeds nothing but the null
                // check.
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(activity).create();
                    // AlertDialog installs its own content when first shown, so it is shown before
                    // the window's content is replaced below; otherwise the custom layout would be
                    // overwritten.
                    dialog.show();
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    // Full width, with the height set to the screen minus 90dp and the status bar.
                    // For example, a 1920px display at density 3 with a 72px status bar gives 1920
                    // - 270 - 72 = 1578px.
                    lp.height = displayHeight - DensityUtils.dp2px(activity, 90.0F) - DensityUtils.getStatusBarHeight(activity);
                    lp.gravity = Gravity.BOTTOM;
                    window.setAttributes(lp);
                    window.setContentView(R.layout.dialog_list_custom);
                    window.setWindowAnimations(R.style.mystyle);
                    dialog.setCanceledOnTouchOutside(true);
                    customViewPager = (NoScrollViewpager) window.findViewById(R.id.nvp_context);

                    // Closing the dialog without any committed custom results (customMode false)
                    // hides the custom header, resets the button icon and refills the adapter from
                    // recipes.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!customMode) {
                                customTitleView.setVisibility(View.GONE);
                                customButton.setImageResource(R.drawable.zucai_custom_normal);
                                adapter.viewMode = 2;
                                adapter.replaceItems(recipes);
                            }
                        }
                    });

                    // onSubmit restarts the custom list with the chosen filters. It sets
                    // customMode, clears customDishes and the adapter, resets hasMoreCustom and
                    // customPage to page 1, and requests that page. onClose simply dismisses the
                    // dialog.
                    customAdapter = new PersonTailorPagerAdapter(activity, statsPageName, personTailor.obj, customViewPager, cancelVisible, new PersonTailorPagerAdapter.SubmitCallback() {
                        @Override
                        public void onSubmit(String region, String material, String kouwei, String gongyi) {
                            customMode = true;
                            emptyView.setVisibility(View.GONE);
                            // The pager goes back to its first page, so the next opening of the
                            // reused dialog starts there.
                            customViewPager.setCurrentItem(0);
                            activity.showLoading();
                            activity.customDishes.clear();
                            adapter.replaceItems(activity.customDishes);
                            activity.hasMoreCustom = true;
                            activity.customPage = 1;
                            adapter.viewMode = 1;
                            // Re-enables the load footer, which updateFooterState may have turned
                            // off for a previous filter set.
                            listView.updateLoadState(true, true);
                            activity.saveAndRequestCustomList(title, region, material, kouwei, gongyi);
                        }

                        @Override
                        public void onClose() {
                            dismissCustomDialog();
                        }
                    });
                    customViewPager.setAdapter(customAdapter);
                }
                // Because the adapter is reused, the cancel visibility for this call has to be
                // applied on every opening.
                customAdapter.setCancelVisible(cancelVisible);
                dialog.show();
            } catch (JsonSyntaxException cannotParse) {

            }
        } else {
            showLoading();
            FilterPanel.requestPersonTailor(activity, prefs, true);
        }
    }

    /**
     * Null-safe; dismissing runs the dismiss listener, which restores the normal list unless
     * customMode is set.
     */
    public void dismissCustomDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Backs the list with one ArrayList and two row layouts, chosen per item from its is_recipe
     * value: 0 is an article row and 1 a dish row.
     */
    public class DishAdapter extends BaseAdapter {

        public static final int TYPE_ARTICLE = 1;
        public static final int TYPE_DISH = 2;
        /**
         * Public because the activity's click handler reads its size to bound positions.
         */
        public ArrayList<DishInfo> items = new ArrayList<DishInfo>();
        // 1: custom list, 2: normal list
        public int viewMode = 1;
        /**
         * A null list leaves the adapter empty; otherwise the elements are copied into items.
         */
        public DishAdapter(List<DishInfo> infos) {
            if (infos != null) {
                items.addAll(infos);
            }
        }


        /**
         * A null argument adds nothing but still notifies the list.
         */
        public void appendItems(List<DishInfo> infos) {
            if (infos != null) {
                items.addAll(infos);
            }
            notifyDataSetChanged();
        }

        /**
         * index must be between 0 and items.size() and infos must not be null; otherwise
         * ArrayList.addAll throws.
         */
        public void insertItems(int index, List<DishInfo> infos) {
            items.addAll(index, infos);
            notifyDataSetChanged();
        }

        /**
         * Clears the list and then appends, so a null argument leaves the adapter empty.
         */
        public void replaceItems(List<DishInfo> infos) {
            items.clear();
            appendItems(infos);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids are not stable across inserts or replacements.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // ListView needs each view type to lie in 0..getViewTypeCount()-1, so is_recipe must
            // be 0 or 1 here.
            return items.get(position).is_recipe;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Creates the row layout and its holder when convertView is null, and otherwise takes
            // the holder from the view's tag. ListView recycles views only within the same view
            // type, so the tag cast matches. The item is then bound to the holder for its type.
            int viewType = getItemViewType(position);
            DishViewHolder holder = null;
            ArticleViewHolder articleViewHolder = null;
            DishInfo item = items.get(position);
            if (convertView == null) {
                switch (viewType) {
                    case 0:
                        articleViewHolder = new ArticleViewHolder();
                        convertView = View.inflate(activity, R.layout.item_article_normal, null);
                        articleViewHolder.icon = (ImageView) convertView.findViewById(R.id.article_icon_item_search_result);
                        articleViewHolder.name = (TextView) convertView.findViewById(R.id.article_name_item_search_result);
                        articleViewHolder.desc = (TextView) convertView.findViewById(R.id.article_desc_item_search_result);
                        articleViewHolder.divider = convertView.findViewById(R.id.v_bottom_divider);
                        convertView.setTag(articleViewHolder);
                        break;
                    case 1:
                        holder = new DishViewHolder();

                        convertView = View.inflate(activity, R.layout.item_dish_searchresult, null);
                        holder.dishIcon = (ImageView) convertView.findViewById(R.id.dish_icon_item_search_result);
                        holder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_has_video);
                        holder.star1 = (ImageView) convertView.findViewById(R.id.iv_star_1);
                        holder.star2 = (ImageView) convertView.findViewById(R.id.iv_star_2);
                        holder.star3 = (ImageView) convertView.findViewById(R.id.iv_star_3);
                        holder.star4 = (ImageView) convertView.findViewById(R.id.iv_star_4);
                        holder.star5 = (ImageView) convertView.findViewById(R.id.iv_star_5);
                        holder.dishName = (TextView) convertView.findViewById(R.id.dish_name_item_search_result);
                        holder.stepAndTime = (TextView) convertView.findViewById(R.id.tv_step_and_time);
                        holder.kouweiAndGongyi = (TextView) convertView.findViewById(R.id.tv_kouwei_and_gongyi);
                        holder.stepAndTimeIcon = convertView.findViewById(R.id.iv_icon_step_and_time);
                        holder.divider = convertView.findViewById(R.id.v_bottom_divider);
                        holder.kouweiAndGongyiIcon = convertView.findViewById(R.id.iv_icon_kouwei_and_gongyi);
                        convertView.findViewById(R.id.ll_item);
                        convertView.setTag(holder);
                        break;
                }
            } else {
                switch (viewType) {
                    case 0:
                        articleViewHolder = (ArticleViewHolder) convertView.getTag();
                        break;
                    case 1:
                        holder = (DishViewHolder) convertView.getTag();
                        break;
                }

            }
            switch (viewType) {
                case 0:
                    imageLoader.displayImage(items.get(position).titlepic,
                            articleViewHolder.icon, ImageCacheHelper.getDisplayOptions(R.drawable.loading_common_img));
                    articleViewHolder.name.setText(item.title);
                    articleViewHolder.desc.setText(item.smalltext);
                    break;
                case 1:
                    imageLoader.displayImage(
                            item.titlepic, holder.dishIcon, ImageCacheHelper.getDisplayOptions(R.drawable.loading_common_img));
                    holder.dishName.setText(item.title);
                    // Every star is hidden first, because a recycled row may still show stars from
                    // its previous item.
                    holder.star1.setVisibility(View.GONE);
                    holder.star2.setVisibility(View.GONE);
                    holder.star3.setVisibility(View.GONE);
                    holder.star4.setVisibility(View.GONE);
                    holder.star5.setVisibility(View.GONE);
                    // Adding 0.5 and truncating rounds the rating. For example, 3.4 becomes 3.9
                    // and then 3 stars, while 3.5 becomes 4.0 and then 4. Values of 5.5 and above
                    // reach the default case, which also shows five stars.
                    int rateCount = (int) (item.rate + 0.5f);
                    switch (rateCount) {
                        case 0:
                            break;
                        case 1:
                            holder.star1.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            holder.star1.setVisibility(View.VISIBLE);
                            holder.star2.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            holder.star1.setVisibility(View.VISIBLE);
                            holder.star2.setVisibility(View.VISIBLE);
                            holder.star3.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            holder.star1.setVisibility(View.VISIBLE);
                            holder.star2.setVisibility(View.VISIBLE);
                            holder.star3.setVisibility(View.VISIBLE);
                            holder.star4.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            holder.star1.setVisibility(View.VISIBLE);
                            holder.star2.setVisibility(View.VISIBLE);
                            holder.star3.setVisibility(View.VISIBLE);
                            holder.star4.setVisibility(View.VISIBLE);
                            holder.star5.setVisibility(View.VISIBLE);
                            break;
                        default:
                            holder.star1.setVisibility(View.VISIBLE);
                            holder.star2.setVisibility(View.VISIBLE);
                            holder.star3.setVisibility(View.VISIBLE);
                            holder.star4.setVisibility(View.VISIBLE);
                            holder.star5.setVisibility(View.VISIBLE);
                            break;
                    }
                    // The step/time text comes from formatSteps; its icon is hidden when that text
                    // is null or empty.
                    String time = CommonUtils.formatSteps(item.step, item.mt);
                    if (item.is_video == 1) {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.videoIcon.setVisibility(View.GONE);
                    }

                    holder.stepAndTime.setText(time);
                    if (time == null || "".equals(time)) {
                        holder.stepAndTimeIcon.setVisibility(View.GONE);
                    } else {
                        holder.stepAndTimeIcon.setVisibility(View.VISIBLE);
                    }

                    // The flavour and technique text is built from kouwei and gongyi; its icon is
                    // hidden when the text is null or empty.
                    String material = CommonUtils.joinOrDefault(item.kouwei, item.gongyi);
                    holder.kouweiAndGongyi.setText(material);
                    if (material == null || "".equals(material)) {
                        holder.kouweiAndGongyiIcon.setVisibility(View.GONE);
                    } else {
                        holder.kouweiAndGongyiIcon.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return convertView;
        }


        /**
         * Holds the dish row's child views, stored in the row's tag, so a recycled row is rebound
         * without repeating findViewById.
         */
        class DishViewHolder {
            public ImageView videoIcon;
            ImageView dishIcon;
            ImageView star1;
            ImageView star2;
            ImageView star3;
            ImageView star4;
            ImageView star5;
            TextView dishName;
            TextView stepAndTime;
            TextView kouweiAndGongyi;
            View stepAndTimeIcon;
            View kouweiAndGongyiIcon;
            View divider;
        }

        /**
         * Same role for article rows: icon, title, summary text and bottom divider.
         */
        class ArticleViewHolder {
            ImageView icon;
            TextView name;
            TextView desc;
            View divider;
        }
    }

}
