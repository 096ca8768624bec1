/*
 * Shows one order, fetched by its order_id extra, and offers the actions that fit its status.
 * onCreate binds the views, requests the order through loadOrder and registers payResultReceiver.
 * A successful reply goes to bindOrder, which fills the views and wires the bottom buttons. The
 * receiver reloads silently when a payment broadcast names the same order. Cancelling runs
 * confirmCancel and then cancelOrder, which patches the status text and buttons in place instead
 * of reloading. Every network callback checks the shared isActive flag, cleared in finish and
 * onDestroy, so none touches views or finishes the activity once the screen is gone.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.OrderDetailResult;
import com.caltarel.meishi.netresponse.OrderDetailResult.OrderDetailInfo;
import com.caltarel.meishi.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailActivity extends BaseActivity implements OnClickListener{

	TextView orderStateText;
	TextView expressInfoText;
	TextView checkInTimeText;
	Button expressDetailButton;
	TextView receiverNameText;
	TextView receiverPhoneText;
	TextView receiverAddrText;
	ImageView goodImage;
	TextView goodNameText;
	TextView goodPriceText;
	TextView styleText;
	TextView buyCountText;
	TextView orderNoText;
	TextView orderTimeText;
	TextView payTypeText;
	TextView payAmountText;
	TextView jifenPriceText;
	Button refundButton;
	Button cancelButton;
	Button publishButton;
	Button payButton;
	ScrollView scrollView;
	TextView remarkText;
	
	/**
	 * Set in onCreate and cleared in finish and onDestroy. Every response and error listener
	 * checks it first, so a reply that arrives late does nothing.
	 */
	boolean isActive;
	/**
	 * Holds the last reply from loadOrder and is replaced on every reply, even when its code is
	 * not 1. onClick reads its goods_info to open the goods page, so the goods row does nothing
	 * until a reply with goods_info has arrived.
	 */
	OrderDetailResult orderResult;
	/**
	 * Taken from the order_id extra. payResultReceiver compares incoming broadcasts against it and
	 * reloads with it.
	 */
	String orderId;
	private String pageName="OrderDetailPage";
	/**
	 * Each text color goes with a button background: colorRed with order_list_btn_bg1 for
	 * highlighted buttons, colorGray with bg2, and colorBorder with bg3 for buttons made to look
	 * inactive.
	 */
	private static final int colorRed = Color.parseColor("#ff5151");
	private static final int colorGray = Color.parseColor("#999999");
	private static final int colorBorder = Color.parseColor("#e8e8e8");
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_order_detail);
		// Set before any request is sent, so the listeners accept the first reply.
		isActive = true;
		bindViews();
		initTitleBar();
		orderId = getIntent().getStringExtra("order_id");
		// The first load is not silent: it shows the loading indicator and hides the scroll view
		// until a reply arrives.
		loadOrder(orderId,false);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.app.action.pay_result_ok");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity and can refresh it even while it is paused.
		registerReceiver(payResultReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		isActive = false;
		unregisterReceiver(payResultReceiver);
		super.onDestroy();
	}
	
	/**
	 * Looks up every view once. The bottom button bar starts hidden, and only bindOrder shows it,
	 * depending on the order status.
	 */
	private void bindViews(){
		orderStateText = (TextView) this.findViewById(R.id.tv_order_state);
		expressInfoText = (TextView) this.findViewById(R.id.tv_express_info);
		checkInTimeText = (TextView) this.findViewById(R.id.tv_check_in_time);
		expressDetailButton = (Button) this.findViewById(R.id.btn_express_detail);
		receiverNameText = (TextView) this.findViewById(R.id.tv_receiver_name);
		receiverPhoneText = (TextView) this.findViewById(R.id.tv_receiver_phone);
		receiverAddrText = (TextView) this.findViewById(R.id.tv_receiver_addr);
		goodImage = (ImageView) this.findViewById(R.id.iv_good);
		goodNameText = (TextView) this.findViewById(R.id.tv_good_name);
		goodPriceText = (TextView) this.findViewById(R.id.tv_good_price);
		buyCountText = (TextView) this.findViewById(R.id.tv_buy_count);
		orderNoText = (TextView) this.findViewById(R.id.tv_order_no);
		orderTimeText = (TextView) this.findViewById(R.id.tv_order_time);
		payTypeText = (TextView) this.findViewById(R.id.tv_pay_type);
		payAmountText = (TextView) this.findViewById(R.id.tv_pay_amount);
		refundButton = (Button) this.findViewById(R.id.btn_sqtk);
		cancelButton = (Button) this.findViewById(R.id.btn_sqth);
		publishButton = (Button) this.findViewById(R.id.btn_qsd);
		payButton = (Button) this.findViewById(R.id.btn_pay);
		findViewById(R.id.ll_bottom_btns).setVisibility(View.GONE);
		scrollView = (ScrollView) this.findViewById(R.id.scrollView1);
		remarkText = (TextView) this.findViewById(R.id.tv_remark);
		jifenPriceText = (TextView) findViewById(R.id.tv_jifen_dx);
		styleText = (TextView) findViewById(R.id.tv_style);
	}
	
	private void initTitleBar() {
		View backLayout = this.findViewById(R.id.ll_title_back);
		TextView textPre = ((TextView) this.findViewById(R.id.tv_pre_title));
		textPre.setText(CommonUtils.getFourSpaces(getIntent()));
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView middleTitle = (TextView) this.findViewById(R.id.tv_title_middle);
		middleTitle.setText("订单详情");
		View rightView = this.findViewById(R.id.tv_title_right);
		rightView.setVisibility(View.INVISIBLE);
		// The goods row is optional in the layout; when it is present, its clicks go to this
		// activity's onClick.
		View goodsLayout = this.findViewById(R.id.rl_goods);
		if (goodsLayout != null) {
			goodsLayout.setOnClickListener(this);
		}
	}
	
	
	@Override
	protected void onResume() {
		// recordEvent on resume pairs with recordPageView on pause for the same pageName.
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.logEvent(this, pageName, "page_show");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
	}
	
	@Override
	public void finish() {
		// Clearing isActive here, and not only in onDestroy, makes pending callbacks stop as soon
		// as finish is called, including callbacks that themselves call finish. closeLoading hides
		// any indicator still on screen.
		isActive = false;
		closeLoading();
		super.finish();
	}
	
	/**
	 * Posts the order_detail request with the same header scheme as cancelOrder. With silent false
	 * (the first load), it shows loading, and any failure (null result, code other than 1, network
	 * error) shows a toast and finishes the activity. With silent true (the refresh after
	 * payment), the page stays as it is, only a reply with code 1 rebinds, and every failure is
	 * ignored.
	 */
	private void loadOrder(String orderId, final boolean silent){
		if(!silent){
			showLoading();
			scrollView.setVisibility(View.INVISIBLE);
		}
		String headParam = "Version:shopapp"+CommonUtils.getVersionName(this)+";udid:"+deviceId;
		Map<String,String> headers = new HashMap<String,String>();
		byte[] userBytes;
		try {
			// The Authorization header is added only when a user is signed in. It carries
			// email:password, encoded as UTF-8 bytes and then Base64, after the word Basic.
			if(UserSession.getInstance().userInfo!=null){
				userBytes = (UserSession.getInstance().userInfo.email+":"+UserSession.getInstance().userInfo.password).getBytes("utf-8");
				String userAuth = Base64Encoder.encode(userBytes);
				headers.put("Authorization", "Basic "+userAuth);
			}
		} catch (UnsupportedEncodingException e1) {
			// UTF-8 is always supported, so this branch is not expected to run; if it did, the
			// request would go out without the Authorization header.
			e1.printStackTrace();
		}
		Map<String,String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		String url = "http://api.shop.example/v5/order_detail.php?format=json";
		UILApplication.dataManager.request(url, OrderDetailResult.class, headParam, headers, params, new ContextResponseListener(this, "") {
			
			@Override
			public void onBaseResponse(Object result) {
				if(isActive){
					// orderResult is overwritten before the silent check, so a failed silent
					// refresh still replaces the stored result that onClick reads.
					orderResult = (OrderDetailResult)result;
					if(silent){
						if(orderResult!=null&&orderResult.code==1){
							scrollView.setVisibility(View.VISIBLE);
							bindOrder(orderResult);
						}
					}else{
						closeLoading();
						if(orderResult==null){
							Toast.makeText(OrderDetailActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
							finish();
						}else{
							if(orderResult.code==1){
								scrollView.setVisibility(View.VISIBLE);
								bindOrder(orderResult);
							}else{
								// A non-empty server message is shown in preference to the generic
								// toast before the activity closes.
								if(!TextUtils.isEmpty(orderResult.msg)){
									Toast.makeText(OrderDetailActivity.this, orderResult.msg, Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(OrderDetailActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
								}

								finish();
							}
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError e) {
				// Errors during a silent refresh are dropped, so the order already on screen stays
				// visible.
				if(isActive&&!silent){
					closeLoading();
					Toast.makeText(OrderDetailActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}
	
	/**
	 * Fills every field from order.obj and does nothing when obj is null. The bottom bar is hidden
	 * first and then shown only for status 4, 2 or 1, each with its own set of buttons. The method
	 * can run again after a payment refresh, and each branch sets the visibility of the buttons it
	 * uses.
	 */
	private void bindOrder(OrderDetailResult order){
		final OrderDetailInfo orderInfo = order.obj;
		if(orderInfo!=null){
			//订单状态
			String stateStr = AppConstants.OrderStatus.getStatusText(orderInfo.status);
			if(!TextUtils.isEmpty(stateStr)){
				orderStateText.setVisibility(View.VISIBLE);
				orderStateText.setText("订单状态："+stateStr);
			}else{
				orderStateText.setVisibility(View.GONE);
			}
			
			// Reset before the status branches so that a status other than 4, 2 or 1 leaves no bar
			// showing from an earlier bind.
			findViewById(R.id.ll_bottom_btns).setVisibility(View.GONE);
			if(orderInfo.status == 4){
				//签收或者默认签收状态
				findViewById(R.id.ll_bottom_btns).setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				publishButton.setVisibility(View.VISIBLE);
				// When is_pub is 1, the button gets the bg3 look and no click listener is attached
				// here.
				if(orderInfo.is_pub == 1){
					//已晒单
					publishButton.setText("已晒单");
					publishButton.setBackgroundResource(R.drawable.order_list_btn_bg3);
					publishButton.setTextColor(colorBorder);
				}else{
					//未晒单
					publishButton.setText("去晒单");
					publishButton.setBackgroundResource(R.drawable.order_list_btn_bg1);
					publishButton.setTextColor(colorRed);
					publishButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							StatisticsHelper.logEvent(OrderDetailActivity.this, pageName, "qushaidan_click");
							Intent intent = new Intent(OrderDetailActivity.this, ReleasePinLunActivity.class);
							intent.putExtra("type", 11);
							intent.putExtra("pre_title", "订单详情");
							intent.putExtra("oid", orderInfo.id);
							intent.putExtra("i", orderInfo.goods_info.id);
							startActivity(intent);
						}
					});
				}
				
				// The dialog's positive button starts ACTION_CALL to the same number shown in the
				// message. ACTION_CALL dials directly and needs the CALL_PHONE permission.
				cancelButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						StatisticsHelper.logEvent(OrderDetailActivity.this, pageName, "sqth_click");
		    		    AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
		    		    builder.setTitle("提示");
		    		    builder.setMessage("如需退货请致电\r\n400-123-123");
		    		    builder.setPositiveButton("呼叫",new DialogInterface.OnClickListener() {
		    		      public void onClick(DialogInterface dialog, int which) {
		    		        dialog.dismiss();
		    		        Intent intent = new Intent(Intent.ACTION_CALL);
		    		        Uri data = Uri.parse("tel:" + "400-123-123");
		    		        intent.setData(data);
		    		        startActivity(intent);
		    		      }
		    		    });
		    		    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
		    		      public void onClick(DialogInterface dialog, int which) {
		    		        dialog.dismiss();
		    		      }
		    		    });
		    		    builder.create().show();
					}
				});
			}else if(orderInfo.status == 2){
				//申请退款
				findViewById(R.id.ll_bottom_btns).setVisibility(View.VISIBLE);
				payButton.setVisibility(View.GONE);
                refundButton.setVisibility(View.VISIBLE);
				// can_refund decides the button's look. When it is 1, the button gets the gray bg2
				// look and a listener that leads to confirmCancel; otherwise it gets the bg3 look
				// and no listener is attached here.
				if(orderInfo.can_refund == 1){
					//可退款
					refundButton.setBackgroundResource(R.drawable.order_list_btn_bg2);
					refundButton.setTextColor(colorGray);
					refundButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							StatisticsHelper.logEvent(OrderDetailActivity.this, pageName, "cancel_order_click");
							confirmCancel(orderInfo);
						}
					});
				}else{
					//不可退款
					refundButton.setBackgroundResource(R.drawable.order_list_btn_bg3);
					refundButton.setTextColor(colorBorder);
				}
			}else if(orderInfo.status == 1){
				//待支付
				findViewById(R.id.ll_bottom_btns).setVisibility(View.VISIBLE);
				payButton.setVisibility(View.VISIBLE);
				refundButton.setVisibility(View.VISIBLE);
				refundButton.setBackgroundResource(R.drawable.order_list_btn_bg2);
				refundButton.setTextColor(colorGray);
				// In this branch the refund button always leads to confirmCancel, with no
				// can_refund check.
				refundButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						StatisticsHelper.logEvent(OrderDetailActivity.this, pageName, "cancel_order_click");
						confirmCancel(orderInfo);
					}
				});
				payButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderDetailActivity.this, ContinuePayActivity.class);
				    	// The amount is formatted with two decimals: 12.5 becomes 12.50 and 3
				    	// becomes 3.00.
				    	intent.putExtra("pay_amount", new DecimalFormat("#0.00").format(orderInfo.total_price));
				    	intent.putExtra("order_id", orderInfo.id);
				    	startActivity(intent);
					}
				});
			}else{
				findViewById(R.id.ll_bottom_btns).setVisibility(View.GONE);
			}

			
			buyCountText.setText("x"+orderInfo.num);
			// Tracking counts only when express_info exists and both last_message and time are
			// non-empty. Otherwise the placeholder text is shown and the detail button is made
			// invisible.
			if(orderInfo.express_info!=null && !TextUtils.isEmpty(orderInfo.express_info.last_message) && !TextUtils.isEmpty(orderInfo.express_info.time)){
				expressInfoText.setText(orderInfo.express_info.last_message);
				checkInTimeText.setText(orderInfo.express_info.time);
				expressDetailButton.setVisibility(View.VISIBLE);
				expressDetailButton.setEnabled(true);
				expressDetailButton.setBackgroundResource(R.drawable.order_list_btn_bg1);
				expressDetailButton.setTextColor(colorRed);
				expressDetailButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						StatisticsHelper.logEvent(OrderDetailActivity.this, pageName, "express_detail_click");
			    		Intent intent = new Intent(OrderDetailActivity.this, ExpressDetailActivity.class);
			    		intent.putExtra("order_id",orderInfo.id);
			    		intent.putExtra("pre_title", "订单详情");
						startActivity(intent);
					}
				});
			}else{
				expressInfoText.setText("暂无物流信息");
				expressDetailButton.setVisibility(View.INVISIBLE);
				checkInTimeText.setVisibility(View.GONE);
			}
			if(orderInfo.consignee_info!=null){
				receiverNameText.setText(orderInfo.consignee_info.user_name);
				receiverPhoneText.setText(orderInfo.consignee_info.mobile);
				receiverAddrText.setText(orderInfo.consignee_info.address);
			}
			if(orderInfo.goods_info!=null){
				if(!TextUtils.isEmpty(orderInfo.goods_info.image)){
					imageLoader.displayImage(orderInfo.goods_info.image, goodImage);
				}
				goodNameText.setText(orderInfo.goods_info.title);
				// The price is joined to the currency sign as it is, unlike the total below, which
				// is formatted to two decimals.
				goodPriceText.setText("￥"+orderInfo.goods_info.price);
			}
			orderNoText.setText(CommonUtils.nullToEmpty(orderInfo.id));
			orderTimeText.setText(CommonUtils.formatDate(orderInfo.create_time));
			payAmountText.setText("￥"+new DecimalFormat("#0.00").format(orderInfo.total_price));
			// The points row is shown only for a positive jifen_price. Zero or a negative value
			// hides the row and clears its text.
			if(orderInfo.jifen_price<=0){
				jifenPriceText.setText("");
				findViewById(R.id.ll_jifen_dx).setVisibility(View.GONE);
			}else{
				findViewById(R.id.ll_jifen_dx).setVisibility(View.VISIBLE);
				jifenPriceText.setText("￥"+new DecimalFormat("#0.00").format(orderInfo.jifen_price));
			}

			if(orderInfo.pay_info!=null){
				payTypeText.setText(CommonUtils.nullToEmpty(orderInfo.pay_info.name));
			}
			if(!TextUtils.isEmpty(orderInfo.remark)){
				findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
				remarkText.setText(orderInfo.remark);
			}else{
				findViewById(R.id.ll_remark).setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(orderInfo.style)){
				styleText.setVisibility(View.VISIBLE);
				styleText.setText(orderInfo.style);
			}else{
				styleText.setVisibility(View.GONE);
				styleText.setText("");
			}
		}
	}
	
	/**
	 * Reacts only to the pay_result_ok action and only to this activity's orderId. It then reloads
	 * silently, so the page updates without a loading screen and does not close on error.
	 */
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.example.app.action.pay_result_ok")){
				//支付结果通知
				String orderId = intent.getStringExtra("order_id");
				if(orderId!=null&&orderId.equals(OrderDetailActivity.this.orderId)){
					loadOrder(OrderDetailActivity.this.orderId, true);
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_goods:
			if (orderResult != null && orderResult.obj != null
					&& orderResult.obj.goods_info != null) {
				StatisticsHelper.logEvent(this, pageName, "goods_pic_click");
				Intent intent = new Intent(this, GoodsDetailActivity.class);
				intent.putExtra("id", orderResult.obj.goods_info.id);
				intent.putExtra("pre_title", "订单详情");
				intent.putExtra("sourceContent", "order_detail");
				intent.putExtra("title", orderResult.obj.goods_info.title);
				intent.putExtra("is_tips",false);
				intent.putExtra("goodsSource", "");
				startActivity(intent);
			}
			break;
		
		}
	}
	
	/**
	 * Asks for confirmation, and only the positive button calls cancelOrder. Both the status 1 and
	 * the status 2 refund button listeners lead here.
	 */
	private void confirmCancel(final OrderDetailInfo orderInfo){
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("提示");
	    builder.setMessage("您确定要取消订单吗?");
	    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	        dialog.dismiss();
	        cancelOrder(orderInfo);
	      }
	    });
	    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	        dialog.dismiss();
	      }
	    });
	    builder.create().show();
	}
	
	/**
	 * Posts do_order with act=refund for this order. It then updates the page in place from the
	 * reply code and from the status the order had when it was bound, without reloading.
	 */
	private void cancelOrder(final OrderDetailInfo orderInfo){
		showLoading();
		String headParam = "Version:shopapp"+CommonUtils.getVersionName(this)+";udid:"+deviceId;
		Map<String,String> headers = new HashMap<String,String>();
		byte[] userBytes;
		try {
			if(UserSession.getInstance().userInfo!=null){
				userBytes = (UserSession.getInstance().userInfo.email+":"+UserSession.getInstance().userInfo.password).getBytes("utf-8");
				String userAuth = Base64Encoder.encode(userBytes);
				headers.put("Authorization", "Basic "+userAuth);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Map<String,String> params = new HashMap<String, String>();
		params.put("order_id", orderInfo.id);
		params.put("act", "refund");
		UILApplication.dataManager.request("http://api.shop.example/v5/do_order.php?format=json", 
				BaseResult.class, 
				headParam, headers,params,
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object result) {
						if(isActive){
							closeLoading();
							BaseResult baseResult = (BaseResult) result;
							String msg = "";
							if(baseResult!=null){
								if(baseResult.code==1){
									// The result depends on orderInfo.status as captured at bind
									// time. Status 1 shows status text 10 and hides the bar.
									// Status 2 shows status text 5 and greys out the refund
									// button, removing its listener.
									if(orderInfo.status == 1){
										msg = "订单取消成功";
										orderStateText.setText("订单状态："+AppConstants.OrderStatus.getStatusText(10));
										findViewById(R.id.ll_bottom_btns).setVisibility(View.GONE);
									}else if(orderInfo.status == 2){
										msg = "订单取消成功\r\n货款将在1-3个工作日内退\r\n回到您的账户中";
										orderStateText.setText("订单状态："+AppConstants.OrderStatus.getStatusText(5));
										refundButton.setTextColor(colorBorder);
										refundButton.setBackgroundResource(R.drawable.order_list_btn_bg3);
										refundButton.setOnClickListener(null);
									}
								}else if(baseResult.code==-2){
									msg = "出错啦";
								}else if(baseResult.code==-3){
									msg = "抱歉，支付超过15分钟的订单不可取消";
									refundButton.setTextColor(colorBorder);
									refundButton.setBackgroundResource(R.drawable.order_list_btn_bg3);
									refundButton.setOnClickListener(null);
								}
								// A non-empty server msg replaces whatever message the code chose.
								// For codes not handled above, msg stays empty and no toast
								// appears unless the server sent one.
								if(!TextUtils.isEmpty(baseResult.msg)){
									msg = baseResult.msg;
								}
							}else{
								msg = "吃得太撑，稍后再试吧";
							}

							if(!TextUtils.isEmpty(msg)){
								Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError e) {
						// Unlike the first load in loadOrder, errors here never finish the
						// activity; the page stays as it was.
						if(isActive){
							closeLoading();
							String msg = "吃得太撑，稍后再试吧";
							Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	



	
}
