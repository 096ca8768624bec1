package com.caltarel.meishi.ui;

import static com.caltarel.meishi.testing.Screens.shows;
import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.caltarel.meishi.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** An article as the favourites list opens it (dish_id, pre_title), from the stand-in and from the local copy. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

	@Before
	public void setUp() {
		Screens.reset();
		// the device's free space, which the offline database needs before it is unpacked
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000);
	}

	@Test
	public void anArticleShowsItsTitleAndParagraphs() throws Exception {
		final View screen = open("501").getWindow().getDecorView();
		waitFor(() -> shows(screen, "熬粥前把米泡上半小时"));
		assertEquals(true, shows(screen, "冬天喝粥的三个小窍门"));
		assertEquals(true, shows(screen, "水一次加够"));
	}

	@Test
	public void offlineAReadArticleShowsFromTheLocalCopyAndAnUnreadOneCloses() throws Exception {
		final View first = open("501").getWindow().getDecorView();
		waitFor(() -> shows(first, "熬粥前把米泡上半小时"));

		Screens.setOnline(false);
		final ArticleDetailActivity again = open("501");
		waitFor(() -> shows(again.getWindow().getDecorView(), "熬粥前把米泡上半小时"));
		assertFalse(again.isFinishing());

		final ArticleDetailActivity unread = open("502");
		waitFor(unread::isFinishing);
		assertEquals("吃得太撑，稍后再试吧", ShadowToast.getTextOfLatestToast());
	}

	private static ArticleDetailActivity open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
		intent.putExtra("dish_id", id);
		intent.putExtra("pre_title", "我的收藏");
		return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
	}
}
