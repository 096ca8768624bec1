// Stand-in for the ping++ / WeChat pay screen the order and cart code start (by component name): no payment can be made here, so it answers unpaid.
package com.caltarel.meishi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the charge handed in as "com.pingplusplus.android.PaymentActivity.CHARGE" and ends with
 * RESULT_OK and "pay_result": "invalid" (with "error_msg") for a charge that is not a JSON object with
 * an id, otherwise the answer set, "cancel" unless a test set another.
 */
public class WXPayEntryActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	private static String answer = "cancel";

	/** For tests only: the pay_result later payments end with ("success", "fail", "cancel"). */
	public static void setAnswerForTest(String payResult) {
		answer = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		String error = null;
		try {
			if (charge == null || new JSONObject(charge).optString("id", "").length() == 0) {
				error = "charge has no id";
			}
		} catch (JSONException e) {
			error = "charge is not JSON";
		}
		if (error != null) {
			result.putExtra("pay_result", "invalid");
			result.putExtra("error_msg", error);
		} else {
			result.putExtra("pay_result", answer);
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
