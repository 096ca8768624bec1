/*
 * Drives the shop's order, order-list, tracking and address screens under Robolectric and checks
 * them against the requests StandInServer records. Each screen is built from an intent carrying
 * the extras its caller passes. Seed data, such as an address or an order, is created through
 * ShopTestSupport.post or ShopTestSupport.order before the screen is built, so the screen finds it
 * on its first load. Loading is asynchronous, so every check that depends on a response polls with
 * waitFor instead of asserting at once. The helpers myOrders, addressesWithZhou, zhou and position
 * open screens and find adapter positions for the tests.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.GoodsScreensTest.adapter;
import static com.caltarel.meishi.ui.GoodsScreensTest.intent;
import static com.caltarel.meishi.ui.GoodsScreensTest.text;
import static com.caltarel.meishi.ui.ShopTestSupport.post;
import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.netresponse.OrderListResult;
import com.caltarel.meishi.netresponse.OrderReceiveAddress;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Ordering, the orders, their tracking and the address choice, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

	@Before
	public void logIn() {
		// Runs before every test, so each screen opens with user 1002 logged in.
		ShopTestSupport.logIn("1002", "dachu@recipes.example", "secret2");
	}

	@Test
	public void completingAnOrderFromTheGoodsSubmitsItsGoodsAndCount() throws Exception {
		// Adds a default address before the screen is built, so the order screen finds one when it
		// loads.
		post("/v5/address_edit.php", "act=add&user_name=Da&mobile=13600000000&cid=110100&area_id=110105&address_detail=Road+2&is_default=1");
		Intent intent = intent(CompleteOrderActivity.class);
		// The extras describe one goods item by id, name and unit price, as the goods screen
		// passes it.
		intent.putExtra("sourceContent", "buy_list");
		intent.putExtra("goods_id", "2");
		intent.putExtra("goods_name", "郫县豆瓣酱");
		intent.putExtra("goods_unit_price", "18.80");
		final CompleteOrderActivity order = Robolectric.buildActivity(CompleteOrderActivity.class, intent).setup().get();
		// The payable total starts at the price of one unit, 18.80.
		waitFor(() -> text(order, R.id.tv_pay_value).contains("18.80"));

		// One press of plus raises the count to 2, so the total becomes 2 × 18.80 = 37.60.
		order.findViewById(R.id.btn_plus).performClick();
		waitFor(() -> text(order, R.id.tv_pay_value).contains("37.60"));
		order.findViewById(R.id.rl_alipay).performClick();
		order.findViewById(R.id.btn_pay).performClick();

		// The submit request is matched on its path and on goods_id=2 and num=2, so a request
		// still carrying a count of 1 would not end the wait.
		waitFor(() -> StandInServer.received().stream().anyMatch(r -> r.contains("/v5/submit_order1.php") && r.contains("goods_id=2") && r.contains("num=2")));
		// peek waits for the started activity without consuming it, so the next line can still
		// take it with getNextStartedActivity.
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		assertEquals("com.caltarel.meishi.wxapi.WXPayEntryActivity", shadowOf(order).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myOrdersListTheOrderAndOpenItsDetail() throws Exception {
		String orderId = ShopTestSupport.order("4", 1);
		final MyOrdersActivity orders = myOrders();
		ListView list = (ListView) orders.findViewById(R.id.lv_order_list);
		// position returns -1 until the loaded adapter holds an order item with this id.
		waitFor(() -> position(list.getAdapter(), orderId) >= 0);

		int at = position(list.getAdapter(), orderId);
		// The row view is built straight from the adapter and clicked, so the row need not be laid
		// out on screen.
		list.getAdapter().getView(at, null, list).performClick();

		// The click must open the order detail and pass the order id as order_id.
		Intent next = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(orderId, next.getStringExtra("order_id"));
	}

	@Test
	public void orderDetailShowsAnUnpaidOrderAndPaysIt() throws Exception {
		String orderId = ShopTestSupport.order("1", 2);
		Intent intent = intent(OrderDetailActivity.class);
		intent.putExtra("order_id", orderId);
		intent.putExtra("pre_title", "我的订单");
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// The detail counts as loaded once the goods name arrives from the server.
		waitFor(() -> "铸铁炒锅".equals(text(detail, R.id.tv_good_name)));

		// Paying from the detail does not pay on this screen; it hands the amount to
		// ContinuePayActivity as pay_amount.
		detail.findViewById(R.id.btn_pay).performClick();

		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ContinuePayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("398.00", next.getStringExtra("pay_amount"));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** The user's shipped order (seeded) offers its tracking, which shows the carrier, waybill and steps. */
	@Test
	public void expressTrackingShowsTheOrdersSteps() throws Exception {
		// Order id 1 comes from the seeded data, not from this test.
		final MyOrdersActivity orders = myOrders();
		ListView rows = (ListView) orders.findViewById(R.id.lv_order_list);
		waitFor(() -> position(rows.getAdapter(), "1") >= 0);
		// The row's first button is the tracking button for this order, labelled 查看物流.
		Button track = (Button) rows.getAdapter().getView(position(rows.getAdapter(), "1"), null, rows).findViewById(R.id.btn1);
		assertEquals("查看物流", track.getText().toString());
		track.performClick();
		// started() takes the intent that the click launched for ExpressDetailActivity, so the
		// tracking screen opens with exactly what the orders screen passed.
		final ExpressDetailActivity express = Robolectric.buildActivity(ExpressDetailActivity.class, ShopTestSupport.started(orders, ExpressDetailActivity.class)).setup().get();
		waitFor(() -> adapter(express, R.id.lv_express_detail_list) != null);

		ListView list = (ListView) express.findViewById(R.id.lv_express_detail_list);
		assertEquals("运单编号：SF1402030405", text(express, R.id.tv_express_no));
		assertEquals("顺丰速运", text(express, R.id.tv_express_company));
		// Header and footer views are subtracted so that only the tracking steps are counted:
		// three.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/** Cancelling an unpaid order from the list (the app asks act=refund) cancels it. */
	@Test
	public void cancellingAnUnpaidOrderCancelsIt() throws Exception {
		String orderId = ShopTestSupport.order("4", 1);
		final MyOrdersActivity orders = myOrders();
		ListView rows = (ListView) orders.findViewById(R.id.lv_order_list);
		waitFor(() -> position(rows.getAdapter(), orderId) >= 0);
		// The row's first button asks for confirmation, and the positive button of the latest
		// dialog confirms the cancel.
		rows.getAdapter().getView(position(rows.getAdapter(), orderId), null, rows).findViewById(R.id.btn1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitFor(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
		// The status is read from a freshly built row view, so it reflects the adapter's updated
		// item.
		assertEquals("已取消", ((TextView) rows.getAdapter().getView(position(rows.getAdapter(), orderId), null, rows)
				.findViewById(R.id.tv_order_status)).getText().toString());
		// The server's own record of the order must also show status 10.
		assertTrue(post("/v5/order_detail.php", "order_id=" + orderId).contains("\"status\":10"));
	}

	/**
	 * Opens the orders list with 我的 as its pre_title.
	 */
	private static MyOrdersActivity myOrders() {
		Intent intent = intent(MyOrdersActivity.class);
		intent.putExtra("pre_title", "我的");
		return Robolectric.buildActivity(MyOrdersActivity.class, intent).setup().get();
	}

	@Test
	public void selectingAnAddressHandsItBackToTheOrder() throws Exception {
		final SelectReceiveAddressActivity select = addressesWithZhou();
		final ListView list = (ListView) select.findViewById(R.id.lv_address_list);

		int at = zhou(list);
		// Clicking the row selects that address, and leaving through the back button returns it.
		list.getAdapter().getView(at, null, list).performClick();
		select.findViewById(R.id.ll_title_back).performClick();

		// The chosen address comes back serialised under select_address, together with RESULT_OK.
		OrderReceiveAddress chosen = (OrderReceiveAddress) shadowOf(select).getResultIntent().getSerializableExtra("select_address");
		assertEquals("Zhou", chosen.user_name);
		assertEquals("[]", StandInServer.inClear().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
	}

	/** In edit mode an address's 设为默认 button makes it the default; nothing is deleted. */
	@Test
	public void editModeSetDefaultButtonSetsTheDefault() throws Exception {
		final SelectReceiveAddressActivity select = addressesWithZhou();
		final ListView list = (ListView) select.findViewById(R.id.lv_address_list);
		// The title bar's right button switches the list into edit mode.
		select.findViewById(R.id.tv_title_right).performClick();

		int at = zhou(list);
		String id = ((OrderReceiveAddress) list.getAdapter().getItem(at)).id;
		// Counts the delete requests made so far, so the comparison after the click shows that the
		// button sent none.
		long deletes = StandInServer.received().stream().filter(r -> r.contains("/v5/address_edit.php") && r.contains("act=del")).count();
		list.getAdapter().getView(at, null, list).findViewById(R.id.button1).performClick();

		// The set-default button sends an act=edit request for this address's a_id.
		waitFor(() -> StandInServer.received().stream().anyMatch(r -> r.contains("/v5/address_edit.php") && r.contains("act=edit") && r.contains("a_id=" + id)));
		assertEquals(deletes, StandInServer.received().stream().filter(r -> r.contains("/v5/address_edit.php") && r.contains("act=del")).count());
	}

	/** The address list of the order, once it shows, with Zhou's address added first. */
	private static SelectReceiveAddressActivity addressesWithZhou() throws Exception {
		// Adding the address through the server before the screen is built puts it into the list
		// the screen loads.
		post("/v5/address_edit.php", "act=add&user_name=Zhou&mobile=13500000000&cid=310100&area_id=310104&address_detail=Road+5");
		Intent intent = intent(SelectReceiveAddressActivity.class);
		intent.putExtra("pre_title", "确认订单");
		final SelectReceiveAddressActivity select = Robolectric.buildActivity(SelectReceiveAddressActivity.class, intent).setup().get();
		final ListView list = (ListView) select.findViewById(R.id.lv_address_list);
		// Returns only once the adapter is set, so callers can read items at once.
		waitFor(() -> list.getAdapter() != null);
		return select;
	}

	private static int zhou(ListView list) {
		// The loop stops only on a match, so callers must add the address first, as
		// addressesWithZhou does.
		int at = 0;
		while (!"Zhou".equals(((OrderReceiveAddress) list.getAdapter().getItem(at)).user_name)) {
			at++;
		}
		return at;
	}

	private static int position(ListAdapter adapter, String orderId) {
		// Returns -1 both while the adapter is still null and when no order item has the id; items
		// that are not order items are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof OrderListResult.OrderListItem && orderId.equals(((OrderListResult.OrderListItem) item).id)) {
				return i;
			}
		}
		return -1;
	}
}
