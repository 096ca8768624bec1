/*
 * Shows the signed-in user's orders in a pull-to-refresh list, fetching them page by page from the
 * order-list endpoint, and lets each row open details, logistics, a review screen, continued
 * payment or a cancel request. onCreate wires the views and listeners, then loadOrders fills the
 * adapter; refresh restarts at page 1, while load-more asks for currentPage + 1. The active flag
 * is cleared in finish, and every network callback checks it and returns before touching views
 * once the screen is closing. A broadcast receiver registered here updates a row by order id when
 * a pay-result action arrives. cancelOrder runs after a confirm dialog and edits the row's data in
 * place.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.OrderListAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.util.TextUtils2;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.OrderListResult;
import com.caltarel.meishi.netresponse.OrderListResult.OrderListItem;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MyOrdersActivity extends BaseActivity {
	
	/**
	 * Key for every statistics call from this screen, including the calls made by
	 * OrderItemClickHandler.
	 */
	private String pageName ="MyOrdersPage";
	private TextView emptyText;
	XListView listView;
	ImageView emptyImage;
	
	/**
	 * True from onCreate until finish; network callbacks check it first, so a late response does
	 * not update views or show toasts after the user leaves.
	 */
	boolean active = false;
	
	/**
	 * Created in onCreate with no items and filled by loadOrders; it stays non-null afterwards,
	 * though callbacks still guard against null.
	 */
	OrderListAdapter<OrderListItem> adapter = null;
	
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; only the pay_result_ok action is
	 * handled, and its order_id extra is passed to the adapter so the matching row is marked.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.caltarel.meishi.action.pay_result_ok")){
				String orderId = intent.getStringExtra("order_id");
				if(adapter!=null){
					adapter.markItemCancelledById(orderId);
				}
			}
			
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_orders);
		active = true;
		
		
		listView = (XListView) findViewById(R.id.lv_order_list);
		// Load-more stays off until the first page reports more than one page in total.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		adapter = new OrderListAdapter<OrderListItem>(this, null);
		adapter.setListener(new OrderItemClickHandler(this));
		listView.setAdapter(adapter);
		initTitleBar();
		
		emptyImage = (ImageView)findViewById(R.id.iv_no_content);
		emptyText = (TextView) findViewById(R.id.xlistview_nonte_proprt);
		emptyImage.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
		
		// Tapping the empty or no-network message asks the list to start a refresh, giving the
		// user a retry.
		emptyText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listView.startRefresh();
			}
		});
		
		// With a connection, page 1 is fetched behind the loading overlay (refresh false);
		// otherwise the no-network placeholder is shown and nothing is requested.
		if (NetStateCache.isNetworkConnected(this)) {
			showLoading();
			currentPage = 1;
			loadOrders(currentPage, false);
		}else{
			showNoNetwork();
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.caltarel.meishi.action.pay_result_ok");
		registerReceiver(resultReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	private void showNoNetwork(){
		emptyImage.setImageResource(R.drawable.lv_nonet);
		emptyText.setText("请检查网络，或点击重新加载");
		// The text is set first so the highlight helper can read it from the view before it is
		// replaced by the styled version.
		emptyText.setText(TextUtils2.highlightText(emptyText));
		emptyText.setVisibility(View.VISIBLE);
		emptyImage.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
	private void showEmpty(){
		emptyImage.setImageResource(R.drawable.lv_noicon);
		emptyText.setText("空空如也~");
		emptyText.setVisibility(View.VISIBLE);
		emptyImage.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.logEvent(this, pageName, "page_show");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
	}

	private void initTitleBar() {
		View backIcon = findViewById(R.id.ll_title_back);
		TextView preTitleView = (TextView) findViewById(R.id.tv_pre_title);
		// The left-hand title text is taken from the launching intent through CommonUtils.
		String title = CommonUtils.getFourSpaces(getIntent()); 
		preTitleView.setText(title);
		backIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTextView = (TextView) findViewById(R.id.tv_title_middle);
		titleTextView.setText("我的订单");
		findViewById(R.id.tv_title_right).setVisibility(View.INVISIBLE);
		
		// Refresh resets currentPage to 1 before loading; load-more requests the next page but
		// leaves currentPage alone until a non-empty page arrives.
		listView.setXListViewListener(new XListView.OnXListViewListener() {
			
			@Override
			public void onRefresh() {
				currentPage = 1;
				loadOrders(currentPage, true);
			}
			
			@Override
			public void onLoadMore() {
				StatisticsHelper.logEvent(MyOrdersActivity.this, pageName, "loadmore");
				loadOrders(currentPage+1, false);
			}
		});
		
		listView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
			
			@Override
			public void onPullDown() {
				// lastRefreshTime stays 0 until the first successful response, so no refresh time
				// is shown before then.
				if (lastRefreshTime != 0) {
					listView.setRefreshTime(CommonUtils
							.formatRecentTime(lastRefreshTime));
				}
			}
		});

	}

	/**
	 * currentPage is the last page successfully shown, totalPages comes from the first page's
	 * total_page, and lastRefreshTime holds the wall-clock millis of the last successful response.
	 */
	private int currentPage = 0;
	private int totalPages = 0;
	private long lastRefreshTime = 0l;
	
	/**
	 * Fetches one page of orders: page 1 replaces the adapter's items and later pages append to
	 * them. The refresh flag only tells a page 1 response whether to end the pull-to-refresh
	 * header or close the loading overlay.
	 */
	private void loadOrders(final int page, final boolean refresh) {
		String UA = "Version:cookapp" + CommonUtils.getVersionName(this)
				+ ";udid:" + deviceId;
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			// The Authorization header is added only when a user is signed in, as Base64 of
			// email:password in UTF-8; otherwise the request is sent without it.
			if(UserSession.getInstance().userInfo!=null)
				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession
						.getInstance().userInfo.password).getBytes("utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		UILApplication.dataManager.request("https://api.cookapp.example/v5/order_list.php?format=json", OrderListResult.class, UA,
				headers, params, new ContextResponseListener(this,
						"") {

					@Override
					public void onBaseResponse(Object obj) {
						if(!active){
							return;
						}
						// Whatever the outcome, a page 1 response ends the indicator that started
						// it; later pages end load-more inside each branch below.
						if (page == 1) {
							if (refresh) {
								listView.finishRefresh();
							}else{
								MyOrdersActivity.this.closeLoading();
							}
						}
						OrderListResult response = (OrderListResult) obj;
						if (response != null && response.code == 1) {
							lastRefreshTime = System.currentTimeMillis();
							if (page == 1) {
								// An empty first page hides the list behind the empty placeholder
								// and disables load-more.
								if (response.obj == null || response.obj.size() < 1) {
									listView.setPullLoadEnable(false);
									showEmpty();
								} else {
									// Example: with total_page 3, load-more is enabled; after page
									// 2 arrives currentPage is 2, and after page 3 it is 3, no
									// longer below totalPages, so load-more is switched off.
									totalPages = response.total_page;
									if (totalPages <= 1) {
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
									if (adapter != null) {
										adapter.updateItems(response.obj, true);
									} 
								}
							} else {
								listView.finishLoadMore();
								// An empty later page stops paging without moving currentPage.
								if (response.obj == null || response.obj.size() < 1) {
									listView.setPullLoadEnable(false);
								} else {
									currentPage++;
									if (currentPage >= totalPages) {
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
									if (adapter != null) {
										adapter.updateItems(response.obj, false);
									} 
								}
							}
						} else {
							// On a failed code, page 1 has already closed its indicator above, so
							// only load-more needs finishing; the server's msg is shown if
							// present, else a generic message.
							if (page != 1) {
								listView.finishLoadMore();
							}
							String msg = (response != null && !TextUtils.isEmpty(response.msg)) ? response.msg
									: "吃得太撑，稍后再试吧";
							Toast.makeText(MyOrdersActivity.this, msg, Toast.LENGTH_SHORT).show();
						}

					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if(!active){
							return;
						}
						// A network failure closes the indicator this request opened and shows a
						// generic message; currentPage is unchanged, so the next load-more asks
						// for the same page again.
						if (page == 1) {
							if (refresh) {
								listView.finishRefresh();
							}else{
								MyOrdersActivity.this.closeLoading();
							}
						}else{
							listView.finishLoadMore();
						}
						Toast.makeText(MyOrdersActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}

				});

	}
	
	private OrderListAdapter<OrderListItem> getOrCreateAdapter(ArrayList<OrderListItem> list){
		if(adapter==null){
			adapter = new OrderListAdapter<OrderListItem>(this, list);
			adapter.setListener(new OrderItemClickHandler(this));
		}
		return adapter;
	}
	
	@Override
	public void finish() {
		// Cleared before the base finish, so any response still in flight is ignored.
		active = false;
		closeLoading();
		super.finish();
	}
	
	/**
	 * Handles row actions and is static, holding the activity only through a soft reference so the
	 * adapter's listener does not keep it strongly; each callback does nothing once that reference
	 * is cleared.
	 */
	private static class OrderItemClickHandler implements OrderListAdapter.OnOrderActionListener{

		SoftReference<MyOrdersActivity> activityRef = null;
		
		public OrderItemClickHandler(MyOrdersActivity activity) {
			activityRef = new SoftReference<MyOrdersActivity>(activity);
		}
		
		@Override
		public void onLogisticsClick(int position, OrderListItem data) {
			
			MyOrdersActivity activity = null;
			if(activityRef!=null){
				activity = activityRef.get();
			}
			if(activity!=null){
				StatisticsHelper.logEvent(activity, activity.pageName, "item_queryExpress_click" + position);
				Intent intent = new Intent(activity, ExpressDetailActivity.class);
				intent.putExtra("order_id", data.id);
				intent.putExtra("pre_title", "我的订单");
				activity.startActivity(intent);
			}
			
		}

		@Override
		public void onShareClick(int position, OrderListItem data) {
			
			MyOrdersActivity activity = null;
			if(activityRef!=null){
				activity = activityRef.get();
			}
			if(activity!=null){
				StatisticsHelper.logEvent(activity, activity.pageName, "item_quShaiDan_click" + position);
				Intent intent = new Intent(activity, ReleasePinLunActivity.class);
				intent.putExtra("oid", data.id);
				intent.putExtra("i", data.goods_info.id);
				intent.putExtra("type", 11);
				intent.putExtra("pre_title", "我的订单");
				activity.startActivity(intent);
			}
			
		}

		@Override
		public void onCancelClick(int position, OrderListItem data) {
			
			MyOrdersActivity activity = null;
			if(activityRef!=null){
				activity = activityRef.get();
			}
			if(activity!=null){
				StatisticsHelper.logEvent(activity, activity.pageName, "item_cancel_order_click" + position);
				activity.confirmCancel(data);
			}
		}

		@Override
		public void onItemClick(int position, OrderListItem data) {
			MyOrdersActivity activity = null;
			if(activityRef!=null){
				activity = activityRef.get();
			}
			if(activity!=null){
				StatisticsHelper.logEvent(activity, activity.pageName, "item_click" + position);
				Intent intent = new Intent(activity, OrderDetailActivity.class);
				intent.putExtra("order_id", data.id);
				intent.putExtra("pre_title", "我的订单");
				activity.startActivity(intent);
			}
		}

		@Override
		public void onGoodImageClick(int position, OrderListItem data) {
			
		}

		@Override
		public void onPayClick(int position, OrderListItem data) {
			MyOrdersActivity activity = null;
			if(activityRef!=null){
				activity = activityRef.get();
			}
			if(activity!=null){
				Intent intent = new Intent(activity, ContinuePayActivity.class);
				intent.putExtra("pay_amount", data.total_price);
				intent.putExtra("order_id", data.id);
				activity.startActivity(intent);
			}
		}

		
	}
	
	/**
	 * Asks for confirmation before cancelOrder; the negative button only dismisses the dialog and
	 * sends nothing.
	 */
	private void confirmCancel(final OrderListItem data){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定要取消订单吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
				cancelOrder(data);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Sends a refund action for one order behind the loading overlay. On success it edits that
	 * row's data in place and redraws the list rather than reloading it.
	 */
	private void cancelOrder(final OrderListItem data){
		
		showLoading();
		String UA = "Version:cookapp" + CommonUtils.getVersionName(this)
				+ ";udid:" + deviceId;
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			if(UserSession.getInstance().userInfo!=null)
				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession
						.getInstance().userInfo.password).getBytes("utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", data.id);
		params.put("act", "refund");
		
		UILApplication.dataManager.request("https://api.cookapp.example/v5/do_order.php?format=json", BaseResult.class, UA,
				headers, params, new ContextResponseListener(this,
						"") {

					@Override
					public void onBaseResponse(Object obj) {
						if(!active){
							return;
						}
						MyOrdersActivity.this.closeLoading();
						BaseResult response = (BaseResult) obj;
						String msg = "";
						if (response != null) {
							if (response.code == 1) {
								// On success, status 1 becomes 10, and status 2 becomes 5 with a
								// refund notice; any other status keeps its value and leaves msg
								// empty.
								if (data.status == 1) {
									msg = "订单取消成功";
									data.status = 10;
									adapter.notifyDataSetChanged();
								} else if (data.status == 2) {
									msg = "订单取消成功\r\n货款将在1-3个工作日内退\r\n回到您的账户中";
									data.status = 5;
									adapter.notifyDataSetChanged();
								}

							} else if (response.code == -2) {
								msg = "出错啦";
							} else if (response.code == -3) {
								// Code -3 clears can_refund on the row and redraws it.
								msg = "抱歉，支付超过15分钟的订单不可取消";
								data.can_refund = 0;
								adapter.notifyDataSetChanged();
							} else {
								msg = "吃得太撑，稍后再试吧";
							}
							// A non-empty server msg replaces whichever local message was chosen
							// above.
							if(!TextUtils.isEmpty(response.msg)){
								msg = response.msg;
							}
						} else {
							msg = "吃得太撑，稍后再试吧";
						}
						// The toast is skipped when no message was set, for example code 1 for a
						// status other than 1 or 2 with no server msg.
						if(!TextUtils.isEmpty(msg)){
							Toast.makeText(MyOrdersActivity.this, msg, Toast.LENGTH_SHORT).show();
						}

					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if(!active){
							return;
						}
						MyOrdersActivity.this.closeLoading();
						Toast.makeText(MyOrdersActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}

				});

	}
	

}
