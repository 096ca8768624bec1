// Stand-in for the UMS statistics agent (short name com.g.a.b_2) StatisticsHelper reports to: records nothing, sends nothing.
package com.g.a;

import android.content.Context;

/**
 * Every body is empty, so nothing is recorded or uploaded, unlike the real agent, which records
 * and sends these reports.
 */
public class b_2 {
	/** Report address. */
	public static void a(String url) {
	}

	/** Report policy. */
	public static void a(Context context, int policy) {
	}

	/** Client data upload. */
	public static void d(Context context) {
	}

	/** Error reporting on. */
	public static void e(Context context) {
	}

	/** Page resumed (null name: whole activity). */
	public static void e(Context context, String pageName) {
	}

	/** Activity paused. */
	public static void b(Context context) {
	}

	/** Page session end. */
	public static void d(Context context, String pageName) {
	}

	/** Event with label and count. */
	public static void a(Context context, String eventId, String label, int count) {
	}

	/** Page paused. */
	public static void b(Context context, String pageName) {
	}
}
