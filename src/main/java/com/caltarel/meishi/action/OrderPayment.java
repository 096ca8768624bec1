/*
 * Drives one order's payment from an Activity: it submits the order, launches an in-app payment
 * screen, and then asks the server for the payment's result. startPayment runs a PaymentTask in
 * submit mode, which posts the order and reads back a charge JSON holding order_no and id. It
 * stores these in orderNo and pingId, then starts the payment activity for result. The host
 * Activity must pass its onActivityResult calls to onPayResult. A "success" result runs a
 * query-mode task that opens PayResultActivity, while other outcomes offer a retry that resubmits
 * by orderNo, or a cancel request.
 */
package com.caltarel.meishi.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.net.ApiClient;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.SubmitOrderResult;
import com.caltarel.meishi.ui.PayResultActivity;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 订单管理类
 */
public class OrderPayment {
	
	public static final int MODE_SUBMIT = 0;
	public static final int MODE_QUERY = 1;
	/**
	 * Request code for the payment activity; onPayResult handles only results carrying it and
	 * returns false for any other code.
	 */
	private static final int PAY_REQUEST_CODE = 9999;
	private String udid;
	/**
	 * eventTag, eventKey and eventOrderId are used only as labels for the statistics events logged
	 * from the retry dialog; eventOrderId is prefixed to the event name.
	 */
	private String eventTag;
	private String eventKey;
	private String eventOrderId;

	OrderParams paymentInfo;
	/**
	 * Set by setOrderNo or from a successful submit reply; once non-empty, requestSubmitOrder
	 * sends only this id and blanks the goods fields, and the query and cancel requests use it.
	 */
	String orderNo;
	/**
	 * The "id" field of the charge JSON, sent as ch_id by the payment query.
	 */
	String pingId;
	/**
	 * Chooses between offering a retry dialog (default) and just dismissing the progress dialog
	 * with a toast when payment fails, is cancelled or is invalid.
	 */
	boolean retryOnFailure = true;
	HttpClient httpClient;
	/**
	 * One dialog is shared by every task and reused by showProgressDialog, so later calls only
	 * change its text.
	 */
	ProgressDialog progressDialog;
	boolean requesting;
	private Activity activity;

	

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public OrderPayment(Activity activity, String udid,String eventTag,String eventKey,String eventOrderId) {
		this.activity = activity;
		this.udid = udid;
		this.eventTag = eventTag;
		this.eventKey = eventKey;
		this.eventOrderId = eventOrderId;
	}

	public void setRetryOnFailure(boolean retryOnFailure) {
		this.retryOnFailure = retryOnFailure;
	}

	public void startPayment(final OrderParams payment) {
		this.paymentInfo = payment;
		new PaymentTask(MODE_SUBMIT).execute(payment);
	}

