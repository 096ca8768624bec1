/*
 * Shows the ranking list: a title bar laid over a ListView whose header spacer matches the title
 * bar's measured height, filled from a single POST request. Tapping a row opens HotActivity for
 * that row's t value. The loading indicator shown in onCreate is closed 300 ms after the request
 * ends, whether it succeeded or failed. refreshRankTab may show a top-ground ad when the manager's
 * status text is "paihangbang".
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.HotHomeAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.mode.HotHomeListInfo;
import com.caltarel.meishi.netresponse.HotHomeListResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class RankActivity extends BaseActivity {
	
	View titleBar;
	ListView rankList;
	View headerSpace;
	View footerSpace;
	
	HotHomeListResult rankResult;
	HotHomeAdapter rankAdapter;
	
	int currentIndex;
	
	/**
	 * Main-thread handler used only for the delayed closeLoading calls.
	 */
	Handler uiHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_hot);
		
		findViewById(R.id.iv_back).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("排行榜");

		titleBar = findViewById(R.id.rl_title);
		TextView backTv = (TextView)findViewById(R.id.tv_back);
		backTv.setText("");
		// Measures the title bar here so initRankList can read its height before any layout pass
		// has run.
		DensityUtils.measureView(titleBar);
		
		initRankList();
		
		showLoading();
		
		requestRankList();
	}
	
	private void initRankList() {
		rankList = (ListView) findViewById(R.id.lv_hot);
		
		headerSpace = View.inflate(this, R.layout.header_title_space, null);
		footerSpace = View.inflate(this, R.layout.footer_title_space, null);
		View space = headerSpace.findViewById(R.id.v_title_space);
		// The header spacer is as tall as the title bar, so the first row starts below the
		// overlaid bar.
		space.getLayoutParams().height=titleBar.getMeasuredHeight();
		rankList.addHeaderView(headerSpace);
		
		rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header spacer, so row n maps to item n-1. The bounds check
				// also skips the footer, whose position is items.size() + 1.
				if ((position - 1) >= 0 && (position - 1) < rankAdapter.items.size()) {
					HotHomeListInfo item = rankAdapter.items.get(position - 1);
					Intent topIntent = new Intent(RankActivity.this, HotActivity.class);
					topIntent.putExtra("t", item.t);
					topIntent.putExtra("pre_title", "排行榜");
					topIntent.putExtra("title", "排行榜");
					startActivity(topIntent);
					
					StatisticsHelper.logEvent(RankActivity.this, 
							"msj4_topItems", 
							"itemClick_" + item.t);
				}
			}
		});
	}
	
	private void requestRankList() {
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("format", "json");
		postParams.put("uid", "");
		postParams.put("st", "1");
		
		Map<String, String> httpHeaders = new HashMap<String, String>();
		try
		{
			// Basic credentials from "email:password" are added only when signed in.
			if (UserSession.getInstance().userInfo != null) {
				String userPwd = UserSession.getInstance().userInfo.email + ":" 
						+ UserSession.getInstance().userInfo.password;
				String userAuth = "Basic " + Base64Encoder.encode(userPwd.getBytes("utf-8"));
				httpHeaders.put("Authorization", userAuth);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		UILApplication.dataManager.request("http://api.meishi.cc/v5/top_new.php?ut=home_list",
				HotHomeListResult.class, httpHeaders, postParams, 
				new ContextResponseListener(RankActivity.this, "") {

			@Override
			public void onBaseResponse(Object object) {
				rankResult = (HotHomeListResult) object;
				if (rankResult != null) {
					if (rankResult.navs != null) {
						// The footer is added only once, so a repeated response does not stack
						// footers; its height is taken from MainActivity2.sessionCounter.
						if (rankList.getFooterViewsCount()<1) {
							View footerShadowView = footerSpace.findViewById(R.id.v_footer_space);
							footerShadowView.getLayoutParams().height=MainActivity2.sessionCounter;
							rankList.addFooterView(footerSpace);
						}
						rankAdapter = new HotHomeAdapter(imageLoader, RankActivity.this, rankResult.navs);
						rankList.setAdapter(rankAdapter);
					}
				}
				// A null result or null navs leaves the list without a new adapter; the indicator
				// still closes 300 ms later.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						closeLoading();
					}
				}, 300);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						closeLoading();
					}
				}, 300);
				Toast.makeText(RankActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatisticsHelper.recordPageView("msj4_topItems");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatisticsHelper.recordEvent("msj4_topItems");
		
		StatisticsHelper.endSession(this, "msj4_topItems");
	}
	
	public void refreshRankTab() {
		// Runs only when the ad manager's status text is "paihangbang". It clears skipNextShow and
		// shows the ad under the page name only if allowShow is set.
		if ("paihangbang".equals(TopGroundAdManager.getInstance().getStatusText())) {
			TopGroundAdManager.skipNextShow = false;
			TopGroundAdManager.getInstance();
			if (TopGroundAdManager.allowShow) {
				TopGroundAdManager.getInstance().show(this, "msj4_topItems");
			}
		}
	}
}
