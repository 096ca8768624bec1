package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.caltarel.meishi.testing.StandInServer;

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
		StandInServer.start();
	}

	/** The launcher's splash hands over to the tab screen, which shows its four tabs. */
	@Test
	public void launcherReachesTheTabs() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.caltarel.meishi", MainActivity.class.getName());
		ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class, launch).setup();
		Intent next = awaitNextActivity(splash.get());
		assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());

		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals("caipu", tabs.getCurrentTabTag());
		tabs.setCurrentTabByTag("faxian");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("faxian"));
	}

	/** The splash goes on from a timer thread; this waits for the activity it starts. */
	static Intent awaitNextActivity(android.app.Activity activity) throws InterruptedException {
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
