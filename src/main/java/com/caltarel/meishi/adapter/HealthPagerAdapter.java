/*
 * Builds a swipeable set of health-article tabs, one per category, each holding a paged list of
 * dishes with an optional auto-scrolling banner header. instantiateItem reuses one inflated view
 * per position and either starts a first-page request or rebinds the dish list already held in
 * that tab's HealthPage. Responses go through the shared healthResult field into bindList, which
 * either sets up the adapter, header and listeners on page 1 or appends rows on later pages.
 * Scrolling to the list's end bumps the tab's page and calls loadNextPage, which is gated by the
 * adapter-wide requesting flag. bindHeader wires the banner pager, its indicator and the per-tab
 * timer that advances it.
 */
package com.caltarel.meishi.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.mode.HomeTopImgInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.HealthResult;
import com.caltarel.meishi.ui.ArticleDetailActivity;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.TrackingUtils;
import com.caltarel.meishi.view.CirclePageIndicator2;
import com.caltarel.meishi.view.MyViewPager;
import com.caltarel.meishi.view.XListView;
import com.viewpagerindicator.IconPagerAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tab state lives in two parallel structures indexed by pager position: pageViews holds the
 * inflated layouts and pages holds the data, paging and header state for the same index.
 */
public class HealthPagerAdapter extends PagerAdapter implements IconPagerAdapter{
    BaseActivity activity;
    HealthResult healthResult;
    /**
     * May be null or empty, in which case the adapter runs as a single uncategorised tab and
     * requests go out without a cid parameter.
     */
    List<HealthResult.classesInfo> categories;
    String pageName;
    /**
     * One flag for the whole adapter, so a next-page request on any tab blocks next-page requests
     * on every other tab until its response or error arrives.
     */
    boolean requesting;
    boolean loading;
    /**
     * Filled once in the constructor and never rebuilt, so a view removed in destroyItem is added
     * back as the same instance with its list and header intact.
     */
    List<View> pageViews = new ArrayList<View>();
    /**
     * Slot 0 is filled in the constructor from the caller's data; other slots stay null until
     * their position is first instantiated.
     */
    public HealthPage[] pages;
    int tabHeight = 0;
    
    public HealthPagerAdapter(BaseActivity activity, String pageName,List<HealthResult.classesInfo> classesInfos, List<DishInfo> data,List<HomeTopImgInfo> topImgs) {

        tabHeight = DensityUtils.dipToPx(activity, 44.0F);

        this.pageName = pageName;
        categories = classesInfos;
        this.activity = activity;
        // With N categories, N layouts are inflated; otherwise exactly one layout and one page
        // slot are created.
        if(classesInfos !=null && classesInfos.size()>0){
            pages = new HealthPage[classesInfos.size()];
            for (HealthResult.classesInfo info : classesInfos) {
                View view = View.inflate(activity, R.layout.pager_health, null);
                pageViews.add(view);
            }
        }else{
            pages = new HealthPage[1];
            View view = View.inflate(activity, R.layout.pager_health, null);
            pageViews.add(view);
        }
        // The first tab starts with the data passed in, so if that data is non-null its first
        // display goes straight to restoreList without a request.
        pages[0] = new HealthPage(activity,0, data, topImgs);
        pages[0].autoScroll = true;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // Falls back to the position as text, for example "0", when there are no categories.
        return categories!=null && categories.size()>0 ? categories.get(position).title: position+"";
    }

    @Override
    public int getCount() {
        return categories !=null ?categories.size():1;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }


    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached; pages[position] keeps its dishes, adapter and paging state
        // for the next instantiateItem.
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View v = pageViews.get(position);
        final XListView articleList = (XListView)v.findViewById(R.id.lv_health);

        // Taken together, the condition creates a fresh page only when the slot is still null, so
        // a returning tab keeps its loaded state.
        if((pages[position]==null || !pages[position].headerAdded) && pages[position]==null)
            pages[position] = new HealthPage(activity,position, null,null);

        final View progress = v.findViewById(R.id.progressbar);
        progress.setVisibility(View.VISIBLE);
        articleList.startLoadMore();



        // A null dish list means either a page never loaded or a pull-to-refresh cleared it, so a
        // new first-page request is needed.
        if (pages[position].dishes == null) {


            loadFirstPage(progress, articleList, pages[position],position);
        } else {
            progress.setVisibility(View.GONE);
            restoreList(articleList, pages[position],position);
        }

        container.addView(v);

