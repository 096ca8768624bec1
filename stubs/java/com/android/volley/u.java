// Stands in for Volley's VolleyLog under its shortened name.
package com.android.volley;

public class u {
	/** VolleyLog.d(format, args) */
	public static void b(String format, Object... args) {
		VolleyLog.d(format, args);
	}
}
