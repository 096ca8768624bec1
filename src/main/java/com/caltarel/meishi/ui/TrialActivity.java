/*
 * Shows trial listings in one or two paged list tabs, fetched from the trial_location endpoint.
 * initViews wires the header, centers the indicator under the first tab and gives each TabPage a
 * footer of status views, then calls loadTrialLocations. Its first response decides whether the
 * tab bar is hidden (one category) or shown with the server-chosen tab preselected. Later pages
 * come from loadTab, which runs when PagingScrollListener sees a list reach its end or when a tab
 * that never loaded is clicked. The shared loading flag allows one request at a time across both
 * tabs, and updateFooter maps a tab's nextPage and item count to the footer view that is visible.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.TrialAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.netresponse.TrialLocationResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class TrialActivity extends BaseActivity implements View.OnClickListener{
	private View scrollLine;
	private TextView titleView;
	private TextView tabOneLabel;
	private TextView tabTwoLabel;
	/**
	 * Half the display width, since each tab label spans one half. A tab's left offset is its
	 * index times this value, so the indicator animates between 0 and tabWidth.
	 */
	private int tabWidth;
	private TabPage tabOne;
	private TabPage tabTwo;
	/**
	 * Set true before any request and cleared in both the success and error callbacks. While it is
	 * set, loadTrialLocations and loadTab return without requesting, so scroll events fired during
	 * a fetch don't queue duplicate pages. It is shared, so a load on one tab also blocks the
	 * other.
	 */
	boolean loading;
	/**
	 * Lets the anonymous listeners reach the activity, because inside them this refers to the
	 * listener.
	 */
	TrialActivity activity;
	private View tabLayout;
	/**
	 * Either 0 or 1. Multiplied by tabWidth, it gives the indicator's current x offset, which is
	 * the start point of the next slide.
	 */
	int selectedTab = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trial);
		activity = this;
		initViews();
	}
	
	private void initViews() {
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(activity, pageKey, "top_left_back");
				onBackPressed();
			}
		});
		TextView preTitle = (TextView)findViewById(R.id.tv_pre_title);
		titleView = (TextView) findViewById(R.id.tv_title_middle);
		titleView.setText(CommonUtils.nullToEmpty(getIntent().getStringExtra("title")));
		TextView righttitle = (TextView) findViewById(R.id.tv_title_right);
		scrollLine = findViewById(R.id.scroll_line);
		
		righttitle.setText("活动规则");
		righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(activity, pageKey, "top_rule_click");
				
				Intent intent = new Intent(activity, IntegralRuleActivity.class);
				startActivity(intent);
			}
		});
		// Example: on a 1080 px display each tab is 540 px; if the indicator converts to 240 px,
		// the left margin set below is (540 - 240) / 2 = 150 px.
		tabWidth = displayWidth/2;
		int slideLineWidth = DensityUtils.dip2px(activity, 80.0F);
		
		scrollLine.layout(0, scrollLine.getTop(), scrollLine.getWidth(), scrollLine.getBottom());
		// The cast requires scroll_line's parent in activity_trial to be a RelativeLayout; any
		// other parent throws ClassCastException here.
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)scrollLine.getLayoutParams();
		// center the indicator line under the first tab
		llp.leftMargin = (tabWidth - slideLineWidth)/2;
		scrollLine.setLayoutParams(llp);
		tabOneLabel = (TextView)findViewById(R.id.tv_master_one);
		tabOneLabel.setOnClickListener(this);
		tabTwoLabel = (TextView)findViewById(R.id.tv_master_two);
		tabTwoLabel.setOnClickListener(this);
		tabOne = new TabPage();
		tabTwo = new TabPage();
		tabOne.listView = (ListView)findViewById(R.id.lv_one);
		tabTwo.listView = (ListView)findViewById(R.id.lv_two);
		// Each list gets its own inflated footer, so the two tabs can show different status views.
		// The footer is added as non-selectable and counts toward totalItemCount in
		// PagingScrollListener.
		View footerOne = View.inflate(this, R.layout.footer_menulist_loading, null);
		tabOne.loadingView = footerOne.findViewById(R.id.ll_loading);
		tabOne.noMoreView = (ImageView)footerOne.findViewById(R.id.iv_no_more);
		tabOne.noContentView = (ImageView)footerOne.findViewById(R.id.iv_no_content);
		tabOne.openNetView = (TextView)footerOne.findViewById(R.id.tv_open_net);
		tabOne.openNetView.setVisibility(View.GONE);
		tabOne.listView.addFooterView(footerOne, null, false);
		View footerTwo = View.inflate(this, R.layout.footer_menulist_loading, null);
		tabTwo.loadingView = footerTwo.findViewById(R.id.ll_loading);
		tabTwo.noMoreView = (ImageView)footerTwo.findViewById(R.id.iv_no_more);
		tabTwo.noContentView = (ImageView)footerTwo.findViewById(R.id.iv_no_content);
		tabTwo.openNetView = (TextView)footerTwo.findViewById(R.id.tv_open_net);
		tabTwo.openNetView.setVisibility(View.GONE);
		tabTwo.listView.addFooterView(footerTwo, null, false);
		tabLayout = findViewById(R.id.layout_tab);
		// Both callbacks of the first request close this progress indicator.
		showLoading();
		loadTrialLocations();
	}
	
	/**
	 * Fetches the first page together with the tab descriptors in trial_data. If trial_data is
	 * null or empty, or neither of the first two entries has if_chose "1", no adapter is created
	 * and the lists stay empty. A tab that isn't filled here keeps nextPage 1 and a null adapter,
	 * so clicking it later calls loadTab.
	 */
	private void loadTrialLocations(){
		if(!loading){
			loading = true;
			List<BasicNameValuePair> urlParams = ApiRequestParams.buildCommonParams();
			// The user agent combines the app version with deviceId; loadTab builds the same
			// string.
			String UA = "model:android;Version:foodapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
			HashMap<String, String> headers = new HashMap<String, String>();
			// For a signed-in user, the request carries a Basic Authorization header: base64 of
			// email:password encoded as UTF-8. The catch exists only because getBytes declares
			// UnsupportedEncodingException; if it is thrown, the header is left out.
			if(UserSession.getInstance().userInfo != null){
				try {
					if (UserSession.getInstance().userInfo != null) {
		                headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
		            }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			UILApplication.dataManager.request("http://api.foodapp.example/v5/trial_location.php", TrialLocationResult.class, 
					UA, headers, urlParams, new ContextResponseListener(this, ""){
						@Override
						public void onBaseResponse(Object response) {
							loading = false;
							closeLoading();
							TrialLocationResult result = (TrialLocationResult)response;
							if(result.trial_data != null){
								// With a single category, only tabOne is used. Its type keeps the
								// default 0, which loadTab later sends as the type parameter.
								if(result.trial_data.size() == 1){
									tabLayout.setVisibility(View.GONE);
									tabOne.nextPage = result.next_page;
									tabOne.umeventPrefix = "";
									// The null check keeps an existing list from being replaced if
									// this response is handled again.
									if(tabOne.adapter == null){
										tabOne.adapter = new TrialAdapter(activity, displayWidth, result.data, pageKey, tabOne.umeventPrefix);
										tabOne.listView.setAdapter(tabOne.adapter);
										tabOne.listView.setOnScrollListener(new PagingScrollListener(tabOne));
									}
								}else if(result.trial_data.size() > 1){
									tabLayout.setVisibility(View.VISIBLE);
									TrialLocationResult.TrialTitleInfo info1 = result.trial_data.get(0);
									TrialLocationResult.TrialTitleInfo info2 = result.trial_data.get(1);
									tabOneLabel.setText(info1.title);
									tabTwoLabel.setText(info2.title);
									tabOne.type = info1.type;
									tabTwo.type = info2.type;
									// These prefixes tag each tab's analytics events; for example,
									// type 3 turns "top_tabLeft_click" into
									// "[3]_top_tabLeft_click".
									tabOne.umeventPrefix = "[" + info1.type + "]_";
									tabTwo.umeventPrefix = "[" + info2.type + "]_";
									// Entries are checked in order, so if both have if_chose "1",
									// tab one wins and tab two is left unloaded.
									if("1".equals( info1.if_chose)){
										tabOneLabel.setTextColor(Color.parseColor("#ff4c39"));
										tabOne.adapter = new TrialAdapter(activity, displayWidth, result.data, pageKey, tabOne.umeventPrefix);
										tabOne.nextPage = result.next_page;
										tabOne.umeventPrefix = "_" + info1.type + "_";
										tabOne.listView.setVisibility(View.VISIBLE);
										tabTwo.listView.setVisibility(View.GONE);
										tabOne.listView.setAdapter(tabOne.adapter);
										tabOne.listView.setOnScrollListener(new PagingScrollListener(tabOne));
										selectedTab = 0;
										// Here from and to are both 0, so the line stays under the
										// left tab. In the tab-two branch the slide goes from
										// tabWidth to tabWidth, and fillAfter keeps the line drawn
										// under the right tab.
										slideIndicator(scrollLine, selectedTab * tabWidth, 0);
										updateFooter(tabOne);
									}else if("1".equals(info2.if_chose)){
										tabTwoLabel.setTextColor(Color.parseColor("#ff4c39"));
										tabTwo.adapter = new TrialAdapter(activity, displayWidth, result.data, pageKey, tabTwo.umeventPrefix);
										tabTwo.nextPage = result.next_page;
										tabOne.listView.setVisibility(View.GONE);
										tabTwo.listView.setVisibility(View.VISIBLE);
										tabTwo.listView.setAdapter(tabTwo.adapter);
										tabTwo.listView.setOnScrollListener(new PagingScrollListener(tabTwo));
										selectedTab = 1;
										slideIndicator(scrollLine, selectedTab * tabWidth, tabWidth);
										updateFooter(tabTwo);
									}
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loading = false;
							closeLoading();
							// Clearing loading lets a later loadTab call proceed; the lists are
							// left as they were.
							Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	/**
	 * Requests page tab.nextPage of tab.type from the same endpoint. Whenever a result arrives,
	 * its next_page replaces tab.nextPage even if data is empty, and -1 stops further paging in
	 * the scroll listener, onClick and updateFooter. The first non-empty page creates the tab's
	 * adapter and scroll listener; later pages are appended through addTrials. Example: a tab at
	 * nextPage 2 sends page=2. If the reply has next_page -1 and no items, the list is unchanged,
	 * and the footer shows the no-more image if the list has rows, otherwise the no-content image.
	 */
	private void loadTab(final TabPage tab){
		if(!loading){
			loading = true;
			List<BasicNameValuePair> urlParams = ApiRequestParams.buildCommonParams();
			// A single-category page sends the default type 0 here.
			urlParams.add(new BasicNameValuePair("type", tab.type + ""));
			urlParams.add(new BasicNameValuePair("page", tab.nextPage + ""));
			String UA = "model:android;Version:foodapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
			HashMap<String, String> headers = new HashMap<String, String>();
			if(UserSession.getInstance().userInfo != null){
				try {
					if (UserSession.getInstance().userInfo != null) {
		                headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
		            }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			UILApplication.dataManager.request("http://api.foodapp.example/v5/trial_location.php", TrialLocationResult.class, 
					UA, headers, urlParams, new ContextResponseListener(this, ""){
						@Override
						public void onBaseResponse(Object response) {
							loading = false;
							closeLoading();
							TrialLocationResult result = (TrialLocationResult)response;
							if(result != null){
								tab.nextPage = result.next_page;
								if(result.data != null && result.data.size() > 0){
									if(tab.adapter == null){
										tab.adapter = new TrialAdapter(activity, displayWidth, result.data, pageKey, tab.umeventPrefix);
										tab.listView.setAdapter(tab.adapter);
										tab.listView.setOnScrollListener(new PagingScrollListener(tab));
									}else {
										tab.adapter.addTrials(result.data);
									}
								}
							}
							// Runs whether or not data arrived, so the footer reflects the updated
							// nextPage.
							updateFooter(tab);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loading = false;
							closeLoading();
							// nextPage is left untouched on error, so the next scroll to the end
							// requests the same page again.
							Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	/**
	 * A pending page (nextPage not -1) shows the loading row. No further pages with zero rows, or
	 * no adapter at all, shows the no-content image. No further pages with rows shows the no-more
	 * image. In every branch exactly one of the three views ends up visible.
	 */
	public void updateFooter(TabPage tab){
		if(tab.adapter != null){
			if(tab.nextPage != -1){
				tab.loadingView.setVisibility(View.VISIBLE);
				tab.noMoreView.setVisibility(View.GONE);
				tab.noContentView.setVisibility(View.GONE);
			}else {
				if(tab.adapter.getCount() == 0){
					tab.loadingView.setVisibility(View.GONE);
					tab.noMoreView.setVisibility(View.GONE);
					tab.noContentView.setVisibility(View.VISIBLE);
				}else{
					tab.loadingView.setVisibility(View.GONE);
					tab.noMoreView.setVisibility(View.VISIBLE);
					tab.noContentView.setVisibility(View.GONE);
				}
			}
		}else {
			tab.loadingView.setVisibility(View.GONE);
			tab.noMoreView.setVisibility(View.GONE);
			tab.noContentView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// A case acts only when its tab isn't already selected. It logs the click, slides the
		// indicator from the current tab's offset, swaps the label colors and list visibility, and
		// fetches the first page if the tab has no adapter and isn't exhausted.
		switch (v.getId()) {
		case R.id.tv_master_one:
			if(selectedTab != 0){
				StatisticsHelper.logEvent(activity, pageKey, tabOne.umeventPrefix + "top_tabLeft_click");
				slideIndicator(scrollLine, selectedTab * tabWidth, 0);
				selectedTab = 0;
				tabOneLabel.setTextColor(Color.parseColor("#ff4c39"));
				tabTwoLabel.setTextColor(Color.parseColor("#999999"));
				// While another request is in flight loadTab does nothing, and this tab stays
				// empty until it is clicked again after switching away.
				if(tabOne.adapter == null && tabOne.nextPage != -1){
					loadTab(tabOne);
				}
				tabOne.listView.setVisibility(View.VISIBLE);
				tabTwo.listView.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_master_two:
			if(selectedTab != 1){
				StatisticsHelper.logEvent(activity, pageKey, tabTwo.umeventPrefix + "top_tabRight_click");
				slideIndicator(scrollLine, selectedTab * tabWidth, tabWidth);
				selectedTab = 1;
				tabOneLabel.setTextColor(Color.parseColor("#999999"));
				tabTwoLabel.setTextColor(Color.parseColor("#ff4c39"));
				if(tabTwo.adapter == null && tabTwo.nextPage != -1){
					// Tab two shows its loading row before the request starts; the tab-one case
					// does not.
					tabTwo.loadingView.setVisibility(View.VISIBLE);
					loadTab(tabTwo);
				}
				tabOne.listView.setVisibility(View.GONE);
				tabTwo.listView.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The animation moves only the drawn position, not the layout, which stays at the left margin.
	 * Offsets are therefore relative to that margin, and callers pass 0 or tabWidth. setFillAfter
	 * keeps the line at its end offset once the 200 ms slide finishes.
	 */
	private void slideIndicator(View view, float from, float to) {
		TranslateAnimation ta = new TranslateAnimation(from, to, 0, 0);
		ta.setDuration(200);
		ta.setFillAfter(true);
		view.startAnimation(ta);
	}
	
	/**
	 * Holds one tab's state. nextPage starts at 1 and becomes -1 when the server reports no
	 * further pages. The adapter stays null until the tab's first non-empty page arrives.
	 */
	class TabPage{
		int type;
		int nextPage = 1;
		ListView listView;
		TrialAdapter adapter;
		View loadingView;
		ImageView noContentView;
		ImageView noMoreView;
		TextView openNetView;
		String umeventPrefix;
	}
	
	public class PagingScrollListener implements AbsListView.OnScrollListener{
		TabPage tab;

		public PagingScrollListener(TabPage tabPage) {
			super();
			this.tab = tabPage;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		// loads the next page once the end of the list is reached
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(tab.nextPage != -1){
				// totalItemCount includes the footer, so this holds once the footer row is on
				// screen. onScroll also fires after setAdapter and layout, so a list short enough
				// to fit the screen loads its next page without any scrolling. Calls made while a
				// request runs are dropped by the loading flag.
				if(firstVisibleItem + visibleItemCount == totalItemCount){
					loadTab(tab);
				}
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		// The recording started here is paired with recordPageView in onPause, both under the same
		// pageKey.
		StatisticsHelper.recordEvent(pageKey);
		StatisticsHelper.logEvent(this, pageKey, "page_show");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageKey);
		super.onPause();
	}

	/**
	 * As a field initializer, this is set in the constructor before onCreate, so every listener
	 * created in initViews sees it.
	 */
	String pageKey = "buy_talent_area";
	
}
