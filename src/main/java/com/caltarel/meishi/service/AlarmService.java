/*
 * Keeps one system alarm pointed at the earliest stored reminder. Each start rereads the reminders
 * from AlarmCache, picks the one with the smallest real_notify_time and arms an RTC_WAKEUP
 * broadcast to AlarmReceiver, or cancels that broadcast when none remain. A "clearAlarmById" start
 * first deletes the given reminder and reschedules, then broadcasts the removed goods_id and
 * notify_time so listeners can update.
 */
package com.caltarel.meishi.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.caltarel.meishi.AlarmReceiver;
import com.caltarel.meishi.category.AlarmCache;
import com.caltarel.meishi.mode.AlarmInfo;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getStringExtra("action");
		// Any start without the clear action only re-arms the alarm, so a plain start refreshes
		// the schedule after the cache changes.
		if (action != null && action.equals("clearAlarmById")) {
			String id = intent.getStringExtra("goods_id");
			long time = intent.getLongExtra("notify_time",0l);
			// Deletion has to come before scheduleAlarm, otherwise findNextAlarm could pick the
			// reminder being cleared and arm it again.
			AlarmCache.deleteAlarm(getApplicationContext(), id, time);
			scheduleAlarm();
			 
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.caltarel.meishi.action.flashsale.alarm.onreceiver");
			broadcastIntent.putExtra("goods_id", id);
			broadcastIntent.putExtra("notify_time", time);
			getApplicationContext().sendBroadcast(broadcastIntent);

		} else {
			scheduleAlarm();
		}
		
		// With START_NOT_STICKY the system does not restart the service after killing it; the
		// armed alarm lives in AlarmManager, not in the service.
		return START_NOT_STICKY;
	}

	/**
	 * Schedules an alarm for the earliest stored reminder, or cancels the
	 * pending alarm when no reminder is stored
	 * */
	private void scheduleAlarm() {

		AlarmInfo futureAlarmInfo = findNextAlarm();
		if (futureAlarmInfo != null) {
			// Create an Intent to broadcast to the AlarmReceiver
			Intent alarmIntent = new Intent(getApplicationContext(),
					AlarmReceiver.class);
			// These extras reach AlarmReceiver when the alarm fires; only real_notify_time decides
			// when that is.
			alarmIntent.putExtra("id", futureAlarmInfo.gid);
			alarmIntent.putExtra("notify_title", futureAlarmInfo.notify_title);
			alarmIntent.putExtra("notity_time", futureAlarmInfo.notify_time);

			// Create an PendingIntent that holds the AlarmReceiver's
			// Intent
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					getApplicationContext(), 0, alarmIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getApplicationContext()
					.getSystemService(Context.ALARM_SERVICE);
			// Both branches use request code 0 and the AlarmReceiver component, so every call
			// addresses the same PendingIntent and at most one alarm is armed; FLAG_CANCEL_CURRENT
			// replaces the previous one together with its extras.
			alarmManager.set(AlarmManager.RTC_WAKEUP, futureAlarmInfo.real_notify_time, pendingIntent);
		} else {
			// This intent has no extras, but PendingIntent matching ignores extras, so it still
			// matches and cancels the alarm armed above.
			Intent alarmIntent = new Intent(getApplicationContext(),
					AlarmReceiver.class);

			// Create an PendingIntent that holds the AlarmReceiver's
			// Intent
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					getApplicationContext(), 0, alarmIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getApplicationContext()
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		}
	}

	private AlarmInfo findNextAlarm() {
		// The TreeSet is ordered by real_notify_time, so its first element is the earliest
		// reminder; equal times count as duplicates and only the first one read is kept, e.g.
		// times 500, 300, 300 leave {300, 500}.
		Set<AlarmInfo> set = new TreeSet<AlarmInfo>(new Comparator<Object>() {

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareAlarmTimes((AlarmInfo) lhs, (AlarmInfo) rhs);
			}

			public int compareAlarmTimes(AlarmInfo lhs, AlarmInfo rhs) {
				int result = 0;
				// Only the sign of the difference is returned as 1, -1 or 0, instead of casting
				// the long to int.
				long duration = lhs.real_notify_time - rhs.real_notify_time;
				if (duration > 0) {
					result = 1;
				} else if (duration < 0) {
					result = -1;
				} else {
					result = 0;
				}
				return result;
			}

		});
		List<AlarmInfo> list = AlarmCache.readAlarms(getApplicationContext());
		// A null list from the cache is handled like an empty one, giving null and the cancel
		// path.
		if (list != null) {
			for (AlarmInfo alarmInfo : list) {
				set.add(alarmInfo);
			}
		}
		if (set.iterator().hasNext()) {
			return set.iterator().next();
		} else {
			return null;
		}
	}
}
