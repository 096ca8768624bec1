// Stand-in for the umeng social SDK's log helper (short name i): writes to android.util.Log.
package com.umeng.socialize.utils;

import android.util.Log;

public class i {
	public static void a(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void b(String tag, String msg) {
		Log.i(tag, msg);
	}
}
