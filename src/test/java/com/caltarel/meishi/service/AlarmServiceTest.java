/*
 * Checks that a flash-sale reminder's alarm is set for the earliest entry in AlarmCache, and that
 * firing it moves the alarm on to the next entry. Each step takes the service intent the app
 * started, runs AlarmService by hand with it, and reads the alarm back from the shadow
 * AlarmManager.
 */
package com.caltarel.meishi.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.caltarel.meishi.AlarmReceiver;
import com.caltarel.meishi.category.AlarmCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Flash-sale reminders: the earliest one is scheduled five minutes ahead; once fired, the next one follows. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

	@Test
	public void theEarliestReminderIsScheduledAndFiringItSchedulesTheNext() {
		Application app = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		// later is one hour ahead and sooner half an hour; adding later first shows that the
		// choice goes by time, not by the order of insertion.
		long later = now + 60 * 60 * 1000, sooner = now + 30 * 60 * 1000;
		AlarmCache.getInstance().addAlarm(app, "g-later", "晚场", later);
		AlarmCache.getInstance().addAlarm(app, "g-sooner", "早场", sooner);
		ShadowAlarmManager.ScheduledAlarm alarm = runAlarmService(app, null);
		// With sooner = now + 1,800,000 ms, the alarm is expected at now + 1,800,000 − 300,000 +
		// 800 = now + 1,500,800.
		assertEquals(sooner - 5 * 60 * 1000 + 800, alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("g-sooner", fired.getStringExtra("id"));

		new AlarmReceiver().onReceive(app, fired);
		// The receiver starts the service again, so its intent is passed in directly instead of
		// being searched for.
		alarm = runAlarmService(app, shadowOf(app).getNextStartedService());
		assertEquals("g-later", shadowOf(alarm.operation).getSavedIntent().getStringExtra("id"));
	}

	/** Runs the service the app started (or the one the cache's broadcast starts); answers the alarm it set. */
	private static ShadowAlarmManager.ScheduledAlarm runAlarmService(Application app, Intent started) {
		// Robolectric does not run started services itself, so the main looper is idled to deliver
		// pending posts. The loop then keeps the last service intent started, and that service is
		// created and started by hand.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = started;
		for (Intent next; started == null && (next = shadowOf(app).getNextStartedService()) != null;) {
			intent = next;
		}
		assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		return alarms.peekNextScheduledAlarm();
	}
}
