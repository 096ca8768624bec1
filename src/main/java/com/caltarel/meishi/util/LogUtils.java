/*
 * Thin wrappers over android.util.Log that turn any message into text first.
 */
package com.caltarel.meishi.util;

import android.util.Log;

/** Logging under one tag for the app's helpers. */
public class LogUtils {

	private static final String TAG = "meishi";

	public static void debug(String message) {
		// String.valueOf logs a null message as the text null.
		Log.d(TAG, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void log(Class<?> source, String message) {
		// With a null source the shared tag is used; otherwise the class's simple name is the tag.
		Log.i(source == null ? TAG : source.getSimpleName(), String.valueOf(message));
	}

	public static void printException(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void logException(Throwable e) {
		printException(e);
	}
}
