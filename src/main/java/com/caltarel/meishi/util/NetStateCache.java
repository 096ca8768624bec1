/*
 * Both queries call refreshNetState, so each returns a fresh reading of both flags; the fields
 * only keep it until the next query.
 */
package com.caltarel.meishi.util;

import android.content.Context;

/**
 * The connectivity state last read through NetworkHelper; each query reads it anew.
 */
public class NetStateCache {

	private static boolean connected;
	private static boolean wifi;

	/**
	 * Both flags are read on every refresh, even when only one is asked for.
	 */
	public static void refreshNetState(Context context) {
		connected = NetworkHelper.isNetworkAvailable(context);
		wifi = NetworkHelper.isWifiConnected(context);
	}

	public static boolean isNetworkConnected(Context context) {
		refreshNetState(context);
		return connected;
	}

	public static boolean isWifi(Context context) {
		refreshNetState(context);
		return wifi;
	}
}
