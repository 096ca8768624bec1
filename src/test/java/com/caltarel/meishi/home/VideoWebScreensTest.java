/*
 * Robolectric tests that drive the video pager, a video album and the two in-app web view
 * activities, reading results only from what the screens expose. Each test builds its activity
 * through controller, which fully sets it up, then finds views by id and shown text with within
 * and row, and checks the next started activity with next. Assertions rest on the request counts
 * from received, the latest toast, the URL and headers the web view last loaded, and intent
 * extras. One test swaps the shared RequestManager queue for one whose network always fails.
 */
package com.caltarel.meishi.home;

import static com.caltarel.meishi.testing.Screens.find;
import static com.caltarel.meishi.testing.Screens.received;
import static com.caltarel.meishi.testing.Screens.shows;
import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.caltarel.meishi.R;
import com.caltarel.meishi.net.RequestManager;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.LoginActivityV2;
import com.caltarel.meishi.ui.MainActivity2;
import com.caltarel.meishi.ui.MasterReportActivity;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.ui.MyWebView2;
import com.caltarel.meishi.ui.VideoAlbumActivity;
import com.caltarel.meishi.ui.VideoPagerActivity;
import com.caltarel.meishi.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** The video section, a video album and the in-app web pages. */
@RunWith(RobolectricTestRunner.class)
public class VideoWebScreensTest {

	/**
	 * Plain http address on the app's own site; signed-in loads are expected to turn it into https
	 * with the user's credentials added.
	 */
	private static final String TOPIC_PAGE = "http://m.recipes.example/topic/9002";

	/**
	 * Runs before every test, so the received counts and login state each case reads start from
	 * what Screens.reset() sets up.
	 */
	@Before
	public void setUp() {
		Screens.reset();
	}

