/*
 * Shows a flash sale screen with one tab per time slot, each tab holding a countdown header and a
 * paged goods list. On the first resume, the activity requests the slot schedule once, sending a
 * user-agent string and, when a user is logged in, a Basic auth header. A successful response
 * draws divider lines and wires the indicator and the ViewPager through indicatorHelper. After the
 * first layout it selects the slot flagged isnow. That slot's fragment reuses the activity's
 * response as its first page, while other fragments fetch by slot id. The loading and loaded flags
 * gate repeat requests, and each fragment's active flag stops late callbacks from touching its
 * views.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.ShareDialog;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.GoodsListAdapter2;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.mode.ListGoodsInfo1;
import com.caltarel.meishi.mode.SocialShareInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.FlashSaleListResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import shizhefei.a.b_2;
import shizhefei.view.indicator.FixedIndicatorView;
import shizhefei.view.indicator.c_2;
import shizhefei.view.indicator.a.a_2;
import shizhefei.view.indicator.a.d;

public class FlashSaleListActivity extends BaseActivity{
    private static final String PAGE_NAME="buy_quickbuy_list";
    private FixedIndicatorView indicator;
    private ViewPager viewPager;
    /**
     * Set only at the end of renderTabs, so every onResume retries the request until a response
     * has actually been rendered.
     */
    private boolean loaded=false;
    /**
     * Guards against overlapping requests; both the success and the error callback clear it, so a
     * failed load can be retried on the next resume.
     */
    private boolean loading=false;
    private LinearLayout bgLayout;
    private View shareButton;
    /**
     * Comes from the latest response; stays null until tabs are rendered, and then controls
     * whether the share button is visible.
     */
    private SocialShareInfo shareInfo;
    /**
     * Built lazily on the first share click from the shareInfo of that moment, then reused; a
     * later shareInfo does not rebuild it.
     */
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_sale_list);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsHelper.recordEvent(PAGE_NAME);
        StatisticsHelper.logEvent(this,PAGE_NAME,"page_show");
        // A reload happens only while nothing has been rendered yet; once loaded is true, resuming
        // only logs statistics.
        if(!loaded){
            loadData();
        }
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(PAGE_NAME);
        super.onPause();
    }

    private void initViews() {
        initTitleBar();
        bgLayout=(LinearLayout)findViewById(R.id.ll_bg);
        // Clears the layout's children so the only children left are the dividers that renderTabs
        // adds later.
        bgLayout.removeAllViews();
    }

    private c_2 indicatorHelper;
    /**
     * The synchronized modifier together with the loading check lets only one request be in flight
     * at a time.
     */
    private synchronized void loadData() {
        if(!loading){
            loading=true;
            showLoading();
            // For example, a version name of 5.2 gives "Version:foodapp5.2;udid:" followed by the
            // deviceId field.
            String ua="Version:foodapp"+ CommonUtils.getVersionName(this)+";udid:"+deviceId;
            HashMap<String,String> header=new HashMap<>();
            try {
                // Credentials are sent only when a session user exists; the text email:password is
                // encoded as UTF-8 and then Base64. Java guarantees UTF-8, so the catch exists
                // only to satisfy the checked exception.
                if(UserSession.getInstance().userInfo!=null){
                    header.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email
                            + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url="http://api.foodapp.example/v5/flashsale_location.php";
            // No time or page parameter is sent; the response supplies the tab list, and the tab
            // adapter hands the same response to the current slot's fragment as its first page.
            HashMap<String,String> params=new HashMap<String, String>();
            UILApplication.dataManager.request(url,FlashSaleListResult.class, ua, header, params, new ContextResponseListener(this, "") {
                @Override
                public void onBaseResponse(Object response) {
                    // The spinner is closed before the result is checked, so it closes on both
                    // outcomes.
                    FlashSaleListActivity.this.closeLoading();
                    FlashSaleListResult result=(FlashSaleListResult)response;
                    // Only code 1 counts as success; any other outcome shows the error toast and
                    // leaves loaded false, so the next resume retries.
                    if(result==null||result.code!=1){
                        Toast.makeText(FlashSaleListActivity.this,"吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
                    }else{
                        renderTabs(result);
                    }
                    loading=false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    FlashSaleListActivity.this.closeLoading();
                    Toast.makeText(FlashSaleListActivity.this,"吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
                    loading=false;
                }
            });
        }
    }

    private void initTitleBar() {
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.tv_pre_title)).setText(CommonUtils.getFourSpaces(getIntent()));
        findViewById(R.id.top_btns).setVisibility(View.GONE);
        TextView titleView=(TextView)findViewById(R.id.tv_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("为您优选好物");
        shareButton=findViewById(R.id.iv_share);
        // The share listener is attached only if the layout has the iv_share view; a click with no
        // shareInfo and no dialog only logs the event.
        if(shareButton!=null){
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(FlashSaleListActivity.this,PAGE_NAME,"shareClick");
                    if (shareDialog == null&&shareInfo!=null) {
                        shareDialog = new ShareDialog(umSocialService, FlashSaleListActivity.this, shareInfo.share_title,
                                shareInfo.share_content, shareInfo.share_img, shareInfo.share_url);
                    }
                    if (shareDialog != null) {
                        shareDialog.showShareDialog();
                    }
                }
            });
        }
    }

    private void renderTabs(FlashSaleListResult result) {
        // Returns without setting loaded, so a response with no time_shop list is requested again
        // on the next resume.
        if(result==null||result.time_shop==null)return;
        shareInfo=result.share;
        if(shareInfo!=null){
            shareButton.setVisibility(View.VISIBLE);
        }else{
            shareButton.setVisibility(View.GONE);
        }
        indicator=(FixedIndicatorView)findViewById(R.id.tab_indicator);
        indicator.setScrollBar(new a_2(getApplicationContext(), Color.parseColor("#FF4C38"),
                0, d.a_2.CENTENT_BACKGROUND));

        viewPager=(ViewPager)findViewById(R.id.tab_viewPager);
        // Keeps up to four pages on each side of the current one alive, so neighbouring fragments
        // keep their lists and timers while the user swipes.
        viewPager.setOffscreenPageLimit(4);
        indicatorHelper=new c_2(indicator,viewPager);
        // Logs each page change with the new tab index.
        indicatorHelper.a(new c_2.d() {
            @Override
            public void a(int previousPosition, int currentPosition) {
                StatisticsHelper.logEvent(FlashSaleListActivity.this,PAGE_NAME,"pageSelect_"+currentPosition);
            }
        });
        int selectIndex=0;
        // Example: a displayWidth of 1080 px gives itemWidth = 270 - 1 = 269, so each slot is a
        // 269 px margin plus a 1 px line.
        int totalWidth=displayWidth;
        int vWidth=DensityUtils.dipToPx(this,50.0F);
        // four tabs share the screen width; each divider sits after one tab
        int itemWidth=(int)(totalWidth/ 4.000f)-1;
        bgLayout.removeAllViews();
        // With n tabs this adds n-1 dividers, each 1 px wide and 50 dp high. Stacked left margins
        // place them at x = 269, 539 and 809 on a 1080 px screen. If several tabs have isnow == 1,
        // the last one wins; if none does, tab 0 is selected.
        for(int i=0;i<result.time_shop.size();i++){
            FlashSaleListResult.TabInfo tab=result.time_shop.get(i);
            if(i<result.time_shop.size()-1){
                View vLine=new View(this);
                vLine.setBackgroundColor(Color.parseColor("#333333"));
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(1,vWidth);
                params.leftMargin=itemWidth;
                vLine.setLayoutParams(params);
                bgLayout.addView(vLine);
            }
            // the tab that is currently running is selected initially
            if(tab.isnow==1){
                selectIndex=i;
            }
        }
        // The adapter is created only after selectIndex is known; it decides which tab's fragment
        // receives the full response.
        indicatorHelper.a(new FlashSaleTabAdapter(getSupportFragmentManager(),result));
        final int selectedIndex=selectIndex;
        // Selection waits for the indicator's first global layout, so its children are measured
        // before setCurrentItem. The listener removes itself so it runs only once.
        indicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                indicator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                indicator.setCurrentItem(selectedIndex);
                viewPager.setCurrentItem(selectedIndex);
                indicatorHelper.g();
            }
        });
        // Set last, after all views are wired, so that an early return above leaves a retry
        // possible.
        loaded=true;
    }

    /**
     * Feeds the indicator and the pager from the same tabs list, so position i is both tab view i
     * and fragment i.
     */
    private class FlashSaleTabAdapter extends c_2.a_2 {
        private LayoutInflater inflater;
        private FlashSaleListResult result;
        private List<FlashSaleListResult.TabInfo> tabs;
        public FlashSaleTabAdapter(FragmentManager fm,FlashSaleListResult result) {
            super(fm);
            inflater=LayoutInflater.from(getApplicationContext());
            this.result=result;
            // tabs stays null when time_shop is missing, which makes the count 0; renderTabs has
            // already returned in that case.
            if(result.time_shop!=null){
                this.tabs=result.time_shop;
            }
        }

        @Override
        public int a() {
            return tabs!=null?tabs.size():0;
        }

        @Override
        public View a(int position, View convertView, ViewGroup container) {
            TabViewHolder holder;
            // A recycled indicator view keeps its TabViewHolder in its tag, so findViewById runs
            // only once per inflated view.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.flash_sale_tab_indicator_view,container,false);
                holder=new TabViewHolder();
                holder.timeText=(TextView)convertView.findViewById(R.id.tv_time);
                holder.statusText=(TextView)convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            }else{
                holder=(TabViewHolder)convertView.getTag();
            }
            FlashSaleListResult.TabInfo tab=tabs.get(position);
            holder.statusText.setText(tab.des);
            holder.timeText.setText(tab.time);
            return convertView;
        }

        @Override
        public Fragment a(int position) {
            FlashSaleListFragment fragment=new FlashSaleListFragment();
            Bundle args=new Bundle();
            FlashSaleListResult.TabInfo tabInfo=tabs.get(position);
            // only the current tab reuses the already loaded first page
            if(tabInfo.isnow==1){
                args.putSerializable(FlashSaleListFragment.TAB_INFO_KEY,tabInfo);
                // The entire response, lists included, is put into the fragment arguments, so
                // FlashSaleListResult must be Serializable.
                args.putSerializable(FlashSaleListFragment.INIT_DATA_KEY, result);
            }else{
                args.putSerializable(FlashSaleListFragment.TAB_INFO_KEY,tabInfo);
            }
            fragment.setArguments(args);
            return fragment;
        }
    }

    static class TabViewHolder {
        TextView timeText;
        TextView statusText;
    }

    /**
     * One page of the pager. It loads goods for a single slot in pages and shows a header with a
     * banner and a countdown. It also refreshes its rows when the update broadcast arrives.
     */
    static class FlashSaleListFragment extends b_2 {
        static final String TAB_INFO_KEY="tab_info";
        static final String INIT_DATA_KEY="init_data";
        /**
         * Cached by onActivityCreated and by setup, so callbacks can still reach a context when
         * getActivity() returns null.
         */
        private Activity activity;
        private FlashSaleListResult.TabInfo tabInfo;
        private XListView listView;
        private ProgressBar progressBar;
        private FlashSaleListResult initData;
        private GoodsListAdapter2 adapter;
        private ImageView headerImage;
        private TextView timerText;
        private TextView descText;
        private TextView statusText;
        private CountDownTimer countDownTimer;
        /**
         * True between setup in a(Bundle) and teardown in a(); network responses and timer
         * callbacks do nothing while it is false.
         */
        private boolean active=false;
        private ImageLoaderHelper imageLoader=new ImageLoaderHelper(R.drawable.loading_common_img);
        /**
         * Returns the cached activity, falling back to getActivity() only when nothing is cached;
         * the result can still be null.
         */
        private Activity getActivitySafe(){
            if(activity==null){
                activity=getActivity();
            }
            return activity;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            activity=getActivity();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if(tabInfo!=null){
                outState.putSerializable(TAB_INFO_KEY,tabInfo);
            }
        }

        @Override
        protected void a() {
            if(receiverRegistered){
                if(getActivity()!=null){
                    getActivity().unregisterReceiver(updateReceiver);
                }
                receiverRegistered=false;
            }
            if(countDownTimer!=null){
                countDownTimer.cancel();
                countDownTimer=null;
            }
            active=false;
            super.a();
        }

        /**
         * The last page that produced items; load-more asks for page+1, and the counter advances
         * only when that page is non-empty.
         */
        private int page=1;

        @Override
        protected void a(Bundle savedInstanceState) {
            super.a(savedInstanceState);
            active=true;
            View view=m.inflate(R.layout.fragment_flash_sale_list,null);
            a(view);
            activity=getActivity();
            progressBar=(ProgressBar) view.findViewById(R.id.pb1);
            listView=(XListView) view.findViewById(R.id.lv_list);
            // Pull-to-refresh is off, and load-more stays off until the first page shows whether a
            // full page of at least 10 items came back.
            listView.setPullRefreshEnable(false);
            listView.updateLoadState(false,false);
            listView.setXListViewListener(new XListView.OnXListViewListener() {
                @Override
                public void onRefresh() {

                }

                @Override
                public void onLoadMore() {
                    StatisticsHelper.logEvent(getActivitySafe(),"buy_quickbuy_list","loadmore");
                    loadPage(page+1);
                }
            });
            // The progress bar stays visible until page 1 arrives through onPageLoaded.
            progressBar.setVisibility(View.VISIBLE);
            if(savedInstanceState!=null) {
                tabInfo=(FlashSaleListResult.TabInfo) savedInstanceState.getSerializable(TAB_INFO_KEY);
                loadPage(page);
            }else{
                Bundle extras=getArguments();
                tabInfo=(FlashSaleListResult.TabInfo)extras.getSerializable(TAB_INFO_KEY);
                initData=(FlashSaleListResult)extras.getSerializable(INIT_DATA_KEY);
                // initData is present only for the isnow tab; every other tab starts with a
                // network request.
                if(initData==null){
                    loadPage(page);
                }else{
                    // Renders synchronously from the activity's response without a request,
                    // treating it as page 1.
                    page=1;
                    onPageLoaded(getActivitySafe(),page,initData);
                }
            }
            // Registration depends on an attached activity, and the flag records it, so teardown
            // unregisters only what was registered.
            if(getActivity()!=null){
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.caltarel.meishi.action.flashsale.alarm.updateui");
                getActivity().registerReceiver(updateReceiver, filter);
                receiverRegistered=true;
            }
        }

        private void loadPage(final int pageNo){
            // The context is captured here and passed through to onPageLoaded, which uses it for
            // the error toast.
            final Context context=getActivitySafe();
            String ua="Version:foodapp"+ CommonUtils.getVersionName(context)+";udid:"+deviceId;
            HashMap<String,String> header=new HashMap<String,String>();
            try {
                if(UserSession.getInstance().userInfo!=null){
                    header.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email
                            + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url="http://api.foodapp.example/v5/flashsale_location.php";
            HashMap<String,String> params=new HashMap<String, String>();
            // The time parameter is sent only when the slot has an id; page is always sent, for
            // example "2" for the first load-more.
            if(tabInfo!=null&&tabInfo.id!=null){
                params.put("time",tabInfo.id);
            }
            params.put("page",String.valueOf(pageNo));
            UILApplication.dataManager.request(url,FlashSaleListResult.class, ua, header, params, new ContextResponseListener(context, "") {
                @Override
                public void onBaseResponse(Object response) {
                    onPageLoaded(context,pageNo,response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error is reported as a null response, so it follows the same failure path
                    // as a non-1 code.
                    onPageLoaded(context,pageNo,null);
                }
            });
        }

        private void onPageLoaded(Context context,int pageNo,Object response) {
            // Drops responses that arrive after teardown, when the views may no longer be valid.
            if(!active)return;
            FlashSaleListResult result=(FlashSaleListResult) response;
            ArrayList<ListGoodsInfo1> data=new ArrayList<ListGoodsInfo1>();
            // On failure the method still continues with an empty list, so page 1 still builds its
            // header, its countdown and an empty adapter.
            if(result==null||result.code!=1){
                Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }else{
                if(result.data!=null){
                    data.addAll(result.data);
                }
            }
            if(pageNo==1){
                progressBar.setVisibility(View.GONE);
                listView.finishRefresh();
                listView.setPullRefreshEnable(false);
                // timerText is set only by createHeaderView, so a null value means the header has
                // not been added yet and prevents adding it twice.
                if(timerText==null) {
                    View headerView = createHeaderView();
                    listView.addHeaderView(headerView);
                }
                // Only the first products_next entry is used as the banner; with none, the image
                // is hidden and its click listener removed.
                if(result!=null&&result.products_next!=null&&result.products_next.size()>0){
                    FlashSaleListResult.ADInfo adInfo=result.products_next.get(0);
                    imageLoader.loadImage(adInfo.photo,headerImage);
                    headerImage.setVisibility(View.VISIBLE);
                    headerImage.setOnClickListener(new ClickInfoListener(activity, "", adInfo.jump, "buy_quickbuy_list", "top_image_click", adInfo.click_trackingURL));
                }else{
                    headerImage.setVisibility(View.GONE);
                    headerImage.setOnClickListener(null);
                }
                // Must run after the header exists, because it writes to timerText, statusText and
                // descText.
                updateCountdown();
                adapter=new GoodsListAdapter2(activity,data,"","buy_quickbuy_list");
                listView.setAdapter(adapter);
                // Ten items is treated as a full page. For example, 10 items enable load-more and
                // 7 items disable it.
                if(data.size()<10){
                    listView.updateLoadState(false,false);
                }else {
                    listView.updateLoadState(true,false);
                }
            }else{
                // An empty later page leaves page unchanged, so the next load-more asks for the
                // same page again.
                if(data.size()>0){
                    page+=1;
                    adapter.appendGoods(data);
                }
                listView.finishLoadMore();
                if(data.size()<10){
                    listView.updateLoadState(false,true);
                }else{
                    listView.updateLoadState(true,false);
                }
            }
        }

        /**
         * Cancels any running timer, then picks a phase by comparing now with the slot's start and
         * end times in milliseconds. It sets the texts and counts down the remaining time with 1 s
         * ticks. Example: now = 10,000 ms and start = 40,000 ms gives 30,000 ms in the
         * before-start phase.
         */
        private void updateCountdown(){
            if(countDownTimer!=null){
                countDownTimer.cancel();
                countDownTimer=null;
            }
            long now=System.currentTimeMillis();
            long countdown=0;
            String status="";
            String desc="";
            // server times are in seconds
            long startTime=tabInfo.time_start*1000L;
            // The 1000L factor makes the multiplication long, so a value of 1,500 s becomes
            // 1,500,000 ms without int overflow.
            long endTime=tabInfo.time_end*1000L;
            if(now<startTime){
                countdown=startTime-now;
                status="即将开始 先下单先得哦";
                desc="距开始";
                timerText.setText("00:00:00");
            }else if(now<endTime){
                countdown=endTime-now;
                status="抢购中 先下单先得哦";
                desc="距结束";
                timerText.setText("00:00:00");
            }else{
                status="已结束 记得下次再来哦";
                desc="已结束";
                timerText.setText("00:00:00");
            }
            statusText.setText(status);
            descText.setText(desc);
            if(countdown>0){
                // The timer runs for countdown ms with a tick every 1000 ms; each tick shows the
                // remaining time.
                countDownTimer=new CountDownTimer(countdown,1000) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        // Ticks are ignored after teardown or when no activity can be reached.
                        if(!active)return;
                        final Activity activty=getActivitySafe();
                        if(activty==null)return;
                        activty.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // CommonUtils.splitTime returns three parts, which are shown
                                // joined with colons.
                                String[] time= CommonUtils.splitTime(millisUntilFinished);
                                timerText.setText(String.format("%s:%s:%s",time[0],time[1],time[2]));
                            }
                        });
                    }
                    @Override
                    public void onFinish() {
                        // When the timer finishes, updateCountdown runs again and finds the next
                        // phase. A finished before-start count moves on to counting down to the
                        // end, and a finished end count shows the ended texts.
                        if(!active)return;
                        final Activity activty2=getActivitySafe();
                        if(activty2==null)return;
                        activty2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCountdown();
                            }
                        });

                    }
                };
                countDownTimer.start();
            }
        }

        /**
         * Creates the header and stores its views in fields that onPageLoaded and updateCountdown
         * write to later. The banner height follows the device's screen width.
         */
        private View createHeaderView() {
            View view= m.inflate(R.layout.fragment_flash_sale_list_header,null);
            headerImage=(ImageView)view.findViewById(R.id.iv_ad);
            int[] size= DensityUtils.getScreenSize(getActivitySafe());
            // banner keeps a 750x180 aspect ratio
            int height=(int)(size[0]*180/750f);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
            headerImage.setLayoutParams(params);
            descText =(TextView)view.findViewById(R.id.tv_timer_desc2);
            timerText=(TextView)view.findViewById(R.id.tv_timer);
            statusText=(TextView)view.findViewById(R.id.tv_timer_desc1);
            return view;
        }

        private boolean receiverRegistered=false;

        /**
         * On the update action it only redraws the existing rows through notifyDataSetChanged and
         * fetches nothing. Before the first page creates the adapter, it does nothing.
         */
        private BroadcastReceiver updateReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if("com.caltarel.meishi.action.flashsale.alarm.updateui".equals(intent.getAction())
                        &&adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }
}
