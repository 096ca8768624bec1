package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.ClickInfo;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The goods screens opened as their callers open them, with the stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class GoodsScreensTest {

	@Before
	public void logIn() {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
	}

	@Test
	public void goodsDetailShowsTheGoodsAndItsUserShowsAndBuyingOpensTheOrder() throws Exception {
		Intent intent = intent(GoodsDetailActivity.class);
		intent.putExtra("id", "1");
		intent.putExtra("sourceContent", "buy_list");
		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		waitFor(() -> "铸铁炒锅".equals(text(detail, R.id.tv_goods_title)));

		detail.findViewById(R.id.tab_goods_detail).findViewById(R.id.tv_tab_show).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_user_show).getVisibility()); // the user-show tab

		detail.findViewById(R.id.rl_buy).performClick();

		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(CompleteOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("goods_id"));
		assertEquals("199.00", next.getStringExtra("goods_unit_price"));
	}

	@Test
	public void goodsListOfACategoryShowsItsGoodsAndOpensOne() throws Exception {
		Intent intent = intent(GoodsListActivity.class); // as the mall's category row opens it
		intent.putExtra("cid1", "1");
		intent.putExtra("type", "goods_list");
		intent.putExtra("title", "厨具");
		final GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
		final ViewGroup pages = (ViewGroup) list.findViewById(R.id.vp_goods_list);
		waitFor(() -> firstRow(pages, "铸铁炒锅") != null);

		View row = firstRow(pages, "铸铁炒锅"); // two goods a row
		assertEquals("烘焙模具套装", ((TextView) row.findViewById(R.id.tv_name_r)).getText().toString());
		row.findViewById(R.id.ll_goods_r).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("id"));
	}

	/** The first goods row of the category page whose first goods is the named one. */
	private static View firstRow(ViewGroup pages, String firstGoods) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			ListView goods = (ListView) pages.getChildAt(i).findViewById(R.id.lv_goods_list);
			if (goods != null && goods.getAdapter() != null && goods.getAdapter().getCount() > goods.getHeaderViewsCount() + goods.getFooterViewsCount()) {
				View row = goods.getAdapter().getView(goods.getHeaderViewsCount(), null, goods);
				if (firstGoods.equals(((TextView) row.findViewById(R.id.tv_name_l)).getText().toString())) {
					return row;
				}
			}
		}
		return null;
	}

	@Test
	public void flashSaleListShowsTheGoodsOnSaleAndOpensOne() throws Exception {
		final FlashSaleListActivity sale = Robolectric.buildActivity(FlashSaleListActivity.class, intent(FlashSaleListActivity.class)).setup().get();
		waitFor(() -> sale.findViewById(R.id.lv_list) != null && adapter(sale, R.id.lv_list) != null);

		ListView list = (ListView) sale.findViewById(R.id.lv_list);
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent next = ShopTestSupport.started(sale, GoodsDetailActivity.class);
		assertEquals("1", next.getStringExtra("id"));
	}

	/** The new-goods banner's list holds only the goods marked new, under the banner's title. */
	@Test
	public void newGoodsListHoldsOnlyTheNewGoods() throws Exception {
		final NewGoodsListActivity list = Robolectric.buildActivity(NewGoodsListActivity.class,
				intent(NewGoodsListActivity.class).putExtra("title", "新品上架").putExtra("pre_title", "返回")).setup().get();
		waitFor(() -> adapter(list, R.id.lv_list) != null);
		ListView rows = (ListView) list.findViewById(R.id.lv_list);
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		assertEquals("新品上架", text(list, R.id.tv_title_middle));
		rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows).performClick();
		assertEquals("3", ShopTestSupport.started(list, GoodsDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void searchingOpensTheResultsWhichListTheMatchingGoodsAndOpenOne() throws Exception {
		GoodsSearchActivity2 search = Robolectric.buildActivity(GoodsSearchActivity2.class, intent(GoodsSearchActivity2.class)).setup().get();
		((EditText) search.findViewById(R.id.et_search_keywords)).setText("豆瓣");
		search.findViewById(R.id.tv_search).performClick();
		Intent next = ShopTestSupport.started(search, GoodsSearchResultActivity.class);
		assertEquals("豆瓣", next.getStringExtra("keywords"));

		final GoodsSearchResultActivity results = Robolectric.buildActivity(GoodsSearchResultActivity.class, next).setup().get();
		waitFor(() -> adapter(results, R.id.lv_search_result) != null);
		assertTrue(StandInServer.received().stream().anyMatch(r -> r.contains("/v5/goods_search.php") && r.contains("keywords=豆瓣")));
		ListView found = (ListView) results.findViewById(R.id.lv_search_result);
		View row = found.getAdapter().getView(found.getHeaderViewsCount(), null, found);
		assertEquals("郫县豆瓣酱", ((TextView) row.findViewById(R.id.tv_name_l)).getText().toString());
		row.findViewById(R.id.ll_goods_l).performClick();
		ClickInfo jump = (ClickInfo) ShopTestSupport.started(results, TempActivity2.class).getSerializableExtra("jump");
		assertEquals(GoodsDetailActivity.class.getName(), jump.class_name);
		assertEquals("2", jump.property.get("id"));
	}

	@Test
	public void tradeCompanyLoadsTheStorePageAsTheUser() throws Exception {
		Intent intent = intent(TradeCompanyActivity.class);
		intent.putExtra("url", "http://m.shop.example/store/1");
		intent.putExtra("title", "厨房好物店");
		TradeCompanyActivity company = Robolectric.buildActivity(TradeCompanyActivity.class, intent).setup().get();

		assertEquals("厨房好物店", text(company, R.id.tv_title_middle));
		assertEquals("http://m.shop.example/store/1?from=android&un=xiaomei%40recipes.example&pw=secret1",
				shadowOf((WebView) company.findViewById(R.id.myweb)).getLastLoadedUrl());
	}

	static Intent intent(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	static ListAdapter adapter(Activity screen, int id) {
		return ((ListView) screen.findViewById(id)).getAdapter();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
