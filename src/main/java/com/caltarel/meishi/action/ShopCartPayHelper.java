/*
 * Runs checkout for a cart that holds several orders. submitOrder starts a background task that
 * posts the orders' numbers and remarks, the pay type and the points value to the server. It reads
 * a charge id from the reply and passes the charge JSON to an in-app payment screen started for a
 * result. The hosting activity has to forward its onActivityResult here. On a "success" result, a
 * second task posts the stored chargeId to look up the final payment state, opens
 * PayResultActivity and finishes the checkout screen. Both tasks share one ProgressDialog, and the
 * order items have to be set through setOrderItems before submitting, because the request body is
 * built from them.
 */
package com.caltarel.meishi.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.ReqParamOrder;
import com.caltarel.meishi.net.ApiClient;
import com.caltarel.meishi.netresponse.ShopCartPayPreResult;
import com.caltarel.meishi.netresponse.SubmitOrderResult;
import com.caltarel.meishi.ui.CompleteShopCartOrderActivity;
import com.caltarel.meishi.ui.PayResultActivity;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ShopCartPayHelper {

	/**
	 * Task-type selectors passed to the OrderPayTask constructor. The inner class declares its own
	 * constants with the same values, and inside the task those take precedence.
	 */
	public static final int TYPE_SUBMIT = 0;

	public static final int TYPE_QUERY = 1;

	/**
	 * Request code for the payment screen. onActivityResult reacts only to this code and returns
	 * false for any other, so the activity can handle those itself.
	 */
	private static final int REQUEST_PAY = 9999;

	private CompleteShopCartOrderActivity activity;

	private String shopCartId;

	private String cartToken;

	private String payChannel;

	private String udid;


	/**
	 * Created on the first showProgress call and then reused for every stage. It is dismissed by
	 * handleResult and by onActivityResult.
	 */
	ProgressDialog progressDialog;
	/**
	 * Set from outside through setCharge, and given as the argument to buildQueryRequest when a
	 * query task runs.
	 */
	String charge;
	/**
	 * The "id" field of the charge JSON returned by the submit call, later sent as ch_id by the
	 * query. It is null when the reply has no id.
	 */
	String chargeId;
	OrderParams payInfo;

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public void setOrderItems(
			List<ShopCartPayPreResult.OrderItem> orderItems) {
		this.orderItems = orderItems;
	}

	private List<ShopCartPayPreResult.OrderItem> orderItems;

	/**
	 * Only udid is read by the request code, where it goes into the User-Agent string.
	 */
	public ShopCartPayHelper(CompleteShopCartOrderActivity activity,
			String udid, String cartId, String cartToken, String choosePayType) {
		this.activity = activity;
		this.udid = udid;
		this.shopCartId = cartId;
		this.cartToken = cartToken;
		this.payChannel = choosePayType;
	}


	/**
	 * Each call builds a new task, because an AsyncTask instance can be executed only once.
	 */
	public void submitOrder(OrderParams info) {
		payInfo = info;
		new OrderPayTask(TYPE_SUBMIT).execute(info);
	}

	HttpClient httpClient;

	/**
	 * The first call creates an indeterminate dialog that the user cannot cancel. Later calls
	 * change the title and message of that same dialog, so submit, payment and query show as one
	 * continuous dialog.
	 */
	private void showProgress(String title, String msg) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(activity, title, msg, true,
					false);
		} else {
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}


	/**
	 * Returns true for REQUEST_PAY whatever the outcome. "success" starts a query task, "fail" and
	 * "cancel" show a toast, "invalid" shows the error_msg extra, and any other value does
	 * nothing. RESULT_CANCELED only dismisses the dialog.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_PAY) {
			if(resultCode == Activity.RESULT_OK) {
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				// On RESULT_OK this expects an Intent that carries extras.
				String pay_result = data.getExtras().getString("pay_result");
				if(pay_result != null) {
					if(pay_result.equals("success")) {
						new OrderPayTask(TYPE_QUERY).execute();

					} else if(pay_result.equals("fail")) {
						Toast.makeText(activity, "支付失败，请重试", Toast.LENGTH_LONG).show();
					} else if(pay_result.equals("cancel")) {
						Toast.makeText(activity, "支付未完成，请重试", Toast.LENGTH_LONG).show();
					} else if(pay_result.equals("invalid")) {
						String errMsg = data.getExtras().getString("error_msg"); 
						Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
					}
				}
				return true;
			} else if(resultCode == Activity.RESULT_CANCELED) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * One instance per request. doInBackground runs runRequest off the UI thread and returns the
	 * raw response body. onPostExecute then passes that body to handleResult on the UI thread, and
	 * type selects both the request and the handler.
	 */
	class OrderPayTask extends AsyncTask<OrderParams, Void, String> {
		public static final int TYPE_SUBMIT = 0;

		public static final int TYPE_QUERY = 1;

		HttpClient httpClient;


		@Override
		protected String doInBackground(OrderParams... params) {
			return runRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		int type = TYPE_SUBMIT;

		/**
		 * Builds this task's own HttpClient before execute is called, so postRequest always has a
		 * client ready.
		 */
		public OrderPayTask(int type) {
			createHttpClient();
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			if (type == TYPE_SUBMIT) {
				showProgress("提示", "请稍等，正在确认订单...");
			} else if (type == TYPE_QUERY) {
				showProgress("提示", "请稍等，正在查询付款结果...");
			}
		}


		/**
		 * A submit reads only params[0]. Any exception leaves the result null, and the handlers
		 * treat null as a failure. A query ignores params completely.
		 */
		protected String runRequest(OrderParams... params) {
			String result = null;
			if (type == TYPE_SUBMIT) {
				OrderParams info = params[0];
				if (info != null) {
					try {
						result = buildSubmitRequest(info);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (type == TYPE_QUERY) {
				result = buildQueryRequest(charge);
			}
			return result;
		}


		/**
		 * Dismisses the dialog before dispatching. handleSubmitResult may show it again for the
		 * payment step.
		 */
		protected void handleResult(String body) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (type == TYPE_SUBMIT) {
				handleSubmitResult(body);
			} else {
				handleQueryResult(body);
			}
		}


		/**
		 * Error text from postRequest is not JSON, so parsing fails and t stays null. A null body
		 * also gives a null t, and both cases end in the generic toast.
		 */
		private void handleSubmitResult(String result) {
			SubmitOrderResult t = null;
			try {
				Gson parser = new Gson();
				t = parser.fromJson(result, SubmitOrderResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (t == null) {
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
						.show();
			} else {
				// code 1 means the order was accepted. t.obj holds the charge JSON. If its "id" is
				// missing or empty, the method shows a toast and stops before the payment screen
				// is started.
				if (t.code == 1) {
					try {
						JSONObject j = new JSONObject(t.obj);
						chargeId = j.getString("id");
					} catch (Exception e) {
						chargeId = null;
					}
					if (TextUtils.isEmpty(chargeId)) {
						Toast.makeText(activity, "确定订单失败",
								Toast.LENGTH_SHORT).show();
						return;
					}
					activity.disableDiscount();

					// Shown again here and left up until onActivityResult dismisses it after the
					// payment screen returns.
					showProgress("提示", "请稍等，正在发起支付...");
					Intent intent = new Intent();
					String packageName = activity.getPackageName();
					// The payment activity is looked up inside this app's own package. For a
					// package p, the class name becomes p + ".wxapi.WXPayEntryActivity".
					ComponentName componentName = new ComponentName(
							packageName, packageName + ".wxapi.WXPayEntryActivity");
					intent.setComponent(componentName);
					// The full charge JSON is passed unchanged under the extra key that the
					// payment screen reads.
					intent.putExtra(
							"com.pingplusplus.android.PaymentActivity.CHARGE",
							t.obj);
					activity.startActivityForResult(intent, REQUEST_PAY);

				} else if (!TextUtils.isEmpty(t.msg)) {
					Toast.makeText(activity, t.msg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "吃得太撑，稍后再试吧",
							Toast.LENGTH_SHORT).show();
				}
			}
		}


		/**
		 * Any code greater than 0 counts as paid. Everything else, including an unparsed or null
		 * body, opens the failure screen. Both branches finish the checkout activity.
		 */
		private void handleQueryResult(String result) {
			SubmitOrderResult t = null;
			try {
				Gson parser = new Gson();
				t = parser.fromJson(result, SubmitOrderResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (t != null && t.code > 0) {
				Intent intent = new Intent(activity, PayResultActivity.class);
				intent.putExtra("pay_result", true);
				activity.startActivity(intent);
				activity.finish();
			} else {
				Intent intent = new Intent(activity, PayResultActivity.class);
				intent.putExtra("pay_result", false);
				activity.startActivity(intent);
				activity.finish();
			}
		}

		/**
		 * The User-Agent becomes "Version:cookbook" + version name + ";udid:" + udid. A Basic
		 * Authorization header of email:password, encoded as UTF-8 and then Base64, is added only
		 * when the session has userInfo.
		 */
		private String buildSubmitRequest(OrderParams info) {
			String v = "Version:cookbook"
					+ CommonUtils.getVersionName(activity) + ";udid:"
					+ udid;
			HashMap<String, String> headers = new HashMap<String, String>();
			try {
				if (UserSession.getInstance().userInfo != null) {
					headers.put("Authorization", "Basic "
							+ Base64Encoder
							.encode((UserSession.getInstance().userInfo.email + ":"
									+ UserSession.getInstance().userInfo.password)
									.getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			List<BasicNameValuePair> params = ApiRequestParams.buildCommonParams();
			if (info != null) {
				params.add(new BasicNameValuePair("pay_type", String
						.valueOf(info.payType)));
				params.add(new BasicNameValuePair("time", String
						.valueOf(System.currentTimeMillis())));
				params.add(new BasicNameValuePair("orders",
						buildOrdersJson()));
				params.add(new BasicNameValuePair("jifen", String.valueOf(info.jifenNum)));
				// vk is computed from the list as it stands at this point. Any parameter added
				// after this line is not part of its input.
				String vk = ApiClient.encodeParams(params);
				if (!TextUtils.isEmpty(vk)) {
					params.add(new BasicNameValuePair("vk", vk));
				}
			}
			String url = "http://api.cookbook.example/v5/pay_mult_orders.php";

			return postRequest(url, params, v, headers);
		}

		/**
		 * Turns each cart item into a ReqParamOrder, with order_id taken from order_no and remark
		 * from mark, and serializes the list with Gson. An empty list gives "[]". The clear in
		 * finally runs after toJson has already built the string, so the returned JSON is
		 * unaffected.
		 */
		private String buildOrdersJson() {
			Gson parser = new Gson();
			List<ReqParamOrder> ls = new ArrayList<ReqParamOrder>();
			try {
				for (ShopCartPayPreResult.OrderItem item : orderItems) {
					ReqParamOrder order = new ReqParamOrder();
					order.order_id = item.order_no;
					order.remark = item.mark;
					ls.add(order);
				}
				return parser.toJson(ls);
			} finally {
				ls.clear();
			}
		}

		/**
		 * Uses the same User-Agent and authorization as the submit request. The lookup key is
		 * chargeId, sent as ch_id, with vk appended after it.
		 */
		private String buildQueryRequest(String id) {
			String v = "Version:cookbook"
					+ CommonUtils.getVersionName(activity) + ";udid:"
					+ udid;
			HashMap headers = new HashMap<String, String>();
			try {
				if (UserSession.getInstance().userInfo != null) {
					headers.put("Authorization", "Basic "
							+ Base64Encoder
							.encode((UserSession.getInstance().userInfo.email + ":"
									+ UserSession.getInstance().userInfo.password)
									.getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			List<BasicNameValuePair> params = ApiRequestParams.buildCommonParams();
			params.add(new BasicNameValuePair("ch_id", chargeId));
			String vk = ApiClient.encodeParams(params);
			if (!TextUtils.isEmpty(vk)) {
				params.add(new BasicNameValuePair("vk", vk));
			}
			String url = "http://api.cookbook.example/v3/ping_retrieve.php?format=json";
			return postRequest(url, params, v, headers);
		}


		/**
		 * Sets the User-Agent on the client's parameters, then posts the form encoded as UTF-8. It
		 * always returns a string: the entity text for 200, a fixed login prompt for 401, "Error
		 * Response: " plus the status line for other codes, and the exception message on failure.
		 */
		private String postRequest(String url, List<BasicNameValuePair> params,
				String v, HashMap<String, String> headers) {
			HttpProtocolParams.setUserAgent(httpClient.getParams(), v);
			HttpPost post = new HttpPost(url);
			String body = null;
			try {
				if (headers != null) {
					for (String s : headers.keySet()) {
						post.setHeader(s, headers.get(s));
					}
				}
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = httpClient.execute(post);

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					body = EntityUtils.toString(response.getEntity());
				} else if (statusCode == 401) {
					body = "请您先登录";
				} else {
					body = "Error Response: "
							+ response.getStatusLine().toString();
				}
			} catch (ClientProtocolException e) {
				body = e.getMessage().toString();
				e.printStackTrace();
			} catch (IOException e) {
				body = e.getMessage().toString();
				e.printStackTrace();
			} catch (Exception e) {
				body = e.getMessage().toString();
				e.printStackTrace();
			}
			return body;
		}


		/**
		 * Connect and read timeouts are 60 s each, the socket buffer is 8192 bytes, and redirects
		 * are followed. The client is stored in the task's httpClient field.
		 */
		private HttpClient createHttpClient() {
			HttpParams parameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(parameters, 60 * 1000);
			HttpConnectionParams.setSoTimeout(parameters, 60 * 1000);
			HttpConnectionParams.setSocketBufferSize(parameters, 8192);
			HttpClientParams.setRedirecting(parameters, true);
			this.httpClient = new DefaultHttpClient(parameters);
			return httpClient;
		}
	};
}
