/*
 * Lets the user pay an existing unpaid order. It reads the order ID and amount from the Intent,
 * shows the amount and asks the server for the remaining payment time. The user picks WeChat or
 * Alipay through two rows that act as one choice stored in payType, and the pay button checks
 * network, choice and WeChat presence before handing OrderParams to OrderPayment. Payment results
 * return through onActivityResult, and isActive, cleared in finish, stops a late time response
 * from touching the views.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.action.OrderParams;
import com.caltarel.meishi.action.OrderPayment;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.ContinuePayPreResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.NetStateCache;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class ContinuePayActivity extends BaseActivity implements View.OnClickListener {

	static final String PAGE_NAME = "ContinuePayPage";
	static final String UMS_PAGE_NAME = "msj_ContinuePayPage";
	private static final String PAY_TYPE_WX = "wx"; // 微信支付
	private static final String PAY_TYPE_ALIPAY = "alipay"; // 支付宝支付
	RelativeLayout wxPayRow; // 微信支付选择栏
	ImageView wxPayIcon; // 微信支付选择按钮
	RelativeLayout alipayRow; // 支付宝支付选择栏
	ImageView alipayIcon; // 支付宝支付选择按钮
	TextView leftTimeView; // 付款倒计时
	TextView payValueView; // 待支付金额
	Button payButton; // 立即支付按钮
	OrderPayment orderPayment; // 订单支付
	String orderId; // 订单ID
	String payAmount; // 待支付金额
	String payType = ""; // 支付类型
	/**
	 * True from onCreate until finish; the asynchronous left-time callback checks it before
	 * touching any view.
	 */
	boolean isActive = false; // 活动是否开启标识位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_continue_pay); //绑定布局文件
		// Set before loadOrderInfo so the time request it starts can update the views when it
		// answers.
		isActive = true;

		//获取控件
		wxPayRow = (RelativeLayout) findViewById(R.id.rl_wxpay);
		wxPayIcon = (ImageView) findViewById(R.id.iv_sel_wxpay);
		alipayRow = (RelativeLayout) findViewById(R.id.rl_alipay);
		alipayIcon = (ImageView) findViewById(R.id.iv_sel_alipay);
		leftTimeView = (TextView) findViewById(R.id.tv_msg);
		// Hidden until the server returns a non-empty left_time.
		leftTimeView.setVisibility(View.GONE);
		payValueView = (TextView) findViewById(R.id.tv_pay_value);
		payButton = (Button) findViewById(R.id.btn_pay);

		//设置标题栏
		findViewById(R.id.ll_title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_pre_title)).setText(CommonUtils.getFourSpaces(getIntent()));
		((TextView) findViewById(R.id.tv_title_middle)).setText("确认支付");
		findViewById(R.id.tv_title_right).setVisibility(View.INVISIBLE);

		//设置监听器
		wxPayRow.setOnClickListener(this);
		alipayRow.setOnClickListener(this);
		payButton.setOnClickListener(this);
		loadOrderInfo();
	}

	/*
	 * 加载订单信息
	 */
	private void loadOrderInfo() {
		orderId = getIntent().getStringExtra("order_id");
		orderPayment = new OrderPayment(this, this.deviceId, "ContinuePayPage", "msj_ContinuePayPage", "");
		// orderPayment is built here during onCreate with retry turned off and the order number
		// from the Intent; onActivityResult relies on it being set.
		orderPayment.setRetryOnFailure(false);
		orderPayment.setOrderNo(orderId);
		String amount = getIntent().getStringExtra("pay_amount");
		payValueView.setText("￥" + amount);
		// No method is preselected: both icons start unselected, and the pay button refuses until
		// a row is tapped.
		payType = "";
		wxPayIcon.setImageResource(R.drawable.shopcart_unselect);
		alipayIcon.setImageResource(R.drawable.shopcart_unselect);
		requestLeftTime(); //请求剩余时间
	}

	/*
	 * 请求剩余时间,通过json返回
	 */
	private void requestLeftTime() {
		HashMap<String, String> params = new HashMap<>();
		params.put("order_id", orderId);
		params.put("format", "json");
		String userAgent = "Version:recipes" + CommonUtils.getVersionName(this) + ";udid:" + this.deviceId;
		// Adds a Basic Authorization header, the Base64 of the UTF-8 bytes of "email:password",
		// only when a user is logged in; otherwise the request goes out without it.
		HashMap headers = new HashMap<>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				String auth = UserSession.getInstance().userInfo.email + ":"
						+ UserSession.getInstance().userInfo.password;
				headers.put("Authorization", ("Basic " + Base64Encoder.encode(auth.getBytes("utf-8"))));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request("https://api.recipes.example/v5/order_repre.php", ContinuePayPreResult.class,
				userAgent, headers, params, new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object response) {
						// A response that arrives after finish is dropped; a missing or empty
						// left_time leaves the line hidden.
						if (isActive) {
							ContinuePayPreResult preResult = (ContinuePayPreResult) response;
							if (preResult != null && preResult.obj != null
									&& !TextUtils.isEmpty(preResult.obj.left_time)) {
								leftTimeView.setVisibility(View.VISIBLE);
								leftTimeView.setText(preResult.obj.left_time);
							}
						}
					}
				}, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back: {
			finish();
			break;
		}
		case R.id.btn_pay: {
			// The network is checked first, and the click is logged only when connected, even if
			// the pay-type checks then fail.
			if (!NetStateCache.isNetworkConnected(this)) {
				Toast.makeText(this, "网络不可用，请检查您的网络设置", Toast.LENGTH_SHORT).show();
			} else {
				StatisticsHelper.logEvent(this, "ContinuePayPage", "pay_click"); // 数据统计
				if (TextUtils.isEmpty(payType)) {
					Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				} else if ("wx".equals(payType) && !UILApplication.isWeChatInstalled()) {
					Toast.makeText(this, "你可能尚未安装微信,请选择其他支付方式", Toast.LENGTH_SHORT).show();
				} else {
					OrderParams params = new OrderParams();
					params.orderId = orderId;
					params.payType = payType;
					orderPayment.startPayment(params); //发起支付
				}
			}
			break;
		}
		case R.id.rl_wxpay: {
			StatisticsHelper.logEvent(this, "ContinuePayPage", "select_wxpay"); //数据统计
			// The two rows act as a radio pair: each sets payType, marks its own icon and clears
			// the other.
			payType = "wx";
			wxPayIcon.setImageResource(R.drawable.shopcart_selected);
			alipayIcon.setImageResource(R.drawable.shopcart_unselect);
			break;
		}
		case R.id.rl_alipay: {
			StatisticsHelper.logEvent(this, "ContinuePayPage", "select_alipay"); //数据统计
			payType = "alipay";
			alipayIcon.setImageResource(R.drawable.shopcart_selected);
			wxPayIcon.setImageResource(R.drawable.shopcart_unselect);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Cleared before super.finish so a pending time response is ignored, and the loading
		// indicator is closed as the page goes.
		isActive = false;
		closeLoading();
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The payment flow handles the result first; only results it does not handle reach the
		// base class.
		if (!orderPayment.onPayResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
