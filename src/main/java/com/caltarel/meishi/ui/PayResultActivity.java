/*
 * Shows the outcome of a payment from the extras of the launching Intent. onCreate shows either
 * the success layout or the waiting layout from the pay_result flag. It labels the order button by
 * whether an order_id was given and, on success with an id, broadcasts the pay_result_ok action
 * carrying that id. onClick sends the order button to the detail page for the id or, without one,
 * to the order list. The other button and the back key both start MainActivity2.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;

public class PayResultActivity extends BaseActivity implements View.OnClickListener{
	private String pageName = "PayResultPage";
	LinearLayout waitPayLayout,payOkLayout;
	Button orderDetailButton,backFlashsaleButton;
	boolean paySuccess = false;
	String orderId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		setSwipeBackEnable(false);

		paySuccess = getIntent().getBooleanExtra("pay_result", false);
		// getStringExtra gives null when the extra is absent, so orderId may be null;
		// TextUtils.isEmpty treats null and "" alike, which is why every check below uses it.
		orderId = getIntent().getStringExtra("order_id");
		waitPayLayout = (LinearLayout) findViewById(R.id.ll_wait_pay_result);
		payOkLayout = (LinearLayout) findViewById(R.id.ll_pay_result_ok);
		orderDetailButton = (Button) findViewById(R.id.btn_order_detail);
		// With no id, the button reads as "My orders" and later opens MyOrdersActivity; with an
		// id, it reads "View order details" and opens OrderDetailActivity.
		if (TextUtils.isEmpty(orderId)) {
			orderDetailButton.setText("我的订单");
		} else {
			orderDetailButton.setText("查看订单详情");
		}
		backFlashsaleButton = (Button) findViewById(R.id.btn_back_flashsale);
		orderDetailButton.setOnClickListener(this);
		backFlashsaleButton.setOnClickListener(this);

		if (paySuccess) {
			payOkLayout.setVisibility(View.VISIBLE);
			waitPayLayout.setVisibility(View.GONE);
		} else {
			waitPayLayout.setVisibility(View.VISIBLE);
			payOkLayout.setVisibility(View.GONE);
		}

		// The broadcast needs both a successful payment and an id; a success without an id sends
		// nothing, and a pending result never broadcasts.
		if (paySuccess && !TextUtils.isEmpty(orderId)) {
			Intent intent = new Intent("com.caltarel.meishi.action.pay_result_ok");
			intent.putExtra("order_id", orderId);
			sendBroadcast(intent);
		}
	}
	
	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.endSession(this, pageName);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order_detail:
			StatisticsHelper.logEvent(this, pageName, "btn_order_detail_click");
			if (!TextUtils.isEmpty(orderId)) {
				Intent intent = new Intent(this,OrderDetailActivity.class);
				intent.putExtra("order_id", orderId);
				intent.putExtra("pre_title", "返回");
				startActivity(intent);
			}else{
				Intent intent = new Intent(this,MyOrdersActivity.class);
				intent.putExtra("pre_title", "返回");
				startActivity(intent);
			}
			break;

		case R.id.btn_back_flashsale:
			StatisticsHelper.logEvent(this, pageName, "btn_back_flashsale_click");
			startActivity(new Intent(this,MainActivity2.class));
			// Finishes this page after starting MainActivity2, so it is not left below the main
			// screen.
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		StatisticsHelper.logEvent(this, pageName, "backPressed");
		// Starts MainActivity2 first, then lets the inherited back handling run, so leaving this
		// page always goes through the main screen.
		startActivity(new Intent(this,MainActivity2.class));
		super.onBackPressed();
	}
}
