/*
 * Drives a second payment of an unpaid order through ContinuePayActivity and checks that a paid
 * answer from the pay screen still ends on PayResultActivity's waiting view when the pay query
 * answers unpaid. The order is built over HTTP posts. The recorded start-for-result intent is
 * built into a WXPayEntryActivity by hand, and its result is fed back to the paying screen. Every
 * activity started before that screen finished is then scanned for the pay result.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.post;
import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.caltarel.meishi.R;
import com.caltarel.meishi.wxapi.WXPayEntryActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Paying an unpaid order again, as the order list opens it. */
@RunWith(RobolectricTestRunner.class)
public class ContinuePayActivityTest {

	/**
	 * Runs after every test, so the "success" answer set below does not carry into other tests
	 * that open WXPayEntryActivity.
	 */
	@After
	public void payScreenAnswersCancelAgain() {
		WXPayEntryActivity.setAnswerForTest("cancel");
	}

	@Test
	public void payQueryAnsweringUnpaidOpensThePayResultsFailure() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		// The address post answers JSON whose "obj" field is the new address id, which the order
		// needs as a_id.
		String addressId = JsonParser.parseString(post("/v5/address_edit.php",
				"act=add&user_name=Mei&mobile=13800000000&cid=110100&area_id=110105&address_detail=Road+1"))
				.getAsJsonObject().get("obj").getAsString();
		// Here "obj" is itself a JSON string (the charge), so it is parsed a second time to read
		// order_no.
		String charge = JsonParser.parseString(post("/v5/submit_order1.php",
				"goods_id=2&num=1&a_id=" + addressId + "&pay_type=alipay")).getAsJsonObject().get("obj").getAsString();
		String orderId = JsonParser.parseString(charge).getAsJsonObject().get("order_no").getAsString();
		WXPayEntryActivity.setAnswerForTest("success"); // the pay screen says paid; the pay query still answers unpaid

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContinuePayActivity.class);
		intent.putExtra("pay_amount", "18.80");
		intent.putExtra("order_id", orderId);
		ContinuePayActivity pay = Robolectric.buildActivity(ContinuePayActivity.class, intent).setup().get();
		pay.findViewById(R.id.rl_alipay).performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		final ShadowActivity shadow = shadowOf(pay);
		// The start can be recorded after the click returns, so the test polls until it appears.
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult paying = shadow.getNextStartedActivityForResult();
		shadow.getNextStartedActivity(); // the same start, listed with the plain ones too
		// Robolectric only records the start, so the pay screen is built from that intent, and its
		// result code and intent are handed back to the paying screen.
		WXPayEntryActivity payScreen = Robolectric.buildActivity(WXPayEntryActivity.class, paying.intent).setup().get();
		shadow.receiveResult(paying.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
		waitFor(pay::isFinishing);

		Intent result = null; // the pay result, started before the finishing screen goes back to the main one
		for (Intent started; (started = shadow.getNextStartedActivity()) != null;) {
			if (PayResultActivity.class.getName().equals(started.getComponent().getClassName())) {
				result = started;
			}
		}
		// The default of true makes a missing extra fail as well as a paid result.
		assertFalse(result.getBooleanExtra("pay_result", true));
		PayResultActivity screen = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_wait_pay_result).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_pay_result_ok).getVisibility());
	}
}
