/*
 * Sets up publish tests. logInBehindTheTabs resets Screens, logs in, clears PublishManager's
 * static draftPrefs and builds MainActivity2, so the publish queue has the tab screen behind it.
 * awaitBroadcast polls the application's sent broadcasts until the queue's report shows.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;

import com.caltarel.meishi.publish.PublishManager;
import com.caltarel.meishi.testing.Screens;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Publish tests' setup: the seeded user logged in behind the tab screen (the publish queue reports through it). */
final class PublishTestSupport {

	private PublishTestSupport() {
	}

	static void logInBehindTheTabs() throws Exception {
		Screens.reset();
		Screens.logIn();
		// the queue is one per process and keeps the drafts of the application it first met: each test has its own
		Field drafts = PublishManager.class.getDeclaredField("draftPrefs");
		drafts.setAccessible(true);
		// draftPrefs is static, so it is set with a null target; clearing it before the tab screen
		// is built stops the queue from holding an earlier test's drafts.
		drafts.set(null, null);
		Robolectric.buildActivity(MainActivity2.class).setup();
	}

	/** Waits until the application has sent a broadcast of this action carrying this extra (the queue's report). */
	static void awaitBroadcast(final String action, final String extra) throws Exception {
		Screens.waitFor(() -> {
			for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				// A null extra matches any broadcast with the action; otherwise only the extra's
				// presence is checked, not its value.
				if (action.equals(i.getAction()) && (extra == null || i.hasExtra(extra))) {
					return true;
				}
			}
			return false;
		});
	}
}
