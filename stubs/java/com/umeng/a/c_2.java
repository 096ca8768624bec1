// Stand-in for the umeng analytics SDK's agent (short name c_2): records nothing, sends nothing.
package com.umeng.a;

import android.content.Context;

/**
 * Every body is empty, so nothing is recorded or uploaded, unlike the real agent, which records
 * and sends these reports.
 */
public class c_2 {
	/** Session paused. */
	public static void a(Context context) {
	}

	/** Session resumed. */
	public static void b(Context context) {
	}

	/** Flush pending records. */
	public static void c(Context context) {
	}

	/** Event by key. */
	public static void a(String eventKey) {
	}

	/** Page view by name. */
	public static void b(String pageName) {
	}

	/** Event with label. */
	public static void a(Context context, String eventId, String label) {
	}

	/** Page end. */
	public static void b(Context context, String pageName) {
	}

	/** Session end for a page. */
	public static void c(Context context, String pageName) {
	}

	/** Error reporting on/off. */
	public static void e(boolean enabled) {
	}

	/** Page tracking on/off. */
	public static void f(boolean enabled) {
	}
}
