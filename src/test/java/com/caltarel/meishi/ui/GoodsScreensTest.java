/*
 * Robolectric tests that open each shop screen from the Intent its caller started and check what
 * it shows, asks the server for, and opens next. The screens covered are goods detail, the spec
 * dialog, the order, the cart, the category goods pages, the flash sale, new goods, search and the
 * shop's web page. Screens fill from network answers, so each test waits with waitFor until the
 * expected view content appears before asserting. The intent, adapter and text helpers build
 * intents and read views. addToCartWith28cm and mall give shared starting points, and firstRow
 * finds a category page by its first goods. Several tests end by asserting that
 * StandInServer.inClear() renders as "[]".
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.BuyGoodsOption;
import com.caltarel.meishi.mode.ClickInfo;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The goods screens opened as their callers open them, with the stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class GoodsScreensTest {

	/**
	 * Runs before every test, so each screen is built with a user already logged in; a test that
	 * needs its own account calls logIn again on top of this.
	 */
	@Before
	public void logIn() {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
	}

	/** Buying goods with options asks for one in the spec dialog; the order is made at its price. */
	@Test
	public void goodsDetailShowsTheGoodsAndItsUserShowsAndBuyingOpensTheOrder() throws Exception {
		// The detail screen needs the goods id, and "sourceContent" is passed as the buy list
		// would pass it.
		Intent intent = intent(GoodsDetailActivity.class);
		intent.putExtra("id", "1");
		intent.putExtra("sourceContent", "buy_list");
		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		// Detail content arrives asynchronously, so the test blocks until the title view holds the
		// goods name; assertions made earlier would read an empty view.
		waitFor(() -> "铸铁炒锅".equals(text(detail, R.id.tv_goods_title)));

		detail.findViewById(R.id.tab_goods_detail).findViewById(R.id.tv_tab_show).performClick();
		// The tab click posts its work to the main looper, and idling it runs that work before the
		// user-show section's visibility is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_user_show).getVisibility()); // the user-show tab

		// The goods has an option group titled 尺寸, which is what the spec dialog offers sizes
		// from.
		assertEquals("尺寸", text(detail, R.id.tv_goods_opt_title));
		detail.findViewById(R.id.rl_buy).performClick();
		// The most recent AlertDialog is the spec dialog that rl_buy opened; its option is found
		// by visible text with Screens.find and clicked before confirming.
		Window specs = ShadowAlertDialog.getLatestAlertDialog().getWindow();
		Screens.find(specs.getDecorView(), "28cm").performClick();
		specs.findViewById(R.id.btn_comfirm).performClick();

		// The order intent carries the goods id and the chosen option as a serializable
		// BuyGoodsOption, whose opt1_name must be the picked size.
		Intent next = ShopTestSupport.started(detail, CompleteOrderActivity.class);
		assertEquals("1", next.getStringExtra("goods_id"));
		assertEquals("28cm", ((BuyGoodsOption) next.getSerializableExtra("goods_opt")).opt1_name);
		final CompleteOrderActivity order = Robolectric.buildActivity(CompleteOrderActivity.class, next).setup().get();
		// The pay value appears only after the order screen's request answers; contains is used so
		// surrounding currency text doesn't affect the check.
		waitFor(() -> text(order, R.id.tv_pay_value).contains("179.00"));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** A size chosen for the cart stays with the cart's line, priced as that size. */
	@Test
	public void theCartKeepsTheChosenSizeAtItsPrice() throws Exception {
		// Confirming adds to the cart by request, so the test waits until Screens.received counts
		// a do_shopping_cart.php call carrying opid0=11, the option the 28cm choice sends.
		Window specs = addToCartWith28cm();
		specs.findViewById(R.id.btn_comfirm).performClick();
		waitFor(() -> Screens.received("/v5/do_shopping_cart.php", "opid0=11") > 0);

		final ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class,
				intent(ShopCartActivity.class).putExtra("goods_source", "shop_home").putExtra("goodsSource", "")).setup().get();
		waitFor(() -> Screens.shows(cart.findViewById(R.id.lv_shop_list), "28cm"));
		// Selecting every line puts the 28cm line into the total; ￥179.00 matches the order price
		// in the buying test, so the line kept the size's price rather than a base price.
		cart.findViewById(R.id.ll_select_all).performClick();
		assertEquals("￥179.00", text(cart, R.id.tv_total_price));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** The goods' price range, sharing and its shop, whose row opens the shop's page. */
	@Test
	public void goodsDetailShowsItsPriceRangeShareAndShopWhichOpensTheShop() throws Exception {
		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				intent(GoodsDetailActivity.class).putExtra("id", "4")).setup().get();
		waitFor(() -> "烘焙模具套装".equals(text(detail, R.id.tv_goods_title)));

		// Goods 4 has several prices, so the price view shows a low-high range followed by a
		// trailing "/".
		assertEquals("￥69.00-89.00/", text(detail, R.id.tv_goods_price));
		assertEquals("包邮", text(detail, R.id.tv_goods_baoyou)); // the postage, beside the price
		// ibtn_right is the share button, which must be visible on this goods.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ibtn_right).getVisibility()); // share
		assertTrue(Screens.shows(detail.findViewById(R.id.ll_trade_company), "满99元包邮"));
		// The shop row's show-detail link starts TradeCompanyActivity with the shop's name as
		// title and its page address as url; those are the extras the trade-company test loads.
		detail.findViewById(R.id.tv_trade_company_show_detail).performClick();
		Intent shop = ShopTestSupport.started(detail, TradeCompanyActivity.class);
		assertEquals("厨房好物店", shop.getStringExtra("title"));
		assertEquals("http://m.shop.example/store/1", shop.getStringExtra("url"));
	}

	/** A category of the mall opens the goods list on its own page, beside the other categories' pages. */
	@Test
	public void goodsListOfACategoryShowsItsGoodsAndOpensOne() throws Exception {
		MainActivity2 main = mall();
		((ViewGroup) main.findViewById(R.id.ll_buy_cate)).getChildAt(1).performClick(); // 调料
		final GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, ShopTestSupport.started(main, GoodsListActivity.class)).setup().get();
		final ViewGroup pages = (ViewGroup) list.findViewById(R.id.vp_goods_list);
		// The goods list's ViewPager builds one page per category. The wait holds until the 调料
		// page (first goods 郫县豆瓣ⅱ酱 is not used here) and its neighbour both have rows: one page
		// starting with 郫县豆瓣酱, one starting with 铸铁炒锅.
		waitFor(() -> firstRow(pages, "郫县豆瓣酱") != null && firstRow(pages, "铸铁炒锅") != null);

		// The pager opens on index 1, the tapped category's page, not on index 0.
		assertEquals(1, ((ViewPager) pages).getCurrentItem());
		// Each row holds two goods, a left and a right cell; the right cell of the row that begins
		// with 铸铁炒锅 holds 烘焙模具套装.
		View row = firstRow(pages, "铸铁炒锅"); // two goods a row
		assertEquals("烘焙模具套装", ((TextView) row.findViewById(R.id.tv_name_r)).getText().toString());
		// The left cell of the 调料 page's first row opens goods id 2.
		firstRow(pages, "郫县豆瓣酱").findViewById(R.id.ll_goods_l).performClick();
		assertEquals("2", ShopTestSupport.started(list, GoodsDetailActivity.class).getStringExtra("id"));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** The mall's goods cells open their goods. */
	@Test
	public void mallGoodsCellOpensTheGoods() throws Exception {
		MainActivity2 main = mall();
		ListView cells = (ListView) main.findViewById(R.id.ll_ware_content);
		// Index getHeaderViewsCount() is the first real row after any headers; item_child_2 is a
		// goods cell inside it, and it opens goods id 2.
		View row = cells.getAdapter().getView(cells.getHeaderViewsCount(), null, cells);
		row.findViewById(R.id.item_child_2).performClick();
		assertEquals("2", ShopTestSupport.started(main, GoodsDetailActivity.class).getStringExtra("id"));
	}

	/** The goods 铸铁炒锅 (id 1) opened, its add-to-cart tapped: the spec dialog, its 28cm size chosen. */
	private static Window addToCartWith28cm() throws Exception {
		// Shared by both cart tests. It returns the spec dialog's window with 28cm picked but not
		// yet confirmed, so a caller can raise the quantity before confirming.
		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				intent(GoodsDetailActivity.class).putExtra("id", "1")).setup().get();
		waitFor(() -> "铸铁炒锅".equals(text(detail, R.id.tv_goods_title)));
		detail.findViewById(R.id.tv_add_shopcart).performClick();
		Window specs = ShadowAlertDialog.getLatestAlertDialog().getWindow();
		Screens.find(specs.getDecorView(), "28cm").performClick();
		return specs;
	}

	/** The tab screen on its mall tab, once the mall's goods are shown. */
	private static MainActivity2 mall() throws Exception {
		final MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, intent(MainActivity2.class)).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("taolun");
		final ListView cells = (ListView) main.findViewById(R.id.ll_ware_content);
		// The list counts headers and footers too, so it has loaded goods only once its count
		// exceeds their sum.
		waitFor(() -> cells.getAdapter().getCount() > cells.getHeaderViewsCount() + cells.getFooterViewsCount());
		return main;
	}

	/** The first goods row of the category page whose first goods is the named one. */
	private static View firstRow(ViewGroup pages, String firstGoods) {
		// Each pager child is tried in turn. Pages with no list, no adapter, or only headers and
		// footers are skipped, and each remaining page's first real row is compared by its left
		// cell's name.
		for (int i = 0; i < pages.getChildCount(); i++) {
			ListView goods = (ListView) pages.getChildAt(i).findViewById(R.id.lv_goods_list);
			if (goods != null && goods.getAdapter() != null && goods.getAdapter().getCount() > goods.getHeaderViewsCount() + goods.getFooterViewsCount()) {
				View row = goods.getAdapter().getView(goods.getHeaderViewsCount(), null, goods);
				if (firstGoods.equals(((TextView) row.findViewById(R.id.tv_name_l)).getText().toString())) {
					return row;
				}
			}
		}
		// Null means no page has loaded that goods yet, which the callers' waitFor treats as "keep
		// waiting".
		return null;
	}

	/** The mall's flash-sale block shows today's round and opens the list, on that round while it runs. */
	@Test
	public void flashSaleListShowsTheGoodsOnSaleAndOpensOne() throws Exception {
		MainActivity2 main = mall();
		View block = main.findViewById(R.id.ll_buy_flash_sale);
		// The flash-sale block on the mall shows the remaining stock of today's round.
		assertTrue(Screens.shows(block, "剩余20件"));
		block.performClick();
		final FlashSaleListActivity sale = Robolectric.buildActivity(FlashSaleListActivity.class, ShopTestSupport.started(main, FlashSaleListActivity.class)).setup().get();
		// Both the list view and its adapter can be missing until the screen has laid out and
		// loaded, so both are checked.
		waitFor(() -> sale.findViewById(R.id.lv_list) != null && adapter(sale, R.id.lv_list) != null);

		ListView list = (ListView) sale.findViewById(R.id.lv_list);
		// This timer text is what the screen shows while the round is running.
		assertEquals("抢购中 先下单先得哦", text(sale, R.id.tv_timer_desc1));
		// Headers and footers are subtracted, so 2 counts only the goods on sale.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The first goods row opens goods id 1.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent next = ShopTestSupport.started(sale, GoodsDetailActivity.class);
		assertEquals("1", next.getStringExtra("id"));
	}

	/** The new-goods banner's list holds only the goods marked new, under the banner's title. */
	@Test
	public void newGoodsListHoldsOnlyTheNewGoods() throws Exception {
		// The title comes from the "title" extra, as the banner passes it; pre_title sets the back
		// label.
		final NewGoodsListActivity list = Robolectric.buildActivity(NewGoodsListActivity.class,
				intent(NewGoodsListActivity.class).putExtra("title", "新品上架").putExtra("pre_title", "返回")).setup().get();
		waitFor(() -> adapter(list, R.id.lv_list) != null);
		ListView rows = (ListView) list.findViewById(R.id.lv_list);
		// Two rows remain after removing headers and footers, which is the number of goods marked
		// new.
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		assertEquals("新品上架", text(list, R.id.tv_title_middle));
		// The second goods row, at header count plus one, opens goods id 3.
		rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows).performClick();
		assertEquals("3", ShopTestSupport.started(list, GoodsDetailActivity.class).getStringExtra("id"));
	}

	/**
	 * Typing a keyword and pressing search starts the results screen with that keyword. The
	 * results request to goods_search.php carries it too, and a result opens its goods through
	 * TempActivity2 with a ClickInfo rather than directly.
	 */
	@Test
	public void searchingOpensTheResultsWhichListTheMatchingGoodsAndOpenOne() throws Exception {
		GoodsSearchActivity2 search = Robolectric.buildActivity(GoodsSearchActivity2.class, intent(GoodsSearchActivity2.class)).setup().get();
		((EditText) search.findViewById(R.id.et_search_keywords)).setText("豆瓣");
		search.findViewById(R.id.tv_search).performClick();
		Intent next = ShopTestSupport.started(search, GoodsSearchResultActivity.class);
		assertEquals("豆瓣", next.getStringExtra("keywords"));

		final GoodsSearchResultActivity results = Robolectric.buildActivity(GoodsSearchResultActivity.class, next).setup().get();
		waitFor(() -> adapter(results, R.id.lv_search_result) != null);
		// StandInServer.received() lists the requests made; at least one must be the search
		// endpoint with the typed keyword.
		assertTrue(StandInServer.received().stream().anyMatch(r -> r.contains("/v5/goods_search.php") && r.contains("keywords=豆瓣")));
		ListView found = (ListView) results.findViewById(R.id.lv_search_result);
		View row = found.getAdapter().getView(found.getHeaderViewsCount(), null, found);
		assertEquals("郫县豆瓣酱", ((TextView) row.findViewById(R.id.tv_name_l)).getText().toString());
		row.findViewById(R.id.ll_goods_l).performClick();
		// The jump's class_name names the detail screen and its property map carries the goods id,
		// 2 for 郫县豆瓣酱.
		ClickInfo jump = (ClickInfo) ShopTestSupport.started(results, TempActivity2.class).getSerializableExtra("jump");
		assertEquals(GoodsDetailActivity.class.getName(), jump.class_name);
		assertEquals("2", jump.property.get("id"));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** A report's goods search, searched with the button, stays open to hand the goods picked in its results back. */
	@Test
	public void aReportsGoodsSearchHandsThePickedGoodsBack() throws Exception {
		// With isReport "true" the search passes the flag on to its results and is not finishing,
		// so it can still receive their result.
		GoodsSearchActivity2 search = Robolectric.buildActivity(GoodsSearchActivity2.class,
				intent(GoodsSearchActivity2.class).putExtra("isReport", "true")).setup().get();
		((EditText) search.findViewById(R.id.et_search_keywords)).setText("豆瓣");
		search.findViewById(R.id.tv_search).performClick();
		Intent next = ShopTestSupport.started(search, GoodsSearchResultActivity.class);
		assertEquals("true", next.getStringExtra("isReport"));
		assertTrue(!search.isFinishing());
		// The results' RESULT_OK with picked=2 is delivered to the search, which must set its own
		// result with the same picked value for its caller.
		shadowOf(search).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("picked", "2"));
		assertEquals("2", shadowOf(search).getResultIntent().getStringExtra("picked"));
	}

	/**
	 * The store page is loaded as the logged-in user. The expected URL uses https although the
	 * extra is http, and adds from=android plus the account's name and password from logIn,
	 * URL-encoded, so '@' becomes %40.
	 */
	@Test
	public void tradeCompanyLoadsTheStorePageAsTheUser() throws Exception {
		Intent intent = intent(TradeCompanyActivity.class);
		intent.putExtra("url", "http://m.shop.example/store/1");
		intent.putExtra("title", "厨房好物店");
		TradeCompanyActivity company = Robolectric.buildActivity(TradeCompanyActivity.class, intent).setup().get();

		assertEquals("厨房好物店", text(company, R.id.tv_title_middle));
		assertEquals("https://m.shop.example/store/1?from=android&un=xiaomei%40recipes.example&pw=secret1",
				shadowOf((WebView) company.findViewById(R.id.myweb)).getLastLoadedUrl());
	}

	/**
	 * An explicit Intent aimed at the given screen within Robolectric's application.
	 */
	static Intent intent(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/**
	 * The view must be a ListView, or the cast throws.
	 */
	static ListAdapter adapter(Activity screen, int id) {
		return ((ListView) screen.findViewById(id)).getAdapter();
	}

	/**
	 * The view's text as a String, for comparing with expected text.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The quantity raised in the spec dialog is the quantity put in the cart. */
	@Test
	public void theCartGetsTheQuantityChosenInTheSpecDialog() throws Exception {
		// A second account gives this test a cart of its own, so lines from the other cart test
		// don't mix in.
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3"); // a cart of her own, apart from the other tests'
		Window specs = addToCartWith28cm();
		// btn_add raises the quantity from 1 to 2 before confirming.
		specs.findViewById(R.id.btn_add).performClick();
		specs.findViewById(R.id.btn_comfirm).performClick();
		// The cart request must carry both the size's option, opid0=11, and num=2.
		waitFor(() -> Screens.received("/v5/do_shopping_cart.php", "opid0=11", "num=2") > 0);
	}
}
