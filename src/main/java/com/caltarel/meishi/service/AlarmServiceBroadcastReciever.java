package com.caltarel.meishi.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltarel.meishi.R;
import com.caltarel.meishi.category.AlarmCache;
import com.caltarel.meishi.mode.AlarmInfo;

import java.util.List;

/**
 * Flash-sale reminders. AlarmCache sends a plain broadcast here whenever its saved alarms change:
 * the receiver then sets the system alarm for the earliest reminder still to come. When that
 * system alarm goes off the intent carries the reminder ("gid", "notify_time", "notify_title"):
 * a notification is posted, the reminder is dismissed and the next one is scheduled.
 */
public class AlarmServiceBroadcastReciever extends BroadcastReceiver {

	static final String EXTRA_GID = "gid";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.hasExtra(EXTRA_GID)) {
			String gid = intent.getStringExtra(EXTRA_GID);
			long notifyTime = intent.getLongExtra("notify_time", 0);
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(intent.getStringExtra("notify_title"))
					.setAutoCancel(true).build();
			nm.notify(gid.hashCode(), notification);
			AlarmCache.getInstance().dismissAlarm(context, gid, notifyTime);
		}
		scheduleNext(context);
	}

	private void scheduleNext(Context context) {
		List<AlarmInfo> alarms = AlarmCache.readAlarms(context);
		long now = System.currentTimeMillis();
		AlarmInfo next = null;
		if (alarms != null) {
			for (AlarmInfo alarm : alarms) {
				if (alarm.real_notify_time > now && (next == null || alarm.real_notify_time < next.real_notify_time)) {
					next = alarm;
				}
			}
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent fire = new Intent(context, AlarmServiceBroadcastReciever.class);
		if (next == null) {
			am.cancel(PendingIntent.getBroadcast(context, 0, fire,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return;
		}
		fire.putExtra(EXTRA_GID, next.gid);
		fire.putExtra("notify_time", next.notify_time);
		fire.putExtra("notify_title", next.notify_title);
		am.set(AlarmManager.RTC_WAKEUP, next.real_notify_time, PendingIntent.getBroadcast(context, 0, fire,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}
}
