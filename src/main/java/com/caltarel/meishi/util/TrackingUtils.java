/*
 * sendTrackingUrl starts a new thread per call that opens the URL, waits for the status line, and
 * disconnects. The other public methods only pass their arguments to it, and the context is never
 * read.
 */
package com.caltarel.meishi.util;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an ad's impression or click tracking URL in the background and ignores the answer; the
 * several names the callers use stand for this one request.
 */
public class TrackingUtils {

	public static void sendTrackingUrl(Context context, final String url) {
		// A null or empty URL sends nothing.
		if (TextUtils.isEmpty(url)) return;
		// A new thread is started for every call; there is no pool or queue.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					// Asking for the response code sends the request and waits for the status; the
					// body is never read. Each timeout is 10 seconds.
					connection.getResponseCode();
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static void report(Context context, String url) {
		sendTrackingUrl(context, url);
	}

	public static void reportClick(Context context, String url) {
		sendTrackingUrl(context, url);
	}

	public static void reportTracking(Context context, String url) {
		sendTrackingUrl(context, url);
	}

	public static void sendClickTracking(Context context, String url) {
		sendTrackingUrl(context, url);
	}

	public static void track(Context context, String url) {
		sendTrackingUrl(context, url);
	}

	public static void trackUrl(Context context, String url) {
		sendTrackingUrl(context, url);
	}
}
