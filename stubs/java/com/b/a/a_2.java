// Stand-in for the ad click-tracking helper (short name com.b.a.a_2): a = fetch the tracking URL, as com.preload.core.UrlPreloader does.
package com.b.a;

import android.content.Context;

import com.preload.core.UrlPreloader;

import java.io.IOException;

public class a_2 extends UrlPreloader {
	public static void a(Context context, String url) throws IOException {
		preload(context, url);
	}
}