	private void showProgressDialog(String title, String message) {
		if (progressDialog == null) {
			// Created indeterminate and not cancelable, so the user can't dismiss it while a
			// request or the payment screen is pending.
			progressDialog = ProgressDialog.show(activity, title, message, true, false);
		} else {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	/**
	 * Returns true whenever the request code is PAY_REQUEST_CODE, even when the pay_result extra
	 * is null or has an unknown value, in which case nothing is done and the progress dialog stays
	 * up.
	 */
	public boolean onPayResult(int requestCode, int resultCode, Intent data) {
		boolean result = true;
		if (requestCode == PAY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				String payResult = data.getExtras().getString("pay_result");
				
				if (payResult != null) {
					if ("success".equals(payResult)) {
						// Runs with no parameters because query mode reads orderNo and pingId from
						// this object rather than from the task arguments.
						new PaymentTask(MODE_QUERY).execute();
					} else if ("fail".equals(payResult)) {
						// In the retry branches the progress dialog is left showing; the next
						// PaymentTask reuses it and dismisses it in handleResult.
						if (retryOnFailure) {
							showRetryDialog("支付失败，是否重新支付？", "重新支付");
						} else {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							Toast.makeText(activity, "支付失败,请稍后重试", Toast.LENGTH_SHORT).show();
						}
					} else if ("cancel".equals(payResult)) {
						if (retryOnFailure) {
							showRetryDialog("支付未完成，是否继续支付？", "继续支付");
						} else {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
						}
					} else if ("invalid".equals(payResult)) {
						if (retryOnFailure) {
							// Only this branch shows the payment screen's own error_msg extra, as
							// a long toast before the retry dialog.
							String errorMessage = data.getExtras().getString("error_msg");
							Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
							
							showRetryDialog("支付遇到些问题，是否重新支付？", "重新支付");
						} else {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							Toast.makeText(activity, "支付遇到些问题,请稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (retryOnFailure) {
					showRetryDialog("支付已取消，是否继续支付？", "继续支付");
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(activity, "支付已取消", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			result = false;
		}

		return result;
	}

	private void showRetryDialog(String msg, String positiveText) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg).setCancelable(false).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StatisticsHelper.logUmengEvent(activity, eventTag, "repay_click");
				StatisticsHelper.logTongjiEvent(activity, eventKey, eventOrderId + "repay_click");
				
				// Copies the server order number into the params and resubmits; because orderNo is
				// non-empty, requestSubmitOrder sends only order_id, so the server is asked to pay
				// the existing order rather than create a new one.
				paymentInfo.orderId = OrderPayment.this.orderNo;
				new PaymentTask(MODE_SUBMIT).execute(paymentInfo);
			}
		}).setNegativeButton("放弃订单", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StatisticsHelper.logUmengEvent(activity, eventTag, "giveup_order_click");
				StatisticsHelper.logTongjiEvent(activity, eventKey, eventOrderId + "giveup_order_click");
				
				// Nothing is cancelled if no order number was ever received; in that case the
				// dialog only closes.
				if(!TextUtils.isEmpty(orderNo))
					cancelOrder(orderNo);
			}
		}).show();
	}

