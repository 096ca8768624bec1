// Stand-in for the URL preloading library the ad code calls: fetches a URL (ad tracking / preload) and reads the answer through.
package com.preload.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlPreloader {
	/** Throws when the URL cannot be fetched, so callers can fall back to a request of their own. */
	public static void preload(Context context, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[4096];
			while (in.read(buf) != -1) {
				// the body is only read through, as a preload
			}
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}
