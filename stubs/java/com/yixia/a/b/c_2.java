// Stand-in for the yixia recorder's log helper (short name c_2): writes to android.util.Log.
package com.yixia.a.b;

import android.util.Log;

public class c_2 {
	public static void c(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
