/*
 * The first construction in the process fills the static uuid under a class lock, from preferences
 * if an id was stored there before, else from the Android id or at random, and then stores it.
 * Later constructions skip that work, and every instance's getDeviceUuid returns the same static
 * value.
 */
package com.caltarel.meishi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * The device id used when the phone gives none: made once from the Android id (or at random when
 * there is none) and kept in preferences, so the same id is sent on every later start.
 */
public class DeviceIdProvider {
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";
	private static UUID uuid;

	public DeviceIdProvider(Context context) {
		// The outer check skips the lock once uuid is set. The inner check stops a second thread
		// that also passed the outer check from making a second id.
		if (uuid == null) {
			synchronized (DeviceIdProvider.class) {
				if (uuid == null) {
					SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
					String id = prefs.getString(PREFS_DEVICE_ID, null);
					if (id != null) {
						// A stored id always wins, so the id stays the same even if the Android id
						// later differs.
						uuid = UUID.fromString(id);
					} else {
						String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
						try {
							// nameUUIDFromBytes gives the same UUID for the same Android id, so
							// the same Android id always maps to the same device id; with no
							// Android id a random UUID is used.
							uuid = !TextUtils.isEmpty(androidId) ? UUID.nameUUIDFromBytes(androidId.getBytes("utf8")) : UUID.randomUUID();
						} catch (UnsupportedEncodingException e) {
							uuid = UUID.randomUUID();
						}
						// commit writes the id to disk before the constructor returns.
						prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
					}
				}
			}
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
