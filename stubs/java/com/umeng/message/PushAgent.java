// Stand-in for the umeng push SDK's agent: enable(callback) registers this device at once, with no push service,
// and hands the callback, on the main thread, the device token made here once per install (a random UUID kept
// in the stand-in's own preferences file).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
	private final SharedPreferences prefs;

	private PushAgent(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
	}

	public static PushAgent getInstance(Context context) {
		// A new agent is made on every call, unlike the SDK's single shared instance; every agent
		// reads the same preferences file, so they all hand out the same token.
		return new PushAgent(context);
	}

	public void enable(final IUmengRegisterCallback callback) {
		if (!prefs.contains("device_token")) {
			prefs.edit().putString("device_token", UUID.randomUUID().toString().replace("-", "")).commit();
		}
		final String token = prefs.getString("device_token", null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onRegistered(token);
			}
		});
	}
}
