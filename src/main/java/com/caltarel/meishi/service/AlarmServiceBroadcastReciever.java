/*
 * Turns every broadcast it receives into a start of AlarmService, without reading the intent's
 * action or extras.
 */
package com.caltarel.meishi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Flash-sale reminders. AlarmCache sends a plain broadcast here whenever its saved alarms change:
 * AlarmService then sets the system alarm (to AlarmReceiver) for the earliest reminder stored.
 */
public class AlarmServiceBroadcastReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The explicit intent carries no extras, so AlarmService must find the earliest reminder
		// on its own.
		context.startService(new Intent(context, AlarmService.class));
	}
}
