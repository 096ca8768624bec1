/*
 * Exercises ShopCartActivity and the CompleteShopCartOrderActivity it opens. Each test logs a
 * seeded user in through ShopTestSupport, fills the cart by posting straight to StandInServer,
 * then opens the cart, selects all and reads the totals or follows checkout. openCart waits for
 * the goods list adapter, so selecting all acts on loaded goods. checkOut chains log-in, address,
 * cart add and submit, and returns the order screen built from the intent the cart started for a
 * result. Totals are compared exactly as the screen formats them, currency sign and two decimals
 * included.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.post;
import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart as the shop home opens it: totals of the selected goods, and stock errors at checkout. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartActivityTest {

	@Test
	public void selectingAllSumsTheGoodsOnSaleOnly() throws Exception {
		ShopTestSupport.logIn("1002", "dachu@recipes.example", "secret2");
		post("/v5/do_shopping_cart.php", "do=add&goods_id=1&num=2");
		post("/v5/do_shopping_cart.php", "do=add&goods_id=3&num=1"); // sold out
		post("/v5/do_shopping_cart.php", "do=add&goods_id=2&num=1");
		ShopCartActivity cart = openCart();

		cart.findViewById(R.id.ll_select_all).performClick();

		// Only goods 1 (two units) and goods 2 (one unit) count. The sold-out goods 3 stays out of
		// both sums and out of the count of 2 on the submit button.
		assertEquals("￥416.80", text(cart, R.id.tv_total_price));
		assertEquals("已为您节省：￥83.20", text(cart, R.id.tv_economy));
		assertEquals("结算（2）", text(cart, R.id.tv_submit));
	}

	@Test
	public void quantityOverStockIsCappedBeforeTheOrder() throws Exception {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		post("/v5/address_edit.php", "act=add&user_name=Tian&mobile=13900000000&cid=310100&area_id=310104&address_detail=Road+3");
		post("/v5/do_shopping_cart.php", "do=add&goods_id=4&num=7"); // 5 in stock
		final ShopCartActivity cart = openCart();
		cart.findViewById(R.id.ll_select_all).performClick();

		cart.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		// 445.00 is the price of the capped quantity, 5 at 89.00 each rather than 7, and it is
		// read after checkout has raised its dialog.
		assertEquals("￥445.00", text(cart, R.id.tv_total_price));
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog is what lets the cart go on to start the order screen.
		check.getWindow().findViewById(R.id.tv_comfirm).performClick();
		waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals(CompleteShopCartOrderActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theCheckedOutOrderAsksForAPayTypeThenPaysTheCartsOrder() throws Exception {
		final CompleteShopCartOrderActivity order = checkOut(2);
		assertEquals("确认订单", text(order, R.id.tv_title_middle));
		// Paying before choosing a pay type only shows a toast and opens nothing.
		order.findViewById(R.id.tv_pay).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		order.findViewById(R.id.rl_alipay).performClick();
		order.findViewById(R.id.tv_pay).performClick();
		waitFor(() -> shadowOf(order).peekNextStartedActivityForResult() != null);
		// The pay screen is started for a result. The request log must also hold a pay_mult_orders
		// call carrying pay_type=alipay.
		Intent paying = shadowOf(order).getNextStartedActivityForResult().intent;
		assertEquals("com.caltarel.meishi.wxapi.WXPayEntryActivity", paying.getComponent().getClassName());
		assertTrue(StandInServer.received().stream().anyMatch(r -> r.contains("/v5/pay_mult_orders.php") && r.contains("pay_type=alipay")));
	}

	/** User 1001, with an address, checks out num of goods 2 from the cart: the order screen the cart opens. */
	private static CompleteShopCartOrderActivity checkOut(int num) throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		post("/v5/address_edit.php", "act=add&user_name=Mei&mobile=13800000000&cid=110100&area_id=110105&address_detail=Road+1");
		post("/v5/do_shopping_cart.php", "do=add&goods_id=2&num=" + num);
		final ShopCartActivity cart = openCart();
		cart.findViewById(R.id.ll_select_all).performClick();
		cart.findViewById(R.id.tv_submit).performClick();
		// Polls the for-result queue, since the cart opens the order screen with
		// startActivityForResult.
		waitFor(() -> shadowOf(cart).peekNextStartedActivityForResult() != null);
		return Robolectric.buildActivity(CompleteShopCartOrderActivity.class,
				shadowOf(cart).getNextStartedActivityForResult().intent).setup().get();
	}

	private static ShopCartActivity openCart() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopCartActivity.class);
		intent.putExtra("goods_source", "shop_home");
		intent.putExtra("goodsSource", "");
		final ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class, intent).setup().get();
		// Waiting for the goods list adapter keeps the following clicks from acting on a cart that
		// is still loading.
		waitFor(() -> ((ListView) cart.findViewById(R.id.lv_shop_list)).getAdapter() != null);
		return cart;
	}

	private static String text(android.app.Activity cart, int id) {
		return ((TextView) cart.findViewById(id)).getText().toString();
	}

	/** The back key on the order asks first; the order stays open until the user confirms. */
	@Test
	public void theBackKeyOnTheOrderAsksAndKeepsItOpen() throws Exception {
		CompleteShopCartOrderActivity order = checkOut(1);

		// Down and up are both dispatched, so whichever half of the key press the screen reacts to
		// is delivered.
		order.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		order.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals("确认要放弃付款？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(order.isFinishing());
	}
}