        return v;
    }
    private void loadFirstPage(final View progress, final XListView articleList,final HealthPage tab,final int position) {

        // Identifies the client by app version name and device id; only the first-page request
        // passes this string.
        String ua = "Version:recipes"+CommonUtils.getVersionName(activity)+";udid:"+BaseActivity.deviceId;

        Map<String,String> params=new HashMap<>();
        params.put("format","json");
        params.put("page",String.valueOf(tab.page));
        // The category id is chosen by pager position, so position 2 requests
        // categories.get(2).id.
        if(categories!=null) params.put("cid",String.valueOf(categories.get(position).id));

        Map<String, String> userAgent = new HashMap<>();
        try {
            // When a user is signed in, the header is HTTP Basic: the UTF-8 bytes of
            // "email:password" are Base64-encoded and prefixed with "Basic ".
            if(UserSession.getInstance().userInfo!=null)
                userAgent.put("Authorization", "Basic "+ Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UILApplication.dataManager.request("https://api.recipes.example/v5/health_main.php?format=json", HealthResult.class,ua, userAgent, params,
                new ContextResponseListener(activity,"") {
                    @Override
                    public void onBaseResponse(Object response) {
                        // progress is null when this call comes from pull-to-refresh, because the
                        // list's own refresh header shows progress then.
                        if(progress!=null) progress.setVisibility(View.GONE);
                        articleList.finishRefresh();

                        // The response is stored in the shared field because bindList reads
                        // healthResult.list instead of a parameter.
                        healthResult = (HealthResult)response;
                        tab.dishes = healthResult.list;
                        tab.topImages = healthResult.top_imgs;
                        bindList(articleList, tab, position);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if(progress!=null) progress.setVisibility(View.GONE);
                        articleList.finishRefresh();
                        // A failed first load only shows a short toast; dishes stay null, so the
                        // next instantiateItem or pull-to-refresh tries again.
                        Toast.makeText(activity,"吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Callers increment tab.page before calling, so the request asks for the page after the one
     * already shown.
     */
    private synchronized void loadNextPage(final XListView articleList,final HealthPage tab,final int position){

        if(!requesting){
            requesting = true;
            Map<String,String> params=new HashMap<>();
            params.put("format","json");
            params.put("page",String.valueOf(tab.page));
            if(categories!=null) params.put("cid",String.valueOf(categories.get(position).id));

            Map<String, String> userAgent = new HashMap<>();
            try {
                if(UserSession.getInstance().userInfo!=null)
                    userAgent.put("Authorization", "Basic "+ Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            UILApplication.dataManager.request("https://api.recipes.example/v5/health_main.php?format=json", HealthResult.class,userAgent, params,
                    new ContextResponseListener(activity,"") {
                        @Override
                        public void onBaseResponse(Object response) {
                            HealthResult tempD = (HealthResult)response;
                            healthResult = tempD;
                            // bindList takes the append branch here because tab.page is above 1 by
                            // now.
                            bindList(articleList, tab, position);
                            requesting = false;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Rolls back the increment so the next scroll-to-end asks for the same
                            // page again; for example a failed page 3 leaves page at 2, and the
                            // next trigger moves it back to 3. Page 1 is never decremented.
                            if(tab.page-1>0)tab.page--;
                            requesting = false;
                        }
                    });
        }
    }
    protected void bindList(final XListView list,final HealthPage tab,final int position){
        // Does nothing while the tab has no dishes, for example after a refresh has cleared them
        // and before the reply arrives.
        if(tab.dishes!=null){

            if(tab.page ==1){
                // A first page under 10 rows is taken as the whole result set, so the footer is
                // switched off and no further paging is tried.
                if(tab.dishes.size()<10){
                    list.updateLoadState(false, false);
                    tab.hasMoreData = false;
                }

                tab.listAdapter = new ArticleAdapter(activity, tab.dishes);

                list.setAdapter(tab.listAdapter);

                // Must run after setAdapter so the header logic sees the list already bound.
                bindHeader(tab,list);


                list.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
                    @Override
                    public void onPullDown() {

                        list.setRefreshTime(CommonUtils.formatRecentTime(tab.refreshTime));

                    }
                });
                list.setXListViewListener(new XListView.OnXListViewListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh resets paging to the first page and clears the dishes so
                        // bindList takes the setup branch again when the reply arrives.
                        tab.page =1;
                        tab.hasMoreData = true;
                        tab.dishes = null;
                        loadFirstPage(null, list, tab,position);
                        StatisticsHelper.logEvent(activity, pageName, "refreshHeader");
                    }

                    @Override
                    public void onLoadMore() {

                    }
                });
                list.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                        // The arguments are first visible row, visible count and total count; the
                        // trigger fires when they meet the end, for example 12 + 8 == 20, and only
                        // while the footer exists, more data is expected and no request is in
                        // flight.
                        if(arg3>0 && list.getFooterViewsCount()>0 && arg1+arg2==arg3 && tab.hasMoreData && !requesting){
                            tab.page ++;
                            loadNextPage(list, tab,position);
                            StatisticsHelper.logEvent(activity, pageName, "refreshFooter");
                        }

                    }
                });
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions from the list include header rows, so the header count is
                        // subtracted; with a banner header, clicked position 1 maps to dish 0.
                        DishInfo o = (DishInfo)tab.listAdapter.getItem(position-list.getHeaderViewsCount());
                        Intent intent = new Intent(activity, ArticleDetailActivity.class);
                        intent.putExtra("dish_id", o.id);
                        activity.startActivity(intent);
                        StatisticsHelper.logEvent(activity, pageName, "recipeDetail");
                    }
                });

                tab.dishes = healthResult.list;

            }else{
                // On later pages an empty reply is the end-of-data signal, not a short page as in
                // the first-page rule.
                if(healthResult.list.size()==0){
                    list.updateLoadState(false, false);
                    tab.hasMoreData = false;
                }else{
                    // Keeps the tab's dish list in step with the adapter so restoreList can
                    // rebuild it after the view is reattached.
                    if(tab.dishes!=null) tab.dishes.addAll(healthResult.list);
                    tab.listAdapter.addDishes(healthResult.list);
                }
            }


        }

    }

    /**
     * Rebinds a tab from held state without any request; the same listeners as bindList's
     * first-page setup are attached again.
     */
    private void restoreList(final XListView list,final HealthPage tab,final int position) {
        // Reapplies an end-of-data footer state already reached, so a restored finished tab does
        // not try to load more.
        if(!tab.hasMoreData) list.updateLoadState(tab.hasMoreData,false);
        // Reuses the existing adapter when present so appended rows and scroll data survive a
        // reattach.
        if(tab.listAdapter==null)
            tab.listAdapter = new ArticleAdapter(activity, tab.dishes);
        list.setAdapter(tab.listAdapter);

        bindHeader(tab,list);


        list.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
            @Override
            public void onPullDown() {

                list.setRefreshTime(CommonUtils.formatRecentTime(tab.refreshTime));

            }
        });
        list.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
                tab.page =1;
                tab.hasMoreData = true;
                tab.dishes = null;
                loadFirstPage(null, list, tab,position);
                StatisticsHelper.logEvent(activity, pageName, "refreshHeader");
            }

            @Override
            public void onLoadMore() {

            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                // Same end-of-list check as in bindList: all three scroll counts must meet the
                // total before the page is incremented.
                if(arg3>0 && list.getFooterViewsCount()>0 && arg1+arg2==arg3 && tab.hasMoreData && !requesting){
                    tab.page ++;
                    loadNextPage(list, tab,position);
                    StatisticsHelper.logEvent(activity, pageName, "refreshFooter");
                }

            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DishInfo o = (DishInfo)tab.listAdapter.getItem(position-list.getHeaderViewsCount());
                Intent intent = new Intent(activity, ArticleDetailActivity.class);
                intent.putExtra("dish_id", o.id);
                activity.startActivity(intent);
                StatisticsHelper.logEvent(activity, pageName, "recipeDetail");
            }
        });

    }

    private void bindHeader(final HealthPage page,final XListView list) {
        // A header is shown only for a non-empty image list; otherwise any header added earlier is
        // removed.
        if(page.topImages!=null && page.topImages.size()>0){
            // headerAdded stops the same header view from being added twice when bindList or
            // restoreList runs again for this tab.
            if(!page.headerAdded){
                list.addHeaderView(page.headerView, null, false);
                page.headerAdded = true;
            }

            // A new banner adapter is built on every bind so the pager reflects the current
            // topImages.
            HomeTopImgPagerAdapter topPagerAdapter = new HomeTopImgPagerAdapter(activity, pageName, page.topImages);
            page.topPager.setAdapter(topPagerAdapter);
            // start far from zero on a multiple of the image count so the banner can be swiped both ways
            if(page.topImages.size()>0)
                page.topPager.setCurrentItem(210000 - 210000 % page.topImages.size());
            page.topIndicator.setViewPager(page.topPager);
            page.topIndicator.invalidate();
            page.topIndicator.requestLayout();

            page.topIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    try {
                        // Maps the large pager index back to a real image; 209991 % 11 gives image
                        // 1, whose view-tracking URL is then reported.
                        int firstIndex = arg0 % page.topImages.size();
                        HomeTopImgInfo info = page.topImages.get(firstIndex);
                        StatisticsHelper.logEvent(activity, pageName, "Top_pageSelect_" + firstIndex);
                        TrackingUtils.track(activity, info.pv_trackingURL);

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

            });
            page.topPager.setOnTouchListener(new View.OnTouchListener() {
                float startX;
                float startY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Each new touch first lets the list intercept again, so a vertical
                            // drag still scrolls the list.
                            page.topPager.requestDisallowInterceptTouchEvent(false);
                            startX = event.getRawX();
                            startY = event.getRawY();
                            page.touching = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            page.touching = true;
                            // timerStopped ensures the timer is cancelled once per drag rather
                            // than on every move event.
                            if(!page.timerStopped){
                                page.timerStopped = true;
                                page.stopTimer();
                            }

                            // horizontal drag: keep the list from taking over the gesture
                            if (Math.abs(startX - event.getRawX()) > 20) {
                                page.topPager.requestDisallowInterceptTouchEvent(true);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            MyViewPager.dragging = false;
                            page.touching = false;
                            page.topPager.requestDisallowInterceptTouchEvent(false);
                            // Auto-advance resumes on release or cancel, with the timer's full
                            // initial delay before the next step.
                            page.startTimer();
                            page.timerStopped = false;
                            break;
                    }
                    // Returning false leaves the event to the pager itself, so swiping still
                    // works.
                    return false;
                }
            });
            // Binding restarts the timer; startTimer cancels any earlier timer first, so only one
            // runs per tab.
            page.startTimer();
        }
        else{
            if(page.headerAdded) list.removeHeaderView(page.headerView);
        }
    }

    /**
     * Per-tab state: paging counters, loaded dishes, the list adapter, and a banner header view
     * created with the page.
     */
    public class HealthPage{

        /**
         * Set once the header view is inside the list; checked before both adding and removing it.
         */
        boolean headerAdded = false;
        Timer timer;
        /**
         * Set by the banner touch listener and read by the timer thread to skip auto-advance
         * during a touch.
         */
        boolean touching;

        boolean timerStopped;

        BaseActivity activity;
        public int index;

        public ArticleAdapter listAdapter;
        long refreshTime = 0;

        public int page=1;

        public boolean hasMoreData=true;

        public List<DishInfo> dishes;

        /**
         * Each page inflates its own header, so banners and timers on different tabs do not share
         * views.
         */
        View headerView = View.inflate(HealthPagerAdapter.this.activity, R.layout.header_health_activity, null);
        View headerRoot = headerView.findViewById(R.id.header_root);
        MyViewPager topPager = (MyViewPager)headerView.findViewById(R.id.viewpager_top);
        CirclePageIndicator2 topIndicator = (CirclePageIndicator2) headerView.findViewById(R.id.indicator_top);
        public List<HomeTopImgInfo> topImages;

        /**
         * Only the first tab is set to true in the constructor; other tabs keep their timer
         * running but never advance the banner.
         */
        public boolean autoScroll = false;

        public HealthPage(BaseActivity activity,int index, List<DishInfo> data,List<HomeTopImgInfo> topImgs) {
            this.dishes = data;
            this.topImages = topImgs;
            this.activity = activity;
            this.index = index;
        }
        public void stopTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        /**
         * Replaces any running timer before scheduling a new one, so repeated binds do not stack
         * timers.
         */
        public void startTimer() {
            Log.i("12345","startTimer:"+ index);
            stopTimer();
            timer = new Timer();
            // advance the top banner every five seconds while it is not being touched
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // An indicator with no pages cancels the timer, ending auto-advance until
                    // startTimer is called again.
                    if (topIndicator.pageCount == 0) {
                        timer.cancel();
                    } else if (!touching && !topPager.isFakeDragging() && autoScroll) {
                        // Timer tasks run on a background thread, so the pager is moved on the UI
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int currentItem = topPager.getCurrentItem();

                                topPager.setCurrentItem(currentItem + 1, true);
                                // Keeps the indicator in range; with 11 pages and current item
                                // 209999 it is set to 210000 % 11, which is 10.
                                topIndicator.setCurrentItem((currentItem + 1) % topIndicator.pageCount);

                            }
                        });

                    }
                }
            }, 5000, 5000);
        }
    }
}
