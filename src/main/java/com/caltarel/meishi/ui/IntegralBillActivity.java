/*
 * Shows a user's points history as a paged pull-to-refresh list and the points rules in a web
 * view, with two tabs and a sliding indicator switching between them. onCreate builds the views,
 * shows the loading dialog and requests page 1. BillListListener changes the shared page counter
 * and calls loadPage. Its success callback passes the result to updateList, which replaces the
 * adapter on page 1 and appends on later pages. On a failed load-more, the error callback rolls
 * the counter back.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.IntegralBillResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.CustomWebView;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class IntegralBillActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private XListView listView;
	private CustomWebView ruleWebView;
	private View indicator;
	private TextView detailedTab, ruleTab;
	/**
	 * One-based number of the page most recently requested; onLoadMore raises it before the
	 * request, and a failed load-more lowers it again.
	 */
	private int page = 1;
	protected IntegralBillResult billResult;
	/**
	 * Set when a first load starts and whenever a response or error arrives; the refresh and
	 * load-more handlers show it as the last-refresh label.
	 */
	private long lastUpdateTime;
	/**
	 * Half the display width; the indicator's x offset for tab index i is i * tabWidth.
	 */
	int tabWidth;
	private BillAdapter adapter;
	private String pageName = "Integralpage";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_bill);
		context = this;
		initViews();

		showLoading();
		loadFirstPage();
	}

	public void initViews() {
		TextView title = (TextView) findViewById(R.id.tv_title_middle);
		TextView tvLeft = (TextView) findViewById(R.id.tv_title_right);
		title.setText("积分");
		listView = (XListView) findViewById(R.id.xlv_integral_bill);
		ruleWebView = (CustomWebView) findViewById(R.id.wv_integral_rule);
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvLeft.setVisibility(View.GONE);

		detailedTab = (TextView) findViewById(R.id.tv_integral_detailed);
		ruleTab = (TextView) findViewById(R.id.tv_integral_rule);
		detailedTab.setOnClickListener(this);
		ruleTab.setOnClickListener(this);
		indicator = findViewById(R.id.scroll_line);
		// Centres the 80dp indicator under the first tab: on a 1080px display at density 3,
		// indicatorWidth is 240px, tabWidth is 540 and leftMargin is (540 - 240) / 2 = 150.
		tabWidth = displayWidth / 2;
		int indicatorWidth = DensityUtils.dip2px(context,80f);
		indicator.layout(0, indicator.getTop(), indicator.getWidth(), indicator.getBottom());
		RelativeLayout.LayoutParams lpIndicator = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
		lpIndicator.leftMargin = (tabWidth - indicatorWidth) / 2;
		indicator.setLayoutParams(lpIndicator);

		// Load-more starts enabled; updateList turns it off when a page comes back empty, and
		// onRefresh turns it back on.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new BillListListener());

		ruleWebView.loadUrl("http://api.cookbook.example/v5/jifen_guize.php");
		// Both callbacks close the loading dialog that onCreate opened, so the dialog can also be
		// closed by the rules page, not only by the list request.
		ruleWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeLoading();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				closeLoading();
				Toast.makeText(context, "网络不给力!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void loadFirstPage() {
		lastUpdateTime = System.currentTimeMillis();
		page = 1;
		loadPage(page);
	}
	/**
	 * The parameter shadows the page field; the success callback uses this captured value, while
	 * the error callback reads and changes the field.
	 */
	private void loadPage(final int page) {
		// The user-agent value carries the app version name and the device id.
		String ua = "Version:cookbook" + CommonUtils.getVersionName(context) + ";udid:" + deviceId;
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("format", "json");
		params.put("page", String.valueOf(page));
		HashMap<String,String> headers = new HashMap<String,String>();
		try {
			// The Authorization header is added only when a user is signed in; the Basic token is
			// the Base64 of the UTF-8 bytes of "email:password".
			if (UserSession.getInstance().userInfo != null) {
				String token = Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8"));
				headers.put("Authorization", "Basic " + token);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		UILApplication.dataManager.request("https://api.cookbook.example/v5/jifen_mingxi.php", IntegralBillResult.class, ua, headers, params, new ContextResponseListener(IntegralBillActivity.this, "") {
			@Override
			public void onBaseResponse(Object response) {
					billResult = (IntegralBillResult) response;
					// updateList runs only when the response holds a list, but the dialog is
					// closed and the pull state finished in every case.
					if (billResult != null && billResult.mingxi != null) {
						updateList(page);
					}
					closeLoading();
					if (page == 1) {
						listView.finishRefresh();
					} else {
						listView.finishLoadMore();
					}
					lastUpdateTime = System.currentTimeMillis();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
					// On a load-more failure the field is decremented so the next scroll asks for
					// the same page again: if page 3 fails, page returns to 2 and the next
					// onLoadMore requests 3.
					if (IntegralBillActivity.this.page == 1) {
						listView.finishRefresh();
					} else {
						listView.finishLoadMore();
						IntegralBillActivity.this.page--;
					}
					closeLoading();
					lastUpdateTime = System.currentTimeMillis();
					// The toast appears only when no HTTP response came back at all; errors that
					// carry a server response show no message here.
					if (error.networkResponse == null) {
						Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
			}
		});
	}

	/**
	 * Page 1 wraps the returned list itself in a new adapter, dropping earlier rows; later pages
	 * append to the adapter created by an earlier page-1 load.
	 */
	private void updateList(int page) {
		if (page == 1) {
			if (billResult.mingxi != null) {
				adapter = new BillAdapter(context,imageLoader, billResult.mingxi);
				listView.setAdapter(adapter);
				// An empty first page turns off load-more, since there is nothing further to page
				// through.
				if (billResult.mingxi.size() < 1) {
					listView.setPullLoadEnable(false);
				}
			}
		} else {
			if (billResult.mingxi != null) {
				if (billResult.mingxi.size() > 0) {
					adapter.addItems(billResult.mingxi);
				} else {
					listView.setPullLoadEnable(false);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// The page-view events are logged before the superclass call; onPause records the matching
		// page view.
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.logEvent(this, pageName, "page_show");
		super.onResume();
		if (ruleWebView != null){
			ruleWebView.resume();
		}
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
		if (ruleWebView != null){
			ruleWebView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// The web view is destroyed before the superclass teardown.
		if (ruleWebView != null) {
			ruleWebView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * 0 selects the detail list and 1 the rules web view; slideIndicator takes currentTab *
	 * tabWidth as its start offset.
	 */
	int currentTab = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_integral_detailed:
				// Clicking the tab that is already active does nothing, so the indicator is not
				// re-animated.
				if (currentTab != 0) {
					slideIndicator(indicator, currentTab * tabWidth, 0);
					currentTab = 0;
					ruleTab.setTextColor(Color.parseColor("#999999"));
					detailedTab.setTextColor(Color.parseColor("#ff4c39"));
					ruleWebView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.tv_integral_rule:
				if (currentTab != 1) {
					slideIndicator(indicator, currentTab * tabWidth, tabWidth);
					currentTab = 1;
					ruleTab.setTextColor(Color.parseColor("#ff4c39"));
					detailedTab.setTextColor(Color.parseColor("#999999"));
					ruleWebView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				break;
		}

	}

	/**
	 * With fillAfter the indicator stays drawn at toX, but its layout position is unchanged, so
	 * every offset is measured from the original leftMargin.
	 */
	private void slideIndicator(View indicator, float fromX, float toX) {
		TranslateAnimation transX = new TranslateAnimation(fromX, toX, 0, 0);
		transX.setDuration(200);
		transX.setFillAfter(true);
		indicator.startAnimation(transX);
	}

	private class BillAdapter extends BaseAdapter {

		Context context;
		ImageLoaderHelper imageLoader;
		ArrayList<IntegralBillResult.IntegralInfo> items;

		public BillAdapter(Context context, ImageLoaderHelper imageLoader, ArrayList<IntegralBillResult.IntegralInfo> items) {
			super();
			this.context = context;
			this.imageLoader = imageLoader;
			this.items = items;
		}
		/**
		 * Appends to the list object given to the constructor, which is the page-1 result's list,
		 * then redraws the rows.
		 */
		public void addItems(ArrayList<IntegralBillResult.IntegralInfo> items) {
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout once and caches its child views in a holder; a
			// recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_integral_bill, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.change = (TextView) convertView.findViewById(R.id.tv_change);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			IntegralBillResult.IntegralInfo info = items.get(position);
			if (info != null) {
				imageLoader.displayImage(info.jifen_icon, holder.icon);
				holder.title.setText(info.title);
				holder.time.setText(info.create_time);
				// The change is parsed as an int and its sign picks the prefix and colour: "5"
				// gives green "+5积分", "-3" gives red "-3积分", and "0" falls into the else branch as
				// "-0积分".
				int move = Integer.valueOf(info.jifen_change);
				String color = "+" + Math.abs(move) + "积分";

				if (move > 0) {
					color = "+" + Math.abs(move) + "积分";
					// The span covers the whole text, so the number and the unit are drawn in one
					// colour.
					SpannableStringBuilder ssb = new SpannableStringBuilder(color);
					ssb.setSpan(new ForegroundColorSpan(Color.rgb(148, 160, 74))
							, 0
							, color.length()
							, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.change.setText(ssb);
				} else {
					color = "-" + Math.abs(move) + "积分";
					SpannableStringBuilder ssb = new SpannableStringBuilder(color);
					ssb.setSpan(new ForegroundColorSpan(Color.rgb(255, 81, 81))
							, 0
							, color.length()
							, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.change.setText(ssb);
				}

			}

			return convertView;
		}

		private class ViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView time;
			public TextView change;
		}
	}

	class BillListListener implements XListView.OnXListViewListener {

		@Override
		public void onRefresh() {
			// A refresh restarts at page 1 and re-enables load-more, because the new first page
			// may again have further pages.
			page = 1;
			listView.setPullLoadEnable(true);
			// The label shows the time of the previous load; lastUpdateTime is updated only once
			// the new request finishes.
			listView.setRefreshTime(CommonUtils.formatRecentTime(lastUpdateTime));
			loadPage(page);
			StatisticsHelper.logEvent(IntegralBillActivity.this, pageName, "pullrefresh");
		}

		@Override
		public void onLoadMore() {
			// The counter is advanced before the request, so loadPage receives the new page
			// number.
			page++;
			listView.setRefreshTime(CommonUtils.formatRecentTime(lastUpdateTime));
			loadPage(page);
			StatisticsHelper.logEvent(IntegralBillActivity.this, pageName, "loadmore");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
