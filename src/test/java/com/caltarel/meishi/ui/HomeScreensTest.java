/*
 * Robolectric tests for the category, rank, health news, ingredient-combination and nearby-people
 * screens, each built from the Intent its caller started, then checked for what it shows, requests
 * and opens. The screens share static state. setUp resets Screens and empties
 * ShicaiCombinedActivity's three static lists; tearDown clears the location system properties the
 * nearby test sets. start builds any screen from an intent, openHealth walks the home tab to
 * health news, combineWith seeds saved ingredients and ticks some, and loading and dropDown
 * inspect views. Two tests swap RequestManager.requestQueue for a Volley queue whose network
 * lambda answers or fails each request.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.testing.Screens.find;
import static com.caltarel.meishi.testing.Screens.received;
import static com.caltarel.meishi.testing.Screens.shows;
import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.HealthPagerAdapter;
import com.caltarel.meishi.net.RequestManager;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.util.LocationInfo;
import com.caltarel.meishi.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Category, health news, ingredient combination and nearby-people screens, each opened as its caller opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

	/**
	 * Two saved ingredients with ids 1 and 2, in the JSON shape stored under shicai_list; ticking
	 * both makes the menu request sids=1,2.
	 */
	private static final String TOMATO_AND_EGG = "[{\"id\":\"1\",\"t\":\"番茄\",\"img\":\"http://static.example/img/material_1.jpg\"},"
			+ "{\"id\":\"2\",\"t\":\"鸡蛋\",\"img\":\"http://static.example/img/material_2.jpg\"}]";

	@Before
	public void setUp() {
		// The static ingredient lists outlive activity instances. Without clearing them, one
		// test's added ingredient would still sit at index 0 when the next test reads
		// shicaiList.get(0).
		Screens.reset();
		ShicaiCombinedActivity.shicaiList.clear();
		ShicaiCombinedActivity.shicaiIdList.clear();
		ShicaiCombinedActivity.checkedShicaiList.clear();
	}

	@After
	public void tearDown() {
		// Only the nearby-people test sets these properties; clearing them keeps later tests from
		// seeing a location fix.
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass replaces any component already on the intent. Callers can therefore pass either
		// a blank Intent or one a previous screen started for this type.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Health news as the home tab's 健康 entry opens it, through the jump screen. */
	private static HealthActivity openHealth() throws Exception {
		// Health news is reached in two hops: the caipu tab's third category entry starts
		// TempActivity2, and that jump screen starts HealthActivity. Each hop is built from the
		// previous screen's next started intent.
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("caipu");
		// Idling runs the tab switch's fragment transaction, so findFragmentByTag returns a
		// fragment with a view.
		shadowOf(Looper.getMainLooper()).idle();
		final ViewGroup entries = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("caipu").getView().findViewById(R.id.ll_fenlei);
		// The entries fill asynchronously; index 2 needs at least three children.
		waitFor(() -> entries.getChildCount() > 2);
		entries.getChildAt(2).performClick();
		TempActivity2 jump = Robolectric.buildActivity(TempActivity2.class, shadowOf(main).getNextStartedActivity()).setup().get();
		return start(HealthActivity.class, shadowOf(jump).getNextStartedActivity());
	}

	/** The combine screen as a returning user sees it (the saved ingredients), with the given ones ticked. */
	private static ShicaiCombinedActivity combineWith(String savedJson, String... ticked) {
		// commit writes synchronously, so the screen started next already sees the saved
		// ingredients.
		RuntimeEnvironment.getApplication().getSharedPreferences("RationCombined", Context.MODE_PRIVATE).edit()
				.putString("shicai_list", savedJson).commit();
		ShicaiCombinedActivity screen = start(ShicaiCombinedActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		// Each named ingredient is ticked by finding the view that shows its name and clicking it.
		for (String name : ticked) {
			find(root(screen), name).performClick();
		}
		return screen;
	}

	/** The category screen opens on the home-cooking group; another group on the left fills the grid with its kinds. */
	@Test
	public void categoryGroupsSwitchTheGridAndSearchOpens() {
		CategoryActivity screen = start(CategoryActivity.class, new Intent().putExtra("pre_title", "返回"));
		GridView grid = (GridView) screen.findViewById(R.id.gv_level_two);
		// The first group is selected on opening and fills the grid with 20 kinds; after picking
		// group 1 and idling, the grid holds 5.
		assertEquals(20, grid.getAdapter().getCount());
		ListView groups = (ListView) screen.findViewById(R.id.lv_level_one);
		groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, grid.getAdapter().getCount());
		assertTrue(shows(grid, "下午茶"));
		screen.findViewById(R.id.ll_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** The rank entry lists the boards with their leaders; a board opens its list. */
	@Test
	public void rankBoardsOpenTheirList() throws Exception {
		final RankActivity screen = start(RankActivity.class, new Intent().putExtra("pre_title", "返回"));
		waitFor(() -> shows(root(screen), "新菜榜"));
		((ListView) screen.findViewById(R.id.lv_hot)).performItemClick(null, 2, 0);
		Intent board = shadowOf(screen).getNextStartedActivity();
		assertEquals(HotActivity.class.getName(), board.getComponent().getClassName());
		assertEquals(7, board.getIntExtra("t", 0));
	}

	/** The home tab's 健康 entry opens health news under its title: articles under a picture banner; one opens its detail. */
	@Test
	public void healthListsArticlesAndOpensOne() throws Exception {
		final HealthActivity screen = openHealth();
		assertEquals("健康", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		final ListView list = (ListView) screen.findViewById(R.id.lv_health);
		waitFor(() -> shows(list, "冬天喝粥的三个小窍门"));
		assertTrue(shows(list, "厨房里的盐该怎么放"));
		// A non-null topAdapter shows the picture banner was built above the articles.
		assertNotNull(screen.topAdapter);
		// Position 0 is the header row, so header count plus one is the second article, whose id
		// 502 is passed as dish_id.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("502", next.getStringExtra("dish_id"));
	}

	/** The popularity board's rows show each recipe's trend: level while the ranking hasn't changed. */
	@Test
	public void popularityBoardShowsTrends() throws Exception {
		// t=1 selects the popularity board. A trend of "0" in the first row's tv_right_w means the
		// ranking did not change.
		final HotActivity screen = start(HotActivity.class, new Intent().putExtra("t", 1).putExtra("pre_title", "排行榜").putExtra("title", "排行榜"));
		waitFor(() -> screen.findViewById(R.id.tv_right_w) != null);
		assertEquals("0", ((TextView) screen.findViewById(R.id.tv_right_w)).getText().toString());
	}

	/** The discover tab's news entry: the classes as tabs; another class's tab lists only its articles. */
	@Test
	public void healthNewsTabsAskForTheirClass() throws Exception {
		final HealthNewActivity screen = start(HealthNewActivity.class,
				new Intent().putExtra("pre_title", "发现").putExtra("title", "饮食新闻"));
		final ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null && shows(root(screen), "冬天喝粥的三个小窍门"));
		// One pager page per news class, three here.
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(shows(screen.findViewById(R.id.indicator), "厨房知识"));
		pager.setCurrentItem(2);
		// The adapter's pages array fills lazily, so slot 2 stays null until that tab is shown and
		// its dishes are loaded.
		final HealthPagerAdapter.HealthPage[] tabs = ((HealthPagerAdapter) pager.getAdapter()).pages;
		waitFor(() -> tabs[2] != null && tabs[2].dishes != null);
		HealthPagerAdapter.HealthPage kitchen = tabs[2];
		// Switching to tab 2 must ask for class 2 exactly once, and that tab lists only that
		// class's one article.
		assertEquals(1, received("/v5/health_main.php", "cid=2"));
		assertEquals(1, kitchen.dishes.size());
		assertEquals("厨房里的盐该怎么放", kitchen.dishes.get(0).title);
	}

	/** News answered without classes: the one page lists the articles, and pulling it down asks for them again. */
	@Test
	public void healthNewsWithoutClassesListsAndRefreshes() throws Exception {
		final java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
		// The network lambda answers health_main.php's first page with one article and every other
		// request with an empty list. A body counts as first page when it has no page parameter or
		// contains "page=1&"; the '&' keeps "page=12&..." from matching.
		RequestManager.requestQueue = new RequestQueue(new NoCache(), request -> {
			String body = new String(request.getBody(), java.nio.charset.StandardCharsets.UTF_8);
			boolean first = request.getUrl().contains("/v5/health_main.php") && (!body.contains("page=") || body.contains("page=1&"));
			asked.addAndGet(first ? 1 : 0);
			String list = first ? "[{\"id\":\"501\",\"title\":\"冬天喝粥的三个小窍门\"}]" : "[]";
			return new NetworkResponse(("{\"code\":1,\"list\":" + list + "}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		});
		// A Volley queue handles nothing until started.
		RequestManager.requestQueue.start();
		final HealthNewActivity screen = start(HealthNewActivity.class,
				new Intent().putExtra("pre_title", "发现").putExtra("title", "饮食新闻"));
		waitFor(() -> shows(root(screen), "冬天喝粥的三个小窍门"));
		((XListView) screen.findViewById(R.id.lv_health)).startRefresh();
		waitFor(() -> asked.get() == 2 && shows(root(screen), "冬天喝粥的三个小窍门"));
	}

	/** A class's page that can't be fetched stops showing its progress. */
	@Test
	public void healthNewsPageThatCannotLoadStopsLoading() throws Exception {
		final HealthNewActivity screen = start(HealthNewActivity.class,
				new Intent().putExtra("pre_title", "发现").putExtra("title", "饮食新闻"));
		final ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		// The pager initially holds two children, the current page and its neighbour; both must be
		// loaded before requests are made to fail.
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 2 && !loading(pager));
		// From here every request throws NoConnectionError, so page 2's load fails.
		RequestManager.requestQueue = new RequestQueue(new NoCache(), request -> {
			throw new NoConnectionError();
		});
		RequestManager.requestQueue.start();
		pager.setCurrentItem(2);
		// The failure is reported by this toast, and afterwards no page may still show its
		// progress bar.
		waitFor(() -> "吃得太撑，稍后再试吧".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading(pager));
	}

	/** Whether a page of the pager shows its progress. */
	private static boolean loading(ViewGroup pager) {
		// True if any pager child has its progress bar visible. Each child must contain
		// R.id.progressbar, or findViewById returns null and the check throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.progressbar).getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

	/** Adding an ingredient by name: typing finds it, picking it fills the name, adding puts it in the combine list. */
	@Test
	public void selectFindsAnIngredientAndAddsIt() throws Exception {
		ShicaiSelectActivity screen = start(ShicaiSelectActivity.class, new Intent());
		EditText name = (EditText) screen.findViewById(R.id.et_ration_name);
		// The name is entered in two steps, so the search reacts to an edit made after the first
		// text was set.
		name.setText("黄");
		name.append("瓜");
		// The suggestions appear in a popup only after the lookup answers, and exactly one match
		// must be listed.
		waitFor(() -> dropDown() != null && dropDown().getAdapter().getCount() == 1);
		dropDown().performItemClick(null, 0, 0);
		assertEquals("黄瓜", name.getText().toString());
		screen.findViewById(R.id.btn_ration_add).performClick();
		assertEquals("添加食材成功", ShadowToast.getTextOfLatestToast());
		// Adding looks up the picture by name once and stores the ingredient, id 3, at index 0 of
		// the static list cleared in setUp.
		assertEquals("3", ShicaiCombinedActivity.shicaiList.get(0).id);
		assertEquals(1, received("/v5/shicaizucai_img.php", "sname=黄瓜"));
	}

	/** The drop-down list of found ingredients, in its own pop-up window. */
	private static ListView dropDown() {
		// The suggestions live in their own popup window, outside the activity's decor view, so
		// every window root is searched for the list.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			View list = window.findViewById(R.id.lv_shicai_list);
			if (list != null) {
				return (ListView) list;
			}
		}
		return null;
	}

	/** The combine screen's go button with two ticked ingredients: the combinations, largest first; one opens its dishes. */
	@Test
	public void menuListsCombinationsAndOpensOne() throws Exception {
		// Both saved ingredients are ticked, so the go button starts the menu screen for ids 1 and
		// 2.
		ShicaiCombinedActivity combine = combineWith(TOMATO_AND_EGG, "番茄", "鸡蛋");
		combine.findViewById(R.id.ll_ration_select).performClick();
		final ShicaiMenuActivity screen = start(ShicaiMenuActivity.class, shadowOf(combine).getNextStartedActivity());
		final ListView list = (ListView) screen.findViewById(R.id.lv_shicai_zucai);
		waitFor(() -> list.getAdapter() != null);
		// Two ingredients give three combinations, and the combination of both is among them.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(shows(list, "番茄+鸡蛋"));
		assertEquals(1, received("/v5/shicaizucai_index.php", "sids=1,2"));
		// Item 0, the largest combination, opens its dish list with the combined ids and title.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShicaiZucaiListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1,2", next.getStringExtra("sids"));
		assertEquals("番茄+鸡蛋", next.getStringExtra("title"));
	}

	/** An ingredient no recipe holds: no combination, the empty picture shows. */
	@Test
	public void menuWithoutCombinationsShowsTheEmptyPicture() throws Exception {
		// A single ingredient with id 3, which no recipe holds.
		ShicaiCombinedActivity combine = combineWith("[{\"id\":\"3\",\"t\":\"黄瓜\"}]", "黄瓜");
		combine.findViewById(R.id.ll_ration_select).performClick();
		final ShicaiMenuActivity screen = start(ShicaiMenuActivity.class, shadowOf(combine).getNextStartedActivity());
		waitFor(() -> screen.findViewById(R.id.iv_no_content).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.lv_shicai_zucai).getVisibility());
	}

	/** Offline the combinations can't be had: the screen says so, asks nothing and closes. */
	@Test
	public void menuOfflineClosesWithoutAsking() {
		ShicaiCombinedActivity combine = combineWith(TOMATO_AND_EGG, "番茄");
		combine.findViewById(R.id.ll_ration_select).performClick();
		// The request count is taken before going offline, so the final check proves the offline
		// screen sends nothing.
		int before = received("/v5/shicaizucai_index.php");
		Screens.setOnline(false);
		ShicaiMenuActivity screen = start(ShicaiMenuActivity.class, shadowOf(combine).getNextStartedActivity());
		// The screen finishes during creation, with its no-network toast.
		assertTrue(screen.isFinishing());
		assertEquals("没有网络，请联网后，再次重试哦，亲", ShadowToast.getTextOfLatestToast());
		assertEquals(before, received("/v5/shicaizucai_index.php"));
	}

	/** A combination's dishes open a recipe; the tailoring button walks the four choices and lists the tailored dishes. */
	@Test
	public void combinationDishesAndTheTailoredList() throws Exception {
		// Tailoring requires a logged-in user; the other tailoring test runs as a visitor.
		Screens.logIn();
		final ShicaiZucaiListActivity screen = start(ShicaiZucaiListActivity.class,
				new Intent().putExtra("sids", "1,2").putExtra("title", "番茄+鸡蛋"));
		final ListView list = (ListView) screen.findViewById(R.id.ll_shicai_dish);
		waitFor(() -> shows(list, "番茄炒蛋"));
		// Header count is the first dish's position; it opens CookDetailActivity with dish id 1.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(CookDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("dish_id"));

		screen.findViewById(R.id.iv_title_right).performClick();
		waitFor(() -> screen.dialog != null && screen.dialog.isShowing());
		final View panel = screen.dialog.getWindow().getDecorView();
		// The tailoring dialog asks four questions in turn; each choice is clicked, then btn_next
		// moves on. Each choice is awaited because the next step's options may still be loading.
		for (String choice : new String[] { "北京", "番茄", "酸甜", "炒" }) {
			waitFor(() -> find(panel, choice) != null);
			find(panel, choice).performClick();
			panel.findViewById(R.id.btn_next).performClick();
		}
		// The save request is sent and the session's attributeid set before the tailored list is
		// checked.
		waitFor(() -> received("/v5/person_tailor_save.php") > 0 && !android.text.TextUtils.isEmpty(UserSession.getInstance().userInfo.attributeid));
		// The save carries the taste and method ids of the choices plus the combination title and
		// the picked material, sent exactly once.
		assertEquals(1, received("/v5/person_tailor_save.php", "kouwei=1", "gongyi=1", "q=番茄+鸡蛋", "material=番茄"));
		assertEquals(1, screen.customDishes.size());
		assertEquals("番茄炒蛋", screen.customDishes.get(0).title);
	}

	/** A combination's dish not rated yet shows no star. */
	@Test
	public void combinationDishNotRatedYetShowsNoStar() throws Exception {
		// Screens.unrated returns an AutoCloseable, so try-with-resources undoes the change to
		// dish 1 even if the assertion fails.
		try (AutoCloseable unrated = Screens.unrated("1")) { // 番茄炒蛋
			final ShicaiZucaiListActivity screen = start(ShicaiZucaiListActivity.class,
					new Intent().putExtra("sids", "1,2").putExtra("title", "番茄+鸡蛋"));
			final ListView list = (ListView) screen.findViewById(R.id.ll_shicai_dish);
			waitFor(() -> shows(list, "番茄炒蛋"));
			// Screens.inner gives the adapter without header wrapping, so index 0 is the first
			// dish.
			assertEquals(View.GONE, Screens.inner(list).getView(0, null, list).findViewById(R.id.iv_star_1).getVisibility());
		}
	}

	/** No dish holds the combination: the empty notice shows; tailoring asks a visitor to log in first. */
	@Test
	public void combinationWithoutDishesAndTailoringNeedsLogIn() throws Exception {
		final ShicaiZucaiListActivity screen = start(ShicaiZucaiListActivity.class,
				new Intent().putExtra("sids", "3").putExtra("title", "黄瓜"));
		// Id 3 matches no dish, so the empty notice shows.
		waitFor(() -> screen.findViewById(R.id.rl_no_content).getVisibility() == View.VISIBLE);
		int before = received("/v5/person_tailor.php");
		// As a visitor, the tailoring button starts the login screen. After idling, no
		// person_tailor.php request has been added.
		screen.findViewById(R.id.iv_title_right).performClick();
		assertEquals(LoginActivityV2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, received("/v5/person_tailor.php"));
	}

	/** Nearby people, the fix from the location service: the nearest first, with distance and newest dish. */
	@Test
	public void nearbyPeopleNearestFirst() throws Exception {
		// The location fix is set through these properties and GPS is marked enabled before the
		// screen starts, so the screen asks for people near that fix.
		System.setProperty("location.latitude", "30.25");
		System.setProperty("location.longitude", "120.17");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final MeishiquanActivity screen = start(MeishiquanActivity.class, new Intent());
		final ListView list = (ListView) screen.findViewById(R.id.lv_list);
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The request carries the fix once, and LocationInfo keeps the latitude for other screens.
		assertEquals(1, received("/v5/lsb_user.php", "lat=30.25", "lon=120.17"));
		assertEquals("30.25", LocationInfo.latitude);
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(shows(first, "xiaomei"));
		// The first row is the nearest person, shown with distance 3.0公里; its newest-dish line
		// opens that dish, id 3.
		assertTrue(shows(first, "3.0公里"));
		find(first, "最近做了小米南瓜粥").performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(CookDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("dish_id"));
	}

	/** Without GPS the screen asks to turn it on; declining leaves without asking anyone. */
	@Test
	public void nearbyPeopleWithoutGpsAsksAndLeaves() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the screen shows a dialog asking to turn it on instead of requesting.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		int before = received("/v5/lsb_user.php");
		MeishiquanActivity screen = start(MeishiquanActivity.class, new Intent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// Declining and idling finishes the screen; lsb_user.php was never asked.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(before, received("/v5/lsb_user.php"));
	}

	/** A tap on the health list's header row opens nothing and leaves the list as it is. */
	@Test
	public void healthHeaderRowTapOpensNothing() throws Exception {
		final HealthActivity screen = openHealth();
		final ListView list = (ListView) screen.findViewById(R.id.lv_health);
		waitFor(() -> shows(list, "冬天喝粥的三个小窍门"));
		// Position 0 is the banner header; tapping it starts no screen, and the articles stay
		// listed.
		list.performItemClick(null, 0, 0);
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		assertTrue(shows(list, "冬天喝粥的三个小窍门"));
	}
}
