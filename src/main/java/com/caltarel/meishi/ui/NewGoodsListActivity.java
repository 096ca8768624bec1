/*
 * Lists new goods page by page from the server; pull-to-refresh and load-more drive loadPage and
 * onPageLoaded through the page and loading fields. A broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, redraws the list when the flash-sale alarm update action arrives,
 * without fetching again. Page 1 always builds a fresh adapter and later pages append to it. A
 * page with fewer than 10 items is treated as the last.
 */
package com.caltarel.meishi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.GoodsListAdapter2;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.mode.ListGoodsInfo1;
import com.caltarel.meishi.netresponse.FlashSaleListResult;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *  新品
 */
public class NewGoodsListActivity extends BaseActivity {

    private static final String PAGE_NAME = "buy_newgoods_list";
    private XListView listView;
    private GoodsListAdapter2 adapter;
    private String title;
    private int page = 1;
    /**
     * Only redraws rows from data the adapter already holds; adapter stays null until the first
     * page arrives, so an earlier broadcast is ignored.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.caltarel.meishi.action.flashsale.alarm.updateui".equals(action)){
                if(null != adapter){
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newgoods_list);
        title = getIntent().getStringExtra("title");
        initTitleBar();
        listView = (XListView) findViewById(R.id.lv_list);
        listView.setPullRefreshEnable(true);
        listView.updateLoadState(false, false);
        listView.setXListViewListener(new XListView.OnXListViewListener() {

            @Override
            public void onRefresh() {
                StatisticsHelper.logEvent(NewGoodsListActivity.this, PAGE_NAME, "pull_refresh");
                // The field is reset before calling loadPage, while load-more passes page + 1 and
                // leaves the field for onPageLoaded to advance.
                page = 1;
                loadPage(page);
            }

            @Override
            public void onLoadMore() {
                StatisticsHelper.logEvent(NewGoodsListActivity.this, PAGE_NAME, "loadmore");
                loadPage(page + 1);
            }
        });
        listView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
            @Override
            public void onPullDown() {
                listView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
            }
        });

        showLoading();
        loadPage(page);

        IntentFilter intentFilter_getNearPeoples = new IntentFilter();
        intentFilter_getNearPeoples.addAction("com.caltarel.meishi.action.flashsale.alarm.updateui");
        registerReceiver(updateReceiver, intentFilter_getNearPeoples);
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(PAGE_NAME);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatisticsHelper.recordEvent(PAGE_NAME);
        StatisticsHelper.logEvent(this, PAGE_NAME, "page_show");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    private void initTitleBar() {
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_pre_title)).setText(CommonUtils.getFourSpaces(getIntent()));
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_middle);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            // Fallback title when the intent carries none or an empty one.
            tvTitle.setText("新品");
        }
    }

    private long lastRefreshTime = 0;
    /**
     * Set in loadPage and cleared only in onPageLoaded, which both the success and error paths
     * reach.
     */
    private boolean loading = false;

    /**
     * While a request is in flight, any further refresh or load-more call returns at once and is
     * dropped.
     */
    private synchronized void loadPage(final int page) {
        // ignore requests while one is still running
        if (loading) {
            return;
        }
        loading = true;
        String userAgent = "Version:recipeapp" + CommonUtils.getVersionName(NewGoodsListActivity.this) + ";udid:" + deviceId;
        HashMap<String, String> headers = new HashMap<>();
        try {
            if (UserSession.getInstance().userInfo != null) {
                String auth = UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password;
                headers.put("Authorization", "Basic " + Base64Encoder.encode(auth.getBytes("utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // Success and error both close the loading indicator and continue in onPageLoaded; an
        // error passes null.
        UILApplication.dataManager.request("https://api.recipes.example/v5/newsproduct_list.php", FlashSaleListResult.class, userAgent, headers,
                params, new ContextResponseListener(this, "") {

                    @Override
                    public void onBaseResponse(Object object) {
                        closeLoading();
                        onPageLoaded(page, (FlashSaleListResult) object);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeLoading();
                        onPageLoaded(page, null);
                    }
                });
    }

    /**
     * A null result or a code other than 1 shows a toast and counts as zero items.
     */
    private void onPageLoaded(int page, FlashSaleListResult goodsList) {
        loading = false;
        ArrayList<ListGoodsInfo1> models = new ArrayList<>();
        if (goodsList != null && goodsList.code == 1) {
            if (goodsList.data != null) {
                models.addAll(goodsList.data);
            }
        } else {
            Toast.makeText(NewGoodsListActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
        }
        if (page == 1) {
            lastRefreshTime = System.currentTimeMillis();
            listView.finishRefresh();
            // A new adapter on every first page, so a refresh discards everything appended earlier
            // and a failed refresh leaves the list empty.
            adapter = new GoodsListAdapter2(NewGoodsListActivity.this, models, "xinpin", PAGE_NAME);
            listView.setAdapter(adapter);
            // A full page is taken to be 10 items; for example, 10 items keep load-more enabled
            // and 7 end the list.
            if(models.size() < 10){
                listView.updateLoadState(false, false);
            }else{
                listView.updateLoadState(true, false);
            }
        } else {
            if (models.size() > 0) {
                // The field advances only when the requested page had items, so an empty or failed
                // page can be requested again with the same number.
                this.page++;
                adapter.appendGoods(models);
            }
            listView.finishLoadMore();
            if(models.size() < 10){
                listView.updateLoadState(false, true);
            }else{
                listView.updateLoadState(true, false);
            }
        }
    }
}