	private void cancelOrder(String orderNo) {
		// Posts act=cancel for the order with the same User-Agent-style string and Basic
		// credentials built from the session's email and password as the other requests.
		requesting = true;
		String udid = "Version:appclient" + CommonUtils.getVersionName(activity) + ";udid:" + this.udid;
		HashMap<String, String> headerMap = new HashMap<String, String>();
		
		try {
			if (UserSession.getInstance().userInfo != null) {
				headerMap.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderNo);
		params.put("act", "cancel");
		
		UILApplication.dataManager.request("http://service.example/v5/do_order.php?format=json", BaseResult.class,
				udid, headerMap, params, new ContextResponseListener(activity, "") {
					
					@Override
					public void onBaseResponse(Object response) {
						BaseResult resulst = (BaseResult) response;
						if(resulst != null && resulst.code == 1){
							String msg = !TextUtils.isEmpty(resulst.msg) ? resulst.msg : "订单取消成功";
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();	
						}
					}
			}, null);
		
		// Runs right after the request is queued without waiting for its reply, so the success
		// toast in the listener is shown after the Activity has begun finishing.
		activity.finish();
	}

	/**
	 * Runs one network step off the main thread: mode 0 submits the order, and mode 1 queries
	 * payment status. Each instance is executed once and builds its own HttpClient in the
	 * constructor.
	 */
	class PaymentTask extends AsyncTask<OrderParams, Void, String> {
		
		public static final int MODE_SUBMIT = 0;
		public static final int MODE_QUERY = 1;
		
		int mode = 0;
		
		HttpClient httpClient;
		
		public PaymentTask(int mode) {
			
			// Fills this task's own httpClient field, which postRequest uses; the client is built
			// on the thread that creates the task.
			createHttpClient();
			
			this.mode = mode;
		}
		
		
		@Override
		protected void onPreExecute() {
			if (mode == MODE_SUBMIT) {
				showProgressDialog("提示", "请稍等，正在确认订单...");
			} else if (mode == MODE_QUERY) {
				showProgressDialog("提示", "请稍等，正在查询付款结果...");
			}
		}

		@Override
		protected String doInBackground(OrderParams... params) {
			String responseResultStr = null;
			if (mode == MODE_SUBMIT) {
				// Any exception from building or sending the order leaves the result null; Gson
				// then yields null, and handleSubmitResult shows the generic failure toast.
				final OrderParams paymentInfo = params[0];
				if (paymentInfo != null) {
					try {
						responseResultStr = requestSubmitOrder(paymentInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (mode == MODE_QUERY) {
				responseResultStr = requestPayQuery(orderNo);
			}
			return responseResultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		/**
		 * Dismisses the shared progress dialog before either handler can show a new one or leave
		 * the Activity.
		 */
		protected void handleResult(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (mode == MODE_SUBMIT) {
				handleSubmitResult(result);
			} else {
				handlePayQueryResult(result);
			}
		}

		private void handleSubmitResult(String result) {
			SubmitOrderResult resultObj = null;
			try {
				// A reply that doesn't parse as a SubmitOrderResult, such as the plain error
				// strings postRequest returns, is caught here and leaves resultObj null.
				resultObj = new Gson().fromJson(result, SubmitOrderResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (resultObj == null) {
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			} else if (resultObj.code == 1) {
				try {
					// On code 1, obj is itself a JSON string; both order_no and id must be
					// present, and any parse failure clears both, so any earlier order number from
					// setOrderNo is lost.
					JSONObject jsonObj = new JSONObject(resultObj.obj);
					orderNo = jsonObj.getString("order_no");
					pingId = jsonObj.getString("id");
				} catch (Exception e) {
					orderNo = null;
					pingId = null;
				}
				if (TextUtils.isEmpty(orderNo) || TextUtils.isEmpty(pingId)) {
					Toast.makeText(activity, "生成订单失败", Toast.LENGTH_SHORT).show();
				} else {
					// The dialog stays up while the payment screen runs; onPayResult or the next
					// task dismisses it.
					showProgressDialog("提示", "请稍等，正在发起支付...");
					Intent intent = new Intent();
					String packageName = activity.getPackageName();
					ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
					intent.setComponent(componentName);
					// The whole charge JSON string from the server is handed unchanged to the
					// payment activity under this extra key.
					intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", resultObj.obj);
					activity.startActivityForResult(intent, PAY_REQUEST_CODE);
				}
			} else {
				if (!TextUtils.isEmpty(resultObj.msg)) {
					Toast.makeText(activity, resultObj.msg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				}
			}
		}

		private void handlePayQueryResult(String result) {
			
			SubmitOrderResult resultObj = null;
			try {
				resultObj = new Gson().fromJson(result, SubmitOrderResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any positive code counts as paid; everything else, including a null or unparseable
			// reply, opens the same result screen with pay_result false. Both paths finish this
			// Activity.
			if (resultObj != null && resultObj.code > 0) {
				Intent intent = new Intent(activity, PayResultActivity.class);
				intent.putExtra("pay_result", true);
				intent.putExtra("order_id", orderNo);
				activity.startActivity(intent);
				activity.finish();
			} else {
				Intent intent = new Intent(activity, PayResultActivity.class);
				intent.putExtra("pay_result", false);
				intent.putExtra("order_id", orderNo);
				activity.startActivity(intent);
				activity.finish();
			}
		}

		private String requestSubmitOrder(OrderParams paymentInfo) {
			String udid = "Version:appclient" + CommonUtils.getVersionName(activity) + ";udid:" + OrderPayment.this.udid;
			HashMap<String, String> headerMap = new HashMap<String, String>();
			try {
				if (UserSession.getInstance().userInfo != null) {
					headerMap.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			List<BasicNameValuePair> list = ApiRequestParams.buildCommonParams();
			if (paymentInfo != null) {
				list.add(new BasicNameValuePair("pay_type", String.valueOf(paymentInfo.payType)));
				long now = System.currentTimeMillis();
				list.add(new BasicNameValuePair("time", String.valueOf(now)));
				// Re-pay request: with an existing order number, the goods, count, points,
				// address, price and remark fields are sent empty. For example, after a first
				// submit returns order_no "A1", the retry posts order_id=A1 with those six fields
				// blank.
				if(!TextUtils.isEmpty(orderNo)){
					list.add(new BasicNameValuePair("order_id", orderNo));
					
					list.add(new BasicNameValuePair("goods_id", ""));
					list.add(new BasicNameValuePair("num", ""));
					list.add(new BasicNameValuePair("jifen", ""));
					list.add(new BasicNameValuePair("a_id", ""));
					list.add(new BasicNameValuePair("total_price", ""));
					list.add(new BasicNameValuePair("remark", ""));
					// vk is computed over the common params plus every field added so far, and it
					// is appended only when non-empty.
					String vk = ApiClient.encodeParams(list);
					if (!TextUtils.isEmpty(vk)) {
						list.add(new BasicNameValuePair("vk", vk));
					}
				}else{
					list.add(new BasicNameValuePair("order_id", ""));
					list.add(new BasicNameValuePair("goods_id", paymentInfo.goodsId));
					list.add(new BasicNameValuePair("num", String.valueOf(paymentInfo.buyNum)));
					list.add(new BasicNameValuePair("jifen", String.valueOf(paymentInfo.canUseJf)));
					list.add(new BasicNameValuePair("a_id", String.valueOf(paymentInfo.addressId)));
					list.add(new BasicNameValuePair("total_price", String.valueOf(paymentInfo.payAmount)));
					list.add(new BasicNameValuePair("remark", paymentInfo.remark));
					String vk = ApiClient.encodeParams(list);
					if (!TextUtils.isEmpty(vk)) {
						list.add(new BasicNameValuePair("vk", vk));
					}
					// goodsSource, op0 and op1 are added after vk is computed, so they are not
					// part of the input to ApiClient.encodeParams; moving them earlier would
					// change vk.
					if (!TextUtils.isEmpty(paymentInfo.goodsSource)) {
						list.add(new BasicNameValuePair("goodsSource", paymentInfo.goodsSource));
					}
					
					list.add(new BasicNameValuePair("op0", paymentInfo.opt1Id));
					list.add(new BasicNameValuePair("op1", paymentInfo.opt2Id));
				}
			}

			String mResult = postRequest("http://service.example/v5/submit_order1.php?format=json", list, udid, headerMap);
			return mResult;
		}

		private String requestPayQuery(String orderNo) {
			String udid = "Version:appclient" + CommonUtils.getVersionName(activity) + ";udid:" + OrderPayment.this.udid;
			HashMap<String, String> headerMap = new HashMap<String, String>();
			try {
				if (UserSession.getInstance().userInfo != null) {
					headerMap.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			List<BasicNameValuePair> list = ApiRequestParams.buildCommonParams();
			// Relies on pingId and orderNo from the earlier submit in this same object; each of
			// them may be null if that submit failed.
			list.add(new BasicNameValuePair("ch_id", pingId));
			list.add(new BasicNameValuePair("order_id", orderNo));
			String vk = ApiClient.encodeParams(list);
			if (!TextUtils.isEmpty(vk)) {
				list.add(new BasicNameValuePair("vk", vk));
			}
			String mResult = postRequest("http://service.example/v3/ping_retrieve.php?format=json", list, udid, headerMap);
			return mResult;
		}

		private String postRequest(String url, List<BasicNameValuePair> args, String udid, HashMap<String, String> headerMap) {
			// The version/udid string is sent as the User-Agent of this task's client.
			HttpProtocolParams.setUserAgent(httpClient.getParams(), udid);
			String responseResult = "";
			HttpPost request = new HttpPost(url);
			try {
				if (headerMap != null) {
					for (String key : headerMap.keySet()) {
						request.setHeader(key, headerMap.get(key));
					}
				}
				request.setEntity(new UrlEncodedFormEntity(args, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(request);
				int rspCode = httpResponse.getStatusLine().getStatusCode();
				// Only a 200 reply returns the body. A 401 returns a login prompt, other codes
				// return the status line, and exceptions return their message, so callers get
				// non-JSON text on failure instead of null.
				if (rspCode == 200) {
					responseResult = EntityUtils.toString(httpResponse.getEntity());
				} else if (rspCode == 401) {
					responseResult = "请您先登录";
				} else {
					responseResult = "Error Response: " + httpResponse.getStatusLine().toString();
				}
			} catch (ClientProtocolException e) {
				responseResult = e.getMessage().toString();
				e.printStackTrace();
			} catch (IOException e) {
				responseResult = e.getMessage().toString();
				e.printStackTrace();
			} catch (Exception e) {
				responseResult = e.getMessage().toString();
				e.printStackTrace();
			}
			return responseResult;
		}

		private HttpClient createHttpClient() {
			// Connect and read timeouts are 60 s each, the socket buffer is 8192 bytes, and
			// redirects are followed automatically.
			final BasicHttpParams httpParams = new BasicHttpParams();
			// 连接时间
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			// 请求超时
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
			HttpClientParams.setRedirecting(httpParams, true);
			httpClient = new DefaultHttpClient(httpParams);
			return httpClient;

		}
	}

}