	/**
	 * Returns the controller rather than the activity so a test can drive later lifecycle steps
	 * such as pause and resume. setClass overwrites any component, so callers pass a bare Intent,
	 * and setup() carries the activity through create, start and resume.
	 */
	private static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The first view under root with the id whose subtree shows the text. */
	private static View within(View root, int id, String text) {
		// Depth-first search, parent before children: a view matches only when both its id and
		// some text in its subtree fit, so when several views share an id, the text picks the one
		// holding it.
		if (root.getId() == id && shows(root, text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = within(((ViewGroup) root).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		// Null rather than an assertion error, so callers can poll with != null inside waitFor.
		return null;
	}

	/** The row of a list (a view with the id under root) showing the text, or null. */
	private static View row(View root, int listId, String text) {
		// The list is the first view with listId that shows the text; if none does, the loop
		// condition stops at once and row returns null.
		ViewGroup list = (ViewGroup) within(root, listId, text);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls check successive
	 * starts; if nothing was started the getComponent call fails.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Both MyWebView and MyWebView2 hold their web view under the myweb id.
	 */
	private static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.myweb);
	}

	/** The home's video tile: newest videos under their authors, an author opens its album; the albums tab lists them. */
	@Test
	public void videoSectionListsNewestAndAlbums() throws Exception {
		Robolectric.buildActivity(MainActivity2.class).setup(); // the section opens over the main screen, its banners' context
		final VideoPagerActivity screen = controller(VideoPagerActivity.class,
				new Intent().putExtra("pre_title", "首页").putExtra("title", "视频菜谱")).get();
		waitFor(() -> row(root(screen), R.id.lv_videolist, "全麦吐司") != null);
		// Narrows from the video's row to its title view showing the author, then clicks that
		// view's avatar.
		within(row(root(screen), R.id.lv_videolist, "全麦吐司"), R.id.title, "甜心烘焙").findViewById(R.id.iv_user_icon).performClick();
		assertEquals("1003", next(screen, VideoAlbumActivity.class).getStringExtra("id"));
		screen.findViewById(R.id.tv_video_album).performClick();
		// The albums tab fills asynchronously, so the test polls until the album tile shows the
		// author.
		waitFor(() -> within(root(screen), R.id.layout_album_1, "大厨老王") != null);
		assertTrue(shows(within(root(screen), R.id.layout_album_1, "大厨老王"), "8800"));
		within(root(screen), R.id.layout_album_1, "大厨老王").performClick();
		assertEquals("1002", next(screen, VideoAlbumActivity.class).getStringExtra("id"));
		// Exactly one request with sort=3 means switching to the albums tab fetched them once.
		assertEquals(1, received("/v5/video_recipe.php", "sort=3"));
	}

	/** An album shows its author and the author's videos; a video opens its recipe. */
	@Test
	public void videoAlbumOpensAVideosRecipe() throws Exception {
		final VideoAlbumActivity screen = controller(VideoAlbumActivity.class, new Intent().putExtra("id", "1002")).get();
		waitFor(() -> shows(root(screen), "麻婆豆腐"));
		assertTrue(shows(root(screen), "二十年川菜"));
		// Clicks the row view itself rather than performing a list item click.
		row(root(screen), R.id.lv_videolist, "麻婆豆腐").performClick();
		assertEquals("2", next(screen, CookDetailActivity.class).getStringExtra("dish_id"));
	}

	/** An album the backend doesn't know: the list says there is nothing. */
	@Test
	public void unknownVideoAlbumShowsNoContent() throws Exception {
		final VideoAlbumActivity screen = controller(VideoAlbumActivity.class, new Intent().putExtra("id", "999")).get();
		// Waits for the error toast first; only then is the no-content image expected to be
		// visible.
		waitFor(() -> "吃得太撑，稍后再试吧".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_no_content).getVisibility());
	}

	/** A site page opens signed in (credentials and header), and the page's script opens a recipe. */
	@Test
	public void webPageSignsInAndItsScriptOpensARecipe() throws Exception {
		Screens.logIn();
		MyWebView screen = controller(MyWebView.class, new Intent().putExtra("url", TOPIC_PAGE).putExtra("pre_title", "专题")).get();
		// The load was rewritten to https, with the user name URL-encoded and the password
		// appended as query parameters.
		assertEquals("https://m.recipes.example/topic/9002?un=xiaomei%40recipes.example&pw=secret1", shadowOf(web(screen)).getLastLoadedUrl());
		assertTrue(shadowOf(web(screen)).getLastAdditionalHttpHeaders().get("Authorization").startsWith("Basic "));
		// The object registered under androidWeb is the activity itself, hence the cast to
		// MyWebView.
		MyWebView bridge = (MyWebView) shadowOf(web(screen)).getJavascriptInterface("androidWeb");
		// nativeMethod takes Base64-encoded JSON; act recipe_detail with i 4 should start the dish
		// screen for dish 4.
		bridge.nativeMethod(Base64.encodeToString("{\"act\":\"recipe_detail\",\"i\":\"4\"}".getBytes(StandardCharsets.UTF_8),
				Base64.DEFAULT));
		// Runs the tasks queued on the main looper before looking for the started activity.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("4", next(screen, CookDetailActivity.class).getStringExtra("dish_id"));
	}

	/** Logging in while a site page is open reloads it signed in; another site's page never gets the credentials. */
	@Test
	public void webPageSignsInAfterLogInOnlyOnTheSite() throws Exception {
		ActivityController<MyWebView> site = controller(MyWebView.class, new Intent().putExtra("url", TOPIC_PAGE));
		// Before login the address loads exactly as given.
		assertEquals(TOPIC_PAGE, shadowOf(web(site.get())).getLastLoadedUrl());
		Screens.logIn();
		// Pausing and resuming after login is what makes the page reload signed in.
		site.pause().resume();
		assertEquals("https://m.recipes.example/topic/9002?un=xiaomei%40recipes.example&pw=secret1", shadowOf(web(site.get())).getLastLoadedUrl());
		String other = "http://www.cookbook.example/event/1?from=app";
		// A host outside the app's site only gets the https upgrade, with its query kept and no
		// credentials added.
		assertEquals("https://www.cookbook.example/event/1?from=app", shadowOf(web(controller(MyWebView.class, new Intent().putExtra("url", other)).get())).getLastLoadedUrl());
	}

	/** A trial's page lets a logged-in user write a report about it; the back button leaves the page. */
	@Test
	public void trialPageWritesAReportOnceLoggedIn() throws Exception {
		// The trial extras, srcType trial with isfeel 1, are what make the report button in the
		// title bar visible.
		MyWebView2 screen = controller(MyWebView2.class, new Intent().putExtra("url", "http://www.recipes.example/trial/1.html")
				.putExtra("srcType", "trial").putExtra("isfeel", "1").putExtra("icon", "http://static.example/img/trial_1_icon.jpg")
				.putExtra("title", "铸铁炒锅免费试用").putExtra("date", "2024-01-10至2024-03-10").putExtra("id", "1")).get();
		assertEquals("http://www.recipes.example/trial/1.html", shadowOf(web(screen)).getLastLoadedUrl());
		View report = screen.findViewById(R.id.ibtn_right);
		assertEquals(View.VISIBLE, report.getVisibility());
		report.performClick();
		// Without login the first tap opens the login screen; next consumes that start so the
		// following check sees the report writer.
		next(screen, LoginActivityV2.class);
		Screens.logIn();
		report.performClick();
		// The report writer receives the trial's id, title and srcType from this activity's
		// extras.
		Intent write = next(screen, MasterReportActivity.class);
		assertEquals("1", write.getStringExtra("id"));
		assertEquals("铸铁炒锅免费试用", write.getStringExtra("title"));
		assertEquals("trial", write.getStringExtra("srcType"));
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
	}

	/** The tailoring page opens signed in, and its dialog's four choices are saved on the page, both over https. */
	@Test
	public void tailoringPageAndItsSavedChoicesGoOverHttps() throws Exception {
		Screens.logIn();
		final MyWebView2 screen = controller(MyWebView2.class, new Intent().putExtra("url", "http://m.recipes.example/bigdata/user.php")).get();
		assertEquals("https://m.recipes.example/bigdata/user.php?un=xiaomei%40recipes.example&pw=secret1", shadowOf(web(screen)).getLastLoadedUrl());
		// Waits until the tailoring choices have been fetched and stored under PersonTailorJson in
		// the config preferences, before the dialog is opened.
		waitFor(() -> !screen.getSharedPreferences("config", Context.MODE_PRIVATE).getString("PersonTailorJson", "").isEmpty());
		((MyWebView2) shadowOf(web(screen)).getJavascriptInterface("androidWeb")).show_srdz();
		final View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Each of the four steps waits for its choice to appear in the dialog, picks it and moves
		// on with the next button.
		for (String choice : new String[] { "北京", "番茄", "酸甜", "炒" }) {
			waitFor(() -> find(panel, choice) != null);
			find(panel, choice).performClick();
			panel.findViewById(R.id.btn_next).performClick();
		}
		// After the last step the page is loaded again with a uid query, which is how the choices
		// are saved.
		String saved = shadowOf(web(screen)).getLastLoadedUrl();
		assertTrue(saved, saved.startsWith("https://m.recipes.example/bigdata/user.php?uid=") && saved.contains("&pw=secret1"));
	}

	/** Tailoring choices that can't be fetched are asked for once and the user is told; the page doesn't ask again and again. */
	@Test
	public void tailoringThatCannotBeFetchedIsAskedForOnce() throws Exception {
		final AtomicInteger asked = new AtomicInteger();
		// Every request fails with NoConnectionError before reaching any server, and only
		// person_tailor requests are counted; NoCache keeps a cached answer from being served
		// instead.
		RequestManager.requestQueue = new RequestQueue(new NoCache(), request -> {
			asked.addAndGet(request.getUrl().contains("/v5/person_tailor.php") ? 1 : 0);
			throw new NoConnectionError();
		});
		// A new RequestQueue dispatches nothing until started.
		RequestManager.requestQueue.start();
		Screens.logIn();
		MyWebView screen = controller(MyWebView.class, new Intent().putExtra("url", TOPIC_PAGE)).get();
		((MyWebView) shadowOf(web(screen)).getJavascriptInterface("androidWeb")).show_srdz();
		waitFor(() -> "吃得太撑，稍后再试吧".equals(ShadowToast.getTextOfLatestToast()));
		// Waits 500 ms more so that a repeated request would have been counted before the check.
		long settle = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settle);
		assertEquals(1, asked.get());
	}

