/*
 * Shows every comment for one dish across three tabs. Each tab is a DishCommentFragment that loads
 * its own pages from the comment-list endpoint with a tab-specific filter. The activity links the
 * tab indicator to the pager and supplies DishCommentTabAdapter, which creates one fragment per
 * tab and gives it the dish id and tab index as arguments. When a fragment loads its first page,
 * it calls updateTabTitles with the server's counts, and the adapter writes them into the tab
 * labels it has already built. Tapping the reply bar opens the comment composer for a logged-in
 * user.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.action.CommentActionHelper;
import com.caltarel.meishi.adapter.DishCommentAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.mode.DishCommentModel;
import com.caltarel.meishi.mode.DishCommentReplyModel;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.NewDishCommentListResult;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.view.DishCommentView;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class NewDishCommentListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NewDishCommentListActivity";
    /**
     * Dish id from the launching intent, passed to each tab fragment and to the comment composer.
     * It is read after initViews, and the tab adapter reads it only when it creates a fragment.
     */
    String dishId;
    /**
     * Kept so updateTabTitles can push new labels to the adapter the pager uses; until initViews
     * assigns it, updateTabTitles does nothing.
     */
    DishCommentTabAdapter tabAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dish_comment_list);
        initViews();
        dishId = getIntent().getStringExtra("dish_id");
    }

    @Override
    protected void onResume() {
        // The page event is recorded on resume and the page view on pause, each before the
        // superclass call.
        StatisticsHelper.recordEvent("NewDishCommentListActivity");
        StatisticsHelper.logEvent(this, "NewDishCommentListActivity", "pageShow");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView("NewDishCommentListActivity");
        super.onPause();
    }

    private void initViews() {
        findViewById(R.id.ll_title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_pre_title)).setText(CommonUtils.getFourSpaces(getIntent()));
        ((TextView) findViewById(R.id.tv_title_middle)).setText("全部评论");
        findViewById(R.id.rl_reply).setOnClickListener(this);


        shizhefei.view.indicator.b_2 indicator = (shizhefei.view.indicator.b_2) findViewById(R.id.tab_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.tab_viewPager);
        // A ViewPager keeps this many pages on each side of the current one, so with only three
        // tabs no tab fragment is torn down when switching tabs.
        pager.setOffscreenPageLimit(3);

        shizhefei.view.indicator.a.a_2 scrollBar = new shizhefei.view.indicator.a.a_2(getApplicationContext(), Color.RED, 2);
        int padding = DensityUtils.dp2px(getApplicationContext(), 10.0F);
        // The width handed to the scroll bar is a third of the screen minus 10 dp on each side;
        // for example, on a 1080 px screen at 3x density that is 360 - 60 = 300 px.
        scrollBar.d((int) (displayWidth / 3F - padding * 2));
        indicator.setScrollBar(scrollBar);

        int selectedColor = Color.parseColor("#ff5151");
        int unSelectedColor = Color.parseColor("#333333");
        indicator.setOnTransitionListener(new shizhefei.view.indicator.b.a_2() {
            @Override
            public TextView a(View tabItemView, int position) {
                return (TextView) tabItemView.findViewById(R.id.tv_name);
            }
        }.a(selectedColor, unSelectedColor).a(16 * 1F, 16));
        shizhefei.view.indicator.c_2 indicatorViewPager = new shizhefei.view.indicator.c_2(indicator, pager);
        indicatorViewPager.a(new shizhefei.view.indicator.c_2.d() {
            @Override
            public void a(int position, int prePosition) {
                // tabs: 0 = all, 1 = with images, 2 = questions
                if(prePosition == 0){
                    StatisticsHelper.logEvent(NewDishCommentListActivity.this, "NewDishCommentListActivity", "all_pageSelect");
                }else if (prePosition == 1){
                    StatisticsHelper.logEvent(NewDishCommentListActivity.this, "NewDishCommentListActivity", "youtu_pageSelect");
                }else if (prePosition == 2){
                    StatisticsHelper.logEvent(NewDishCommentListActivity.this, "NewDishCommentListActivity", "tiwen_pageSelect");
                }
            }
        });
        tabAdapter = new DishCommentTabAdapter(getSupportFragmentManager());
        indicatorViewPager.a(tabAdapter);
    }

    /**
     * Rebuilds all three labels with counts; for example, all=12, img=3, help=0 gives 全部(12),
     * 有图(3), 提问(0). Every fragment calls this when its first page arrives, so the last response to
     * finish sets the counts shown.
     */
    public void updateTabTitles(int all, int img, int help){
        if(null != tabAdapter){
            String[] tabTitles = new String[3];
            tabTitles[0] = "全部("+all+")";
            tabTitles[1] = "有图("+img+")";
            tabTitles[2] = "提问("+help+")";
            tabAdapter.setTitles(tabTitles);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                onBackPressed();
                break;
            case R.id.rl_reply:
                // When checkLogin returns false, only the unlogged click is logged here and the
                // composer is not opened.
                if (checkLogin()) {
                    StatisticsHelper.logEvent(NewDishCommentListActivity.this, "NewDishCommentListActivity", "pub_comment_click");
                    Intent intent = new Intent(NewDishCommentListActivity.this, CookDishPinlunActivity.class);
                    intent.putExtra("dish_id", dishId);
                    startActivity(intent);
                }else{
                    StatisticsHelper.logEvent(NewDishCommentListActivity.this, "NewDishCommentListActivity", "unLogin_pub_comment_click");
                }
                break;

        }
    }

    /**
     * One tab's paged comment list. Its dish id and tab index come from the saved bundle if there
     * is one, otherwise from the arguments set by DishCommentTabAdapter. loadComments and
     * onCommentsLoaded share page and commentCount to decide whether more pages exist.
     */
    public static class DishCommentFragment extends shizhefei.a.b_2 {
        XListView listView;
        ProgressBar progressBar;
        DishCommentAdapter adapter;
        Context context;
        public static final String KEY_DISH_ID = "dish_id";
        public static final String KEY_TAB_INDEX = "tab_index";
        String dishId;
        /**
         * Last page loaded into the list. Refresh resets it to 1, and load-more requests page + 1
         * but only advances it when that page returns items.
         */
        int page = 1;
        /**
         * Total comments for this tab as reported by the last first-page result; load-more stays
         * enabled while the adapter holds fewer items than this.
         */
        int commentCount = 0;
        /**
         * Time of the last first-page result, shown as the refresh time while pulling down; it
         * stays 0 until a first page has returned.
         */
        long lastRefreshTime = 0;

        int tabIndex = 0;

        /**
         * Fills context from getActivity() only when it is still null, so callers always go
         * through one cached value.
         */
        private Context ensureContext() {
            if (context == null) {
                context = getActivity();
            }
            return context;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            context = getActivity();
        }

        /**
         * Saves dishId and tabIndex so a recreated fragment restores its filter from the saved
         * state rather than the arguments.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString(KEY_DISH_ID, dishId);
            outState.putInt(KEY_TAB_INDEX, tabIndex);
        }

        boolean loading = false;

        /**
         * Sets up the list with refresh and load-more handlers, gives it an empty adapter so rows
         * can later be replaced or appended, reads dishId and tabIndex, then requests page 1.
         */
        @Override
        public void a(Bundle savedInstanceState) {
            loading = true;
            View view = m.inflate(R.layout.fragment_new_dish_comment, null);
            a(view);
            context = getActivity();
            progressBar = (ProgressBar) view.findViewById(R.id.pb1);
            listView = (XListView) view.findViewById(R.id.lv_comment_list);
            listView.setPullRefreshEnable(true);
            listView.updateLoadState(false, false);
            listView.footer.hideContent();
            listView.setXListViewListener(new XListView.OnXListViewListener() {
                @Override
                public void onRefresh() {
                    StatisticsHelper.logEvent(context, "NewDishCommentListActivity", "pullrefresh"+tabIndex);
                    // Refresh restarts at page 1 and clears the total, so a stale count cannot
                    // keep load-more enabled if the new response fails.
                    page = 1;
                    commentCount = 0;
                    loadComments(page);
                }

                @Override
                public void onLoadMore() {
                    StatisticsHelper.logEvent(context, "NewDishCommentListActivity", "loadmore" + tabIndex);
                    // page itself is not advanced here; onCommentsLoaded increments it only if the
                    // requested page returns items, so a failed load-more retries the same number.
                    loadComments(page + 1);
                }
            });
            listView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
                @Override
                public void onPullDown() {
                    listView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
                }
            });
            progressBar.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = createAdapter(new ArrayList<DishCommentModel>());
                listView.setAdapter(adapter);
            }
            // Saved state takes priority over the arguments; both hold the same two keys.
            Bundle bundle = null;
            if (null != savedInstanceState) {
                bundle = savedInstanceState;

                dishId = bundle.getString(KEY_DISH_ID);
                tabIndex = bundle.getInt(KEY_TAB_INDEX);
            } else {
                bundle = getArguments();
                dishId = bundle.getString(KEY_DISH_ID);
                tabIndex = bundle.getInt(KEY_TAB_INDEX);
            }
            // This runs only after dishId and tabIndex are set, because buildParams reads both.
            loadComments(page);
        }

        @Override
        protected void a() {
            loading = false;
            // zanManager is a field initializer, so it exists from construction even though it is
            // declared at the end of the class.
            zanManager.release();
            super.a();
        }

        /**
         * Maps tabIndex to the server filter: 0 gives all, 1 gives img and 2 gives help, and any
         * other index leaves it empty. For example, tab 1 with page 3 requests the third page of
         * the img filter.
         */
        public List<BasicNameValuePair> buildParams(int page) {
            String img = "";
            if (0 == tabIndex) {
                img = "all";
            } else if (1 == tabIndex) {
                img = "img";
            } else if (2 == tabIndex) {
                img = "help";
            }
            List<BasicNameValuePair> params = ApiRequestParams.buildIdPageShowParams(dishId, page, img);
            return params;
        }

        /**
         * Builds a user agent from the app version and device id, adds an Authorization header
         * only when user info is present, and routes both success and error to onCommentsLoaded
         * with the requested page; an error passes null.
         */
        private void loadComments(final int page) {
            // The context is captured as a final local, so the callbacks toast into the same
            // context the request started with.
            final Context context = ensureContext();
            String userAgent = "Version:recipeapp" + CommonUtils.getVersionName(context) + ";udid:" + NewDishCommentListActivity.deviceId;
            HashMap<String, String> headers = new HashMap<>();
            try {
                if (UserSession.getInstance().userInfo != null) {
                    String auth = UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password;
                    headers.put("Authorization", "Basic " + Base64Encoder.encode(auth.getBytes("utf-8")));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            UILApplication.dataManager.request("https://api.recipes.example/v5/pl_list_new.php", NewDishCommentListResult.class, userAgent, headers, buildParams(page), new ContextResponseListener(context, "") {

                @Override
                public void onBaseResponse(Object object) {
                    onCommentsLoaded(context, page, (NewDishCommentListResult) object);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onCommentsLoaded(context, page, null);
                }
            });
        }

        /**
         * Merges one response into the list. A null result or a code other than 1 shows a toast
         * and counts as zero items. Page 1 replaces the list, ends the refresh, and updates the
         * tab titles and commentCount; later pages append only when they are non-empty.
         */
        private void onCommentsLoaded(Context context, int page, NewDishCommentListResult listResult) {
            ArrayList<DishCommentModel> models = new ArrayList<>();
            if (listResult != null && listResult.code == 1) {
                if (listResult.obj != null) {
                    models.addAll(listResult.obj);
                }
            } else {
                Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }
            if (page == 1) {
                lastRefreshTime = System.currentTimeMillis();
                progressBar.setVisibility(View.GONE);
                listView.finishRefresh();
                listView.setPullRefreshEnable(true);
                // Counts come only from a non-null result; on error commentCount keeps its old
                // value, which a refresh has already reset to 0.
                if(null != listResult){

                    // getActivity() returns null once the fragment is detached, so a late response
                    // skips the title update.
                    if(null != getActivity()){
                        NewDishCommentListActivity activity = (NewDishCommentListActivity) getActivity();
                        if(null != activity){
                            activity.updateTabTitles(listResult.all_num, listResult.have_img_num, listResult.help_num);
                        }
                    }

                    if(0 == tabIndex){
                        commentCount = listResult.all_num;
                    }else if (1 == tabIndex){
                        commentCount = listResult.have_img_num;
                    }else if(2 == tabIndex){
                        commentCount = listResult.help_num;
                    }
                }
                if (adapter == null) {
                    adapter = createAdapter(models);
                    listView.setAdapter(adapter);
                } else {
                    // Page 1 replaces the rows even when models is empty, so a failed first load
                    // leaves the list empty.
                    adapter.replaceItems(models, true);
                }

            } else {
                if (models.size() > 0) {
                    // this.page is the field being advanced; the parameter page is the number that
                    // was requested.
                    this.page++;
                    adapter.replaceItems(models, false);
                }
                listView.finishLoadMore();
            }
            // For example, with commentCount 25 and a first page of 10 items, 10 < 25 gives (true,
            // false). Once the adapter holds 25 items, a page above 1 gives (false, true) and a
            // first page gives (false, false).
            if (adapter != null && adapter.getCount() < commentCount) {
                listView.updateLoadState(true, false);
            } else {
                if (page <= 1) {
                    listView.updateLoadState(false, false);
                } else {
                    listView.updateLoadState(false, true);
                }
            }
        }

        /**
         * The listener routes row taps by action type to the detail screen, the report screen, the
         * user's space or the like toggle; reply and like first require checkLogin2 to pass.
         */
        private DishCommentAdapter createAdapter(List<DishCommentModel> models) {
            final Context context = ensureContext();
            DishCommentAdapter adapter = new DishCommentAdapter(context, models, new DishCommentView.ActionListener() {
                @Override
                public void onItemAction(int actionType, final DishCommentView view, final DishCommentModel dishCommentModel, final int postion) {
                    Context mContext = ensureContext();
                    // action types: 1 comment, 5 reply, 3 report, 6 see all, 2 user head, 4 like
                    if (1 == actionType) {
                        StatisticsHelper.logEvent(DishCommentFragment.this.context, "NewDishCommentListActivity", String.format("itemComment_click%d_%d",  tabIndex, postion));
                        NewDishCommentDetailActivity.start(mContext, dishCommentModel, "show", null);
                    } else if (5 == actionType) {
                        if (!checkLogin2()){
                            StatisticsHelper.logEvent(DishCommentFragment.this.context, "NewDishCommentListActivity", String.format("itemComment_unLogin_reply_click%d_%d",  tabIndex, postion));
                            return;
                        }
                        StatisticsHelper.logEvent(DishCommentFragment.this.context, "NewDishCommentListActivity", String.format("itemComment_reply_click%d_%d",  tabIndex, postion));
                        NewDishCommentDetailActivity.start(mContext, dishCommentModel, "reply_comment", null);
                    } else if (3 == actionType) {
                        StatisticsHelper.logEvent(DishCommentFragment.this.context, "NewDishCommentListActivity", String.format("itemComment_report_click%d_%d",  tabIndex, postion));
                        Intent i = new Intent(mContext, DishCommentReportActivity.class);
                        i.putExtra("dish_id", dishCommentModel.recipe_id);
                        i.putExtra("comment_id", dishCommentModel.comment_id);
                        i.putExtra("report_type", "dish_comment");
                        startActivity(i);
                    } else if (6 == actionType) {
                        StatisticsHelper.logEvent(DishCommentFragment.this.context, "NewDishCommentListActivity", String.format("itemComment_seeAll_click%d_%d",  tabIndex, postion));
                        NewDishCommentDetailActivity.start(mContext, dishCommentModel, "show", null);
                    } else if (2 == actionType) {
                        StatisticsHelper.logEvent(DishCommentFragment.this.context, "NewDishCommentListActivity", String.format("itemComment_userHead_click%d_%d",  tabIndex, postion));
                        // A missing model or user info opens the space with an empty id instead of
                        // throwing.
                        String userId = dishCommentModel != null && dishCommentModel.user_info != null ? dishCommentModel.user_info.user_id : "";
                        Navigator.openOthersSpace(mContext, userId, "全部评论", "");
                    } else if (4 == actionType) {
                        // Without a model there is nothing to like, so the tap is ignored.
                        if (dishCommentModel == null) {
                            return;
                        }
                        if (!checkLogin2()){
                            StatisticsHelper.logEvent(DishCommentFragment.this.context, "NewDishCommentListActivity", String.format("itemComment_unLogin_zan_click%d_%d",  tabIndex, postion));
                            return;
                        }
                        StatisticsHelper.logEvent(DishCommentFragment.this.context, "NewDishCommentListActivity", String.format("itemComment_zan_click%d_%d",  tabIndex, postion));
                        // The result updates only the tapped row's holder through the captured
                        // view; the list is not reloaded.
                        zanManager.toggleZan(ensureContext(), dishCommentModel, new CommentActionHelper.CommentActionListener() {
                            @Override
                            public void onZanChanged(boolean on, int count) {
                                view.getHolder().setZan(on, count);
                            }

                            @Override
                            public void onReplyResult(DishCommentReplyModel model, boolean success) {

                            }
                        });
                    }
                }

                // postion indexes the comment and position indexes the reply within it, and both
                // appear in the event name; for example, tab 0, comment 2, reply 1 gives
                // itemReply_reply_click0_2_1.
                @Override
                public void onReplyAction(int actionType, final DishCommentModel dishCommentModel, final int postion, final DishCommentReplyModel model, final int position) {
                    // action types: 1 reply, 2 report, 3 user head
                    if (1 == actionType) {
                        if (!checkLogin2()){
                            StatisticsHelper.logEvent(DishCommentFragment.this.context, "NewDishCommentListActivity", String.format("itemReply_unLogin_reply_click%d_%d_%d",  tabIndex, postion, position));
                            return;
                        }
                        StatisticsHelper.logEvent(DishCommentFragment.this.context, "NewDishCommentListActivity", String.format("itemReply_reply_click%d_%d_%d",  tabIndex, postion, position));
                        NewDishCommentDetailActivity.start(context, dishCommentModel, "reply_reply", model);
                    } else if (2 == actionType) {
                        StatisticsHelper.logEvent(DishCommentFragment.this.context, "NewDishCommentListActivity", String.format("itemReply_report_click%d_%d_%d",  tabIndex, postion, position));
                        Intent i = new Intent(context, DishCommentReportActivity.class);
                        i.putExtra("dish_id", model.recipe_id);
                        i.putExtra("comment_id", model.comment_id);
                        i.putExtra("report_type", "dish_comment");
                        startActivity(i);
                    } else if (3 == actionType) {
                        StatisticsHelper.logEvent(DishCommentFragment.this.context, "NewDishCommentListActivity", String.format("itemReply_userHead_click%d_%d_%d",  tabIndex, postion, position));
                        String userId = model != null && model.user_info != null ? model.user_info.user_id : "";
                        Navigator.openOthersSpace(context, userId, "全部评论", "");
                    }

                }
            });
            return adapter;
        }

        /**
         * Returns true when logged in. Otherwise it shows a toast, starts LoginActivityV2 and
         * returns false, so callers only need to return.
         */
        public boolean checkLogin2() {
            Context context = ensureContext();
            if (!UserSession.getInstance().isLoggedIn()) {
                Toast.makeText(ensureContext(), "您尚未登录，需要登录后才能进行操作哦", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, LoginActivityV2.class);
                startActivity(intent);
                return false;
            }
            return true;
        }

        /**
         * One helper per fragment, shared by every like toggle in this list.
         */
        private CommentActionHelper zanManager = new CommentActionHelper();
    }

    /**
     * Supplies the tab views and tab fragments to the pager indicator, and remembers each built
     * tab view so setTitles can relabel it in place.
     */
    private class DishCommentTabAdapter extends shizhefei.view.indicator.c_2.a_2 {

        /**
         * Plain labels shown until some tab's first page reports counts; setTitles replaces the
         * whole array.
         */
        private String[] titles = { "全部", "有图", "提问" };
        /**
         * Maps tab position to holder, filled as each tab view is built.
         */
        private SparseArray<TabViewHolder> tabViews = new SparseArray<TabViewHolder>();
        private LayoutInflater inflater;

        public DishCommentTabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        /**
         * Always three tabs, matching the titles array and the tab indices that buildParams maps.
         */
        @Override
        public int a() {
            return 3;
        }

        /**
         * A recycled view reuses the holder stored in its tag. The divider line is hidden only for
         * the first tab. Titles are read at build time, so a tab built after setTitles already
         * shows counts.
         */
        @Override
        public View a(int position, View convertView, ViewGroup container) {
            TabViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_indicator_view, container, false);
                holder = new TabViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_name);
                holder.line = convertView.findViewById(R.id.v_line);
                convertView.setTag(holder);
            } else {
                holder = (TabViewHolder) convertView.getTag();
            }
            if(0 == position){
                holder.line.setVisibility(View.INVISIBLE);
            }else{
                holder.line.setVisibility(View.VISIBLE);
            }
            holder.title.setText(titles[position]);
            tabViews.put(position, holder);
            return convertView;
        }

        @Override
        public Fragment a(int position) {
            DishCommentFragment fragment = new DishCommentFragment();
            Bundle bundle = new Bundle();
            bundle.putString(DishCommentFragment.KEY_DISH_ID, dishId);
            bundle.putInt(DishCommentFragment.KEY_TAB_INDEX, position);
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Replaces the label array and rewrites the text of every tab built so far; tabs built
         * later read the new array.
         */
        public void setTitles(String[] newTitles) {
            this.titles = newTitles;
            for (int i = 0; i < tabViews.size(); i++) {
                TabViewHolder holder = tabViews.get(i);
                holder.title.setText(titles[i]);
            }
        }

        class TabViewHolder {
            TextView title;
            View line;
        }
    }
}
