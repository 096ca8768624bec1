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
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.netresponse.OrderListResult;
import com.caltarel.meishi.netresponse.OrderReceiveAddress;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ordering, the orders, their tracking and the address choice, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

	@Before
	public void logIn() {
		ShopTestSupport.logIn("1002", "dachu@recipes.example", "secret2");
	}

	@Test
	public void completingAnOrderFromTheGoodsSubmitsItsGoodsAndCount() throws Exception {
		post("/v5/address_edit.php", "act=add&user_name=Da&mobile=13600000000&cid=110100&area_id=110105&address_detail=Road+2&is_default=1");
		Intent intent = intent(CompleteOrderActivity.class);
		intent.putExtra("sourceContent", "buy_list");
		intent.putExtra("goods_id", "2");
		intent.putExtra("goods_name", "郫县豆瓣酱");
		intent.putExtra("goods_unit_price", "18.80");
		final CompleteOrderActivity order = Robolectric.buildActivity(CompleteOrderActivity.class, intent).setup().get();
		waitFor(() -> text(order, R.id.tv_pay_value).contains("18.80"));

		order.findViewById(R.id.btn_plus).performClick();
		waitFor(() -> text(order, R.id.tv_pay_value).contains("37.60"));
		order.findViewById(R.id.rl_alipay).performClick();
		order.findViewById(R.id.btn_pay).performClick();

		waitFor(() -> StandInServer.received().stream().anyMatch(r -> r.contains("/v5/submit_order1.php") && r.contains("goods_id=2") && r.contains("num=2")));
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		assertEquals("com.caltarel.meishi.wxapi.WXPayEntryActivity", shadowOf(order).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myOrdersListTheOrderAndOpenItsDetail() throws Exception {
		String orderId = ShopTestSupport.order("4", 1);
		Intent intent = intent(MyOrdersActivity.class);
		intent.putExtra("pre_title", "我的");
		final MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class, intent).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.lv_order_list);
		waitFor(() -> position(list.getAdapter(), orderId) >= 0);

		int at = position(list.getAdapter(), orderId);
		list.getAdapter().getView(at, null, list).performClick();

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
		waitFor(() -> "铸铁炒锅".equals(text(detail, R.id.tv_good_name)));

		detail.findViewById(R.id.btn_pay).performClick();

		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ContinuePayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("398.00", next.getStringExtra("pay_amount"));
	}

	@Test
	public void expressTrackingShowsTheOrdersSteps() throws Exception {
		String orderId = ShopTestSupport.order("2", 1);
		Intent intent = intent(ExpressDetailActivity.class);
		intent.putExtra("order_id", orderId);
		intent.putExtra("pre_title", "我的订单");
		final ExpressDetailActivity express = Robolectric.buildActivity(ExpressDetailActivity.class, intent).setup().get();
		waitFor(() -> adapter(express, R.id.lv_express_detail_list) != null);

		ListView list = (ListView) express.findViewById(R.id.lv_express_detail_list);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(StandInServer.received().stream().anyMatch(r -> r.contains("/v5/order_express.php") && r.contains("order_id=" + orderId)));
	}

	@Test
	public void selectingAnAddressHandsItBackToTheOrder() throws Exception {
		post("/v5/address_edit.php", "act=add&user_name=Zhou&mobile=13500000000&cid=310100&area_id=310104&address_detail=Road+5");
		Intent intent = intent(SelectReceiveAddressActivity.class);
		intent.putExtra("pre_title", "确认订单");
		final SelectReceiveAddressActivity select = Robolectric.buildActivity(SelectReceiveAddressActivity.class, intent).setup().get();
		final ListView list = (ListView) select.findViewById(R.id.lv_address_list);
		waitFor(() -> list.getAdapter() != null);

		int at = 0;
		while (!"Zhou".equals(((OrderReceiveAddress) list.getAdapter().getItem(at)).user_name)) {
			at++;
		}
		list.getAdapter().getView(at, null, list).performClick();
		select.findViewById(R.id.ll_title_back).performClick();

		OrderReceiveAddress chosen = (OrderReceiveAddress) shadowOf(select).getResultIntent().getSerializableExtra("select_address");
		assertEquals("Zhou", chosen.user_name);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
	}

	private static int position(ListAdapter adapter, String orderId) {
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof OrderListResult.OrderListItem && orderId.equals(((OrderListResult.OrderListItem) item).id)) {
				return i;
			}
		}
		return -1;
	}
}
