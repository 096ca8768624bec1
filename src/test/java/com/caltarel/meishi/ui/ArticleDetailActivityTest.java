package com.caltarel.meishi.ui;

import static com.caltarel.meishi.testing.Screens.shows;
import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * An article as the favourites list opens it (dish_id, pre_title): from the stand-in, from the local copy when
 * offline, and its favour. Each test waits for every detail answer it asked for: Volley holds later requests to
 * the same address while one is unanswered, and an answer left on the main looper at a test's end is dropped. The
 * closed screen's answer can't be waited for, so the offline test runs last (names in order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ArticleDetailActivityTest {

	@Before
	public void setUp() {
		Screens.reset();
		// the device's free space, which the offline database needs before it is unpacked
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000);
	}

	@Test
	public void anArticleShowsItsTitleAndParagraphs() throws Exception {
		ArticleDetailActivity a = shown(open("501"), "熬粥前把米泡上半小时");
		assertTrue(shows(a.getWindow().getDecorView(), "冬天喝粥的三个小窍门"));
		assertTrue(shows(a.getWindow().getDecorView(), "水一次加够"));
	}

	@Test
	public void offlineAReadArticleShowsFromTheLocalCopyAndAnUnreadOneCloses() throws Exception {
		shown(open("501"), "熬粥前把米泡上半小时");

		Screens.setOnline(false);
		ArticleDetailActivity again = shown(open("501"), "熬粥前把米泡上半小时");
		assertFalse(again.isFinishing());

		// an article never read here
		final ArticleDetailActivity unread = open("599");
		waitFor(unread::isFinishing);
		assertEquals("吃得太撑，稍后再试吧", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGuestsFavourAsksALogInAndAUsersIsKeptAndSent() throws Exception {
		ArticleDetailActivity guest = shown(open("502"), "炒青菜出锅前放盐");
		guest.findViewById(R.id.ll_menu_collect).performClick();
		assertEquals(LoginActivityV2.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		Screens.logIn();
		ArticleDetailActivity user = shown(open("502"), "炒青菜出锅前放盐");
		user.findViewById(R.id.ll_menu_collect).performClick();
		assertEquals("已收藏", ((TextView) user.findViewById(R.id.tv_menu_collect)).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the menu picker closed without a menu chosen
		waitFor(() -> Screens.received("/v5/do_fav_recipe.php", "id=502", "act=1") == 1);
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void aFavourLeftInMyArticlesNamesThatMenusId() throws Exception {
		Screens.logIn();
		ArticleDetailActivity user = shown(open("501"), "熬粥前把米泡上半小时");
		ContentValues synced = new ContentValues(); // a favourites sync gave "我的文章" the server's id
		synced.put("recipe_id", "7");
		DatabaseHelper.getInstance(user).getWritableDatabase().update("recipe", synced, "recipe_name=?", new String[] { "我的文章" });
		user.findViewById(R.id.ll_menu_collect).performClick();
		ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the menu picker closed without a menu chosen
		waitFor(() -> Screens.received("/v5/do_fav_recipe.php", "id=501", "act=1") == 1);
		assertEquals(1, Screens.received("/v5/do_fav_recipe.php", "id=501", "cids=7:"));
	}

	private static ArticleDetailActivity open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
		intent.putExtra("dish_id", id);
		intent.putExtra("pre_title", "我的收藏");
		return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
	}

	/** The screen once it shows the text and the stand-in's answer to its detail request has come. */
	private static ArticleDetailActivity shown(final ArticleDetailActivity a, final String text) throws Exception {
		waitFor(() -> shows(a.getWindow().getDecorView(), text) && a.newDetailResult != null);
		return a;
	}
}