	/** Pulling the newest videos down asks for their first page again and shows each video once. */
	@Test
	public void pullingTheNewestVideosDownReloadsTheFirstPage() throws Exception {
		Robolectric.buildActivity(MainActivity2.class).setup();
		final VideoPagerActivity screen = controller(VideoPagerActivity.class,
				new Intent().putExtra("pre_title", "首页").putExtra("title", "视频菜谱")).get();
		waitFor(() -> row(root(screen), R.id.lv_videolist, "全麦吐司") != null);
		final XListView list = (XListView) within(root(screen), R.id.lv_videolist, "全麦吐司");
		// Records the adapter, its row count and the first-page request count before the refresh,
		// for comparison afterwards.
		final android.widget.ListAdapter before = list.getAdapter();
		final int rows = before.getCount();
		final int asked = received("/v5/video_recipe.php", "sort=1", "page=1");

		list.startRefresh();

		// Waits for exactly one more first-page request and for the list to get a new adapter.
		waitFor(() -> received("/v5/video_recipe.php", "sort=1", "page=1") == asked + 1 && list.getAdapter() != before);
		// An unchanged row count shows the refresh replaced the rows instead of appending the same
		// videos again.
		assertEquals(rows, list.getAdapter().getCount());
		assertTrue(row(root(screen), R.id.lv_videolist, "全麦吐司") != null);
	}
}
