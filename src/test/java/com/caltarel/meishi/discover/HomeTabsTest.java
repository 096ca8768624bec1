/*
 * Drives MainActivity2 and the screens its tabs start, under Robolectric. open builds the
 * activity, switches the TabHost to a tag (caipu, faxian, taolun or wode) and idles the main
 * looper, and tab returns the view of the fragment registered under that tag. Server-driven jumps
 * pass through TempActivity2, so tests replay each started Intent into the next activity and
 * assert on the one it starts. Data arrives asynchronously, so tests poll with waitFor and compare
 * counts from received before and after an action.
 */
package com.caltarel.meishi.discover;

import static com.caltarel.meishi.testing.Screens.received;
import static com.caltarel.meishi.testing.Screens.shows;
import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.HomeTopPagerAdapter;
import com.caltarel.meishi.adapter.TopBannerAdapter;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.mode.ClickInfo;
import com.caltarel.meishi.mode.NewHomeTop3Info;
import com.caltarel.meishi.mode.RecommendSoftInfo;
import com.caltarel.meishi.testing.AddressLog;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.ui.CategoryActivity;
import com.caltarel.meishi.ui.FollowActivity;
import com.caltarel.meishi.ui.LoginActivityV2;
import com.caltarel.meishi.ui.MainActivity2;
import com.caltarel.meishi.ui.TempActivity2;
import com.caltarel.meishi.ui.TopicColumnActivity;
import com.caltarel.meishi.ui.TopicDetailActivity;
import com.caltarel.meishi.view.HomeSancanView;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The tab screen as the splash opens it: each tab loads its answer from the stand-in and shows it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

	@Before
	public void setUp() {
		Screens.reset();
	}

	private static MainActivity2 open(String tag) {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class)).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Idling runs the posted tab switch, so the fragment's view exists before tab is called.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static View tab(MainActivity2 main, String tag) {
		// The fragment is found by the tab's tag, so a tag not added by the TabHost gives a null
		// fragment and the test fails.
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	@Test
	public void recommendTabShowsTheMealsAndTheGuessList() throws Exception {
		final MainActivity2 main = open("caipu");
		final ListView list = (ListView) tab(main, "caipu").findViewById(R.id.lv_home);
		// The recommend tab must show a meal heading and at least one list row beyond the headers.
		waitFor(() -> shows(tab(main, "caipu"), "早餐") && list.getAdapter().getCount() > list.getHeaderViewsCount());
	}

	/** A header entry names its screen by class; TempActivity2 opens it with the entry's extras. */
	@Test
	public void headerEntryOpensTheScreenItNames() throws Exception {
		final MainActivity2 main = open("caipu");
		// Header entries are added only after the answer arrives, so the test waits for the first
		// child.
		waitFor(() -> ((ViewGroup) tab(main, "caipu").findViewById(R.id.ll_fenlei)).getChildCount() > 0);
		((ViewGroup) tab(main, "caipu").findViewById(R.id.ll_fenlei)).getChildAt(0).performClick();
		Intent jump = shadowOf(main).getNextStartedActivity();
		assertEquals(TempActivity2.class.getName(), jump.getComponent().getClassName());
		// TempActivity2 starts the named screen during setup, so its next started Intent is the
		// real target.
		TempActivity2 temp = Robolectric.buildActivity(TempActivity2.class, jump).setup().get();
		Intent opened = shadowOf(temp).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
		// A screen opened through a jump gets 返回 as pre_title.
		assertEquals("返回", opened.getStringExtra("pre_title"));
	}

	/** One of the home banners jumps to a topic column, which lists that column's topics. */
	@Test
	public void bannerOpensATopicColumn() throws Exception {
		Intent opened = openBanner(TopicColumnActivity.class);
		assertEquals("20", opened.getStringExtra("gid"));
		final TopicColumnActivity column = Robolectric.buildActivity(TopicColumnActivity.class, opened).setup().get();
		final ListView topics = (ListView) column.findViewById(R.id.lv_topic_list);
		// The adapter may not exist yet, so inner is checked for null before its count.
		waitFor(() -> Screens.inner(topics) != null && Screens.inner(topics).getCount() > 0);
		// The topic list request must carry the column's gid.
		assertTrue(received("/v5/topic_list3.php", "gid=20") > 0);
	}

	/** A top banner of two entries pages both ways, each shown page keeping its picture. */
	@Test
	public void bannerOfTwoEntriesPagesBothWays() {
		// A bare Activity hosts the pager, so the adapter is tested apart from the home screen.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		activity.setContentView(pager);
		java.util.ArrayList<View> views = new java.util.ArrayList<View>();
		java.util.List<NewHomeTop3Info> infos = new java.util.ArrayList<NewHomeTop3Info>();
		for (int i = 0; i < 2; i++) {
			views.add(View.inflate(activity, R.layout.item_pager_home_topimg, null));
			NewHomeTop3Info info = new NewHomeTop3Info();
			info.photo = "http://static.example/img/top_" + i + ".jpg";
			info.click_type = "1";
			infos.add(info);
		}
		pager.setAdapter(new TopBannerAdapter(null, activity, views, infos, pager, false));
		// The test expects position p to show views[p % 2]: 1000 and 1002 use view 0 and 1001 uses
		// view 1. Paging back to 1001 and 1000 checks that a view is attached again after the
		// pager has moved away from it.
		for (int page : new int[] { 1000, 1001, 1002, 1001, 1000 }) {
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(views.get(page % 2).getParent() == pager);
		}
	}

	/** A home topic card opens its topic, which the jump names with its column. */
	@Test
	public void topicCardOpensTheTopic() throws Exception {
		final MainActivity2 main = open("caipu");
		final ViewGroup cards = (ViewGroup) tab(main, "caipu").findViewById(R.id.ll_zhuantis);
		// Topic cards are added only after the home answer arrives.
		waitFor(() -> cards.getChildCount() > 0);
		cards.getChildAt(0).performClick();
		TempActivity2 temp = Robolectric.buildActivity(TempActivity2.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class,
				shadowOf(temp).getNextStartedActivity()).setup().get();
		// Not finishing means the topic screen accepted the extras the jump gave it.
		assertFalse(topic.isFinishing());
		// The topic request must carry a tid parameter, whatever its value.
		waitFor(() -> received("/v5/topic.php", "tid=") > 0);
	}

	/** The follow banner opens the logged-in user's list. */
	@Test
	public void followBannerOpensTheUsersList() throws Exception {
		// The user must be logged in before the banner is tapped, so the follow screen has a uid
		// to ask with.
		Screens.logIn();
		FollowActivity follow = Robolectric.buildActivity(FollowActivity.class, openBanner(FollowActivity.class)).setup().get();
		assertFalse(follow.isFinishing());
		// Both a request with uid=1001 and one to a /v5/user_f address must have been sent.
		waitFor(() -> received("uid=1001") > 0 && received("/v5/user_f") > 0);
		// After the follow screen's requests, inClear() must print as an empty list.
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** Taps the home banner that jumps to the given screen; answers the Intent the jump screen starts. */
	private Intent openBanner(Class<?> target) throws Exception {
		final MainActivity2 main = open("caipu");
		final ViewPager pager = (ViewPager) tab(main, "caipu").findViewById(R.id.viewpager_nav2);
		waitFor(() -> pager.getAdapter() != null);
		HomeTopPagerAdapter banners = (HomeTopPagerAdapter) pager.getAdapter();
		int i = 0;
		// Looks for the first banner whose jump names the target class. If none does, the index
		// runs past the end and the test fails.
		while (!target.getName().equals(banners.items.get(i).jump.class_name)) {
			i++;
		}
		((View) banners.instantiateItem(pager, i)).findViewById(R.id.img).performClick();
		// The banner's jump passes through TempActivity2; the Intent it starts is returned to the
		// caller.
		TempActivity2 temp = Robolectric.buildActivity(TempActivity2.class, shadowOf(main).getNextStartedActivity()).setup().get();
		return shadowOf(temp).getNextStartedActivity();
	}

	/** A tap on a meal's dish name opens that dish: the view counts its touch regions from the first dish's top. */
	@Test
	public void mealDishNameOpensThatDish() throws Exception {
		final MainActivity2 main = open("caipu");
		final View meals = tab(main, "caipu").findViewById(R.id.viewpager_sancan);
		waitFor(() -> shows(meals, "全麦吐司"));
		TextView name = Screens.find(meals, "全麦吐司");
		View item = name;
		// Climbs from the text view to the enclosing HomeSancanView, which handles the touches
		// itself.
		while (!(item instanceof HomeSancanView)) {
			item = (View) item.getParent();
		}
		Rect r = new Rect();
		// The name's bounds are moved into the HomeSancanView's coordinates, so the touch lands
		// where that view draws the name.
		name.getDrawingRect(r);
		((ViewGroup) item).offsetDescendantRectToMyCoords(name, r);
		// A down and an up at the same point make a tap; each event takes the current uptime.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			item.dispatchTouchEvent(MotionEvent.obtain(now, now, action, r.centerX(), r.centerY(), 0));
		}
		ClickInfo jump = (ClickInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("jump");
		// The started Intent carries a ClickInfo under jump, whose property map must name dish 5.
		assertEquals("5", jump.property.get("dish_id"));
	}

	/** The recommend tab's button opens the home menu; its scan entry opens the QR scanner. */
	@Test
	public void recommendTabMenuOpensTheScanner() throws Exception {
		MainActivity2 main = open("caipu");
		tab(main, "caipu").findViewById(R.id.btn_home_action).performClick();
		// The menu is a PopupWindow, found through the application's latest popup.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		assertTrue(shows(menu.getContentView(), "发布作品"));
		menu.getContentView().findViewById(R.id.ll_scan_qrcode).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** A server jump to the mall (type 21) from another screen opens the tab screen on the mall. */
	@Test
	public void mallJumpOpensTheMallTab() {
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		ClickInfo jump = new ClickInfo();
		// Type 21 with the main activity's class name is the mall jump under test.
		jump.type = 21;
		jump.class_name = MainActivity2.class.getName();
		// onClick is called with a null view, so the listener must not need the clicked view.
		new ClickInfoListener(other, "返回", jump, "", "", null).onClick(null);
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, shadowOf(other).getNextStartedActivity()).setup().get();
		// The Intent built by the jump must make the tab screen open on taolun.
		assertEquals("taolun", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void recommendTabOfflineAsksNothing() throws Exception {
		int before = received("/v5/index5.php");
		// Offline, the tab must show 网络不可用 and leave the index5 request count unchanged.
		Screens.setOnline(false);
		open("caipu");
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(before, received("/v5/index5.php"));
	}

	@Test
	public void discoverRefreshAsksForTheNextPage() throws Exception {
		final MainActivity2 main = open("faxian");
		final ListView list = (ListView) tab(main, "faxian").findViewById(R.id.lv_discover);
		// Waits until the list has a data row beyond its headers and footers.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Counts page=2 requests before the tap, so the wait below passes only when a new one is
		// sent.
		int before = received("/v5/faxian_new.php", "page=2");
		tab(main, "faxian").findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> received("/v5/faxian_new.php", "page=2") > before);
	}

	/** A discover row starts with its heading and, on a first look, the new mark. */
	@Test
	public void discoverRowsShowTheirHeading() throws Exception {
		final MainActivity2 main = open("faxian");
		final ListView list = (ListView) tab(main, "faxian").findViewById(R.id.lv_discover);
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Builds the first data row, skipping the header rows.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertFalse(((TextView) row.findViewById(R.id.tv_title)).getText().toString().isEmpty());
		// A row seen for the first time carries the tag text new.
		assertEquals("new", ((TextView) row.findViewById(R.id.tv_tag)).getText().toString());
	}

	@Test
	public void mallShowsGoodsAndEndsAShortList() throws Exception {
		final MainActivity2 main = open("taolun");
		final ListView list = (ListView) tab(main, "taolun").findViewById(R.id.ll_ware_content);
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// A list shorter than a page must show the end mark.
		assertEquals(View.VISIBLE, list.findViewById(R.id.iv_list_end).getVisibility());
	}

	@Test
	public void mySpaceLoggedOutOffersLogIn() throws Exception {
		MainActivity2 main = open("wode");
		// Logged out, the user area offers log-in; a tap on it must start LoginActivityV2.
		assertTrue(shows(tab(main, "wode"), "登录 / 注册"));
		tab(main, "wode").findViewById(R.id.rl_user_info).performClick();
		assertEquals(LoginActivityV2.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** My space's recommended apps and the package installed from them come over https. */
	@Test
	public void mySpaceRecommendedAppComesOverHttps() throws Exception {
		try (AddressLog asked = new AddressLog()) {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			final MainActivity2 main = open("wode");
			final ListView list = (ListView) tab(main, "wode").findViewById(R.id.listview);
			waitFor(() -> list.getAdapter() != null);
			int row = 0;
			// row indexes the list's own adapter, so it goes to performItemClick unchanged.
			while (!"买菜清单".equals(((RecommendSoftInfo) list.getAdapter().getItem(row)).name)) {
				row++;
			}
			list.performItemClick(null, row, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Waits for the download to finish and start the installer.
			waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			// The app list and the package must both have been requested over https.
			assertTrue(asked.urls.toString(), asked.urls.contains("https://api.haochufang.example/v5/softs.php"));
			assertTrue(asked.urls.toString(), asked.urls.contains("https://static.example/apk/soft_2.apk"));
		}
	}

	@Test
	public void mySpaceLoggedInShowsTheUsersNumbers() throws Exception {
		Screens.logIn();
		final MainActivity2 main = open("wode");
		// Logged in, the tab shows the user's own data from my_home_new1.php.
		waitFor(() -> shows(tab(main, "wode"), "爱做家常菜"));
		assertTrue(received("/v5/my_home_new1.php") > 0);
	}
}
