/*
 * Launches MainActivity as the launcher would and follows the screens it starts. The splash moves
 * on from a timer thread, so awaitNextActivity alternates between idling the main looper and
 * sleeping until a start shows up. The first launch queues the intro and then MainActivity2.
 * Building MainActivity2 fetches the ad configuration, which the next launch reads from the config
 * preferences to show the start ad.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// Each test starts from the reset state, so the first launch shows the intro in both
		// tests.
		Screens.reset();
	}

	/** The launcher's splash hands over to the tab screen, whose four tabs each show their fragment. */
	@Test
	public void launcherReachesTheTabs() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.caltarel.meishi", MainActivity.class.getName());
		ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class, launch).setup();
		// the first launch shows the intro over the tabs
		assertEquals(IntroductActivity.class.getName(), awaitNextActivity(splash.get()).getComponent().getClassName());
		// The intro came first; the tab screen is the next start in the same queue.
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());

		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals("caipu", tabs.getCurrentTabTag());
		for (String tag : new String[] { "caipu", "faxian", "taolun", "wode" }) {
			tabs.setCurrentTabByTag(tag);
			// Idling lets the work posted by the tab switch run before the fragment is looked up
			// by its tag.
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(tag, main.getSupportFragmentManager().findFragmentByTag(tag));
		}
	}

	/**
	 * The first launch's tabs fetch the ad configuration; the second shows the start ad counting down, and a tap on it
	 * opens the ad's page over the tabs (and no intro again).
	 */
	@Test
	public void secondLaunchShowsTheStartAd() throws Exception {
		MainActivity first = launch();
		// Consumes the intro start, so the call below returns the MainActivity2 start.
		awaitNextActivity(first);
		Robolectric.buildActivity(MainActivity2.class, shadowOf(first).getNextStartedActivity()).setup();
		final SharedPreferences config = first.getSharedPreferences("config", 0);
		// The second launch needs the fetched configuration to be stored under
		// start_image_next_json before it runs.
		Screens.waitFor(() -> config.contains("start_image_next_json"));

		MainActivity second = launch();
		final TextView skip = (TextView) second.findViewById(R.id.btn_skip);
		// Reaching 跳过3 shows the skip countdown is running alongside the ad.
		Screens.waitFor(() -> skip.getText().toString().equals("跳过3"));
		assertNotNull(((android.widget.ImageView) second.findViewById(R.id.iv_welcom)).getDrawable());
		second.findViewById(R.id.iv_welcom).performClick();
		Intent next = shadowOf(second).getNextStartedActivity();
		// Exactly one start: the tap goes to the tab screen, and no intro comes on the second
		// launch.
		assertNull(shadowOf(second).getNextStartedActivity());
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
		// The ad's page is opened by the tab screen, so the intent from the tap must carry it into
		// MainActivity2.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.recipes.example/event/1", web.getStringExtra("url"));
	}

	private static MainActivity launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.caltarel.meishi", MainActivity.class.getName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** The splash goes on from a timer thread; this waits for the activity it starts. */
	static Intent awaitNextActivity(android.app.Activity activity) throws InterruptedException {
		// At most 100 rounds of 100 ms, about ten seconds, before the test fails.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the splash started nothing");
	}
}
