package com.caltarel.meishi.home;

import static com.caltarel.meishi.testing.Screens.received;
import static com.caltarel.meishi.testing.Screens.shows;
import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.LoginActivityV2;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.ui.OfficialRecipeActivity;
import com.caltarel.meishi.ui.OfficialRecipeDetailActivity;
import com.caltarel.meishi.ui.RecipeActivity;
import com.caltarel.meishi.ui.RecipeDetailActivity;
import com.caltarel.meishi.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The menu screens of the discover tab: users' menus, official menus and their details. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@Before
	public void setUp() {
		Screens.reset();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Clicks the list row holding the text; the row's position as the list counts it. */
	private static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (shows(row, text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The list's shown row holding the text. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static Intent next(Activity a, Class<?> expected) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The discover tab's menu tile lists users' menus, newest or most favoured; a menu opens its detail. */
	@Test
	public void menusListOpensAMenu() throws Exception {
		final RecipeActivity screen = start(RecipeActivity.class, new Intent());
		waitFor(() -> shows(root(screen), "周末烘焙"));
		assertTrue(shows(root(screen), "2篇菜谱"));
		clickRow((ListView) screen.findViewById(R.id.lv_recipe), "周末烘焙");
		Intent detail = next(screen, RecipeDetailActivity.class);
		assertEquals("701", detail.getStringExtra("recipe_id"));
		assertEquals("周末烘焙", detail.getStringExtra("title"));
		screen.findViewById(R.id.tv_tab_hot).performClick();
		waitFor(() -> received("/v5/caidans_list1.php", "t=2") > 0 && shows(root(screen), "周末烘焙"));
	}

	/** Loading the next page when no menus are left ends the list. */
	@Test
	public void menusEndWhenAPageComesBackEmpty() throws Exception {
		final RecipeActivity screen = start(RecipeActivity.class, new Intent());
		waitFor(() -> shows(root(screen), "周末烘焙"));
		((XListView) screen.findViewById(R.id.lv_recipe)).startLoadMore();
		waitFor(() -> "没有最新菜单了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, received("/v5/caidans_list1.php", "page=2"));
	}

	/** A menu lists its dishes under its author; favouring it is kept for the user, and a dish opens. */
	@Test
	public void menuDetailFavoursAndOpensADish() throws Exception {
		Screens.logIn();
		final RecipeDetailActivity screen = start(RecipeDetailActivity.class, new Intent().putExtra("recipe_id", "701")
				.putExtra("title", "周末烘焙").putExtra("pre_title", "菜单"));
		waitFor(() -> shows(root(screen), "全麦吐司"));
		assertTrue(shows(root(screen), "甜心烘焙"));
		assertTrue(shows(root(screen), "收藏到菜单"));
		int before = received("/v2/fav_do_caidan.php", "i=701", "t=1");
		screen.findViewById(R.id.ll_collect).performClick();
		waitFor(() -> shows(root(screen), "已收藏"));
		assertEquals(before + 1, received("/v2/fav_do_caidan.php", "i=701", "t=1"));
		clickRow((ListView) screen.findViewById(R.id.lv_recipe_detail), "全麦吐司");
		assertEquals("5", next(screen, CookDetailActivity.class).getStringExtra("dish_id"));
	}

	/** Favouring a menu asks for a log-in first and favours it once logged in; a second tap takes it back. */
	@Test
	public void menuDetailFavoursOnceLoggedIn() throws Exception {
		final RecipeDetailActivity screen = start(RecipeDetailActivity.class, new Intent().putExtra("recipe_id", "701")
				.putExtra("title", "周末烘焙").putExtra("pre_title", "菜单"));
		waitFor(() -> shows(root(screen), "收藏到菜单"));
		int before = received("/v2/fav_do_caidan.php", "i=701", "t=1");
		screen.findViewById(R.id.ll_collect).performClick();
		Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivityV2.class.getName(), login.getComponent().getClassName());
		Screens.logIn();
		shadowOf(screen).receiveResult(login, 101, new Intent().putExtra("login", "success"));
		waitFor(() -> shows(root(screen), "已收藏"));
		assertEquals(before + 1, received("/v2/fav_do_caidan.php", "i=701", "t=1"));
		Thread.sleep(1000); // past the double-tap guard
		screen.findViewById(R.id.ll_collect).performClick(); // taken back: the other cases find it unfavoured
		waitFor(() -> shows(root(screen), "收藏到菜单"));
	}

	/** The topics screen lists the editors' menus and shows the suppliers' tab; a web topic opens its page. */
	@Test
	public void officialMenusOpenDetailOrWebPage() throws Exception {
		final OfficialRecipeActivity screen = start(OfficialRecipeActivity.class, new Intent());
		waitFor(() -> shows(root(screen), "夏日清爽菜单"));
		ListView list = (ListView) screen.findViewById(R.id.lv_recipe);
		clickRow(list, "夏日清爽菜单");
		assertEquals("9001", next(screen, OfficialRecipeDetailActivity.class).getStringExtra("recipe_id"));
		clickRow(list, "烘焙入门专题");
		assertEquals("http://m.recipes.example/topic/9002", next(screen, MyWebView.class).getStringExtra("url"));
		screen.findViewById(R.id.tv_tab_supplier).performClick();
		waitFor(() -> shows(root(screen), "好锅做好菜"));
		assertEquals(1, received("/v5/caidans_list1.php", "uf=1"));
	}

	/** An official menu opens on its summary; a tab loads its dishes, one of which opens; one not rated yet shows no star. */
	@Test
	public void officialMenuTabListsItsDishes() throws Exception {
		try (AutoCloseable unrated = Screens.unrated("6")) { // 清炒时蔬
			final OfficialRecipeDetailActivity screen = start(OfficialRecipeDetailActivity.class, new Intent()
					.putExtra("recipe_id", "9001").putExtra("title", "夏日清爽菜单").putExtra("pre_title", "专题"));
			waitFor(() -> shows(root(screen), "天热没胃口"));
			ViewGroup nav = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.hlv_menulist_in_header)).getChildAt(0);
			nav.getChildAt(1).performClick();
			waitFor(() -> shows(root(screen), "清炒时蔬"));
			assertEquals(1, received("/v5/official_topic.php", "ut=list", "i=2"));
			assertEquals(View.GONE, row((ListView) screen.findViewById(R.id.lv_official), "清炒时蔬").findViewById(R.id.iv_star_1).getVisibility());
			clickRow((ListView) screen.findViewById(R.id.lv_official), "清炒时蔬");
			assertEquals("6", next(screen, CookDetailActivity.class).getStringExtra("dish_id"));
		}
	}

	/** An official menu's summary shows its time as a date, not the stored number. */
	@Test
	public void officialMenuSummaryShowsItsDate() throws Exception {
		final OfficialRecipeDetailActivity screen = start(OfficialRecipeDetailActivity.class, new Intent()
				.putExtra("recipe_id", "9001").putExtra("title", "夏日清爽菜单").putExtra("pre_title", "专题"));
		waitFor(() -> shows(root(screen), "天热没胃口"));
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(1717200000000L)),
				((TextView) screen.findViewById(R.id.tv_create_time)).getText().toString());
	}

	/** Favouring an official menu asks for a log-in first and favours it once logged in; a second tap takes it back. */
	@Test
	public void officialMenuFavourAfterLogIn() throws Exception {
		final OfficialRecipeDetailActivity screen = start(OfficialRecipeDetailActivity.class, new Intent()
				.putExtra("recipe_id", "9001").putExtra("title", "夏日清爽菜单").putExtra("pre_title", "专题"));
		waitFor(() -> shows(root(screen), "收藏到菜单"));
		screen.findViewById(R.id.ll_collect).performClick();
		Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivityV2.class.getName(), login.getComponent().getClassName());
		assertEquals(0, received("/v2/fav_do_caidan.php", "i=9001"));
		Screens.logIn();
		shadowOf(screen).receiveResult(login, 101, new Intent().putExtra("login", "success"));
		waitFor(() -> shows(root(screen), "已收藏"));
		assertEquals(1, received("/v2/fav_do_caidan.php", "i=9001", "t=1"));
		screen.findViewById(R.id.ll_collect).performClick();
		waitFor(() -> shows(root(screen), "收藏到菜单"));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** A menu the backend doesn't know: the detail says so and closes. */
	@Test
	public void unknownOfficialMenuCloses() throws Exception {
		final OfficialRecipeDetailActivity screen = start(OfficialRecipeDetailActivity.class,
				new Intent().putExtra("recipe_id", "9999").putExtra("pre_title", "专题"));
		waitFor(() -> screen.isFinishing());
		assertEquals("吃得太撑，稍后再试吧", ShadowToast.getTextOfLatestToast());
	}

	/** A menu of the user's own opens without its author line and lists its dishes; one not rated yet shows no star. */
	@Test
	public void myOwnMenuDetailListsItsDishes() throws Exception {
		Screens.logIn();
		try (AutoCloseable unrated = Screens.unrated("5")) { // 全麦吐司
			final RecipeDetailActivity screen = start(RecipeDetailActivity.class, new Intent().putExtra("recipe_id", "701")
					.putExtra("title", "周末烘焙").putExtra("pre_title", "菜单").putExtra("is_mine", true));
			waitFor(() -> shows(root(screen), "全麦吐司"));
			assertEquals(View.GONE, row((ListView) screen.findViewById(R.id.lv_recipe_detail), "全麦吐司").findViewById(R.id.iv_star_1).getVisibility());
		}
	}
}
