/*
 * Forwards activity lifecycle, page and event calls to static methods of c_2, of com.g.a.b_2, or
 * of both. Each target has its own static flag: umengEnabled gates the c_2 calls and umsEnabled
 * gates the com.g.a.b_2 calls. Both flags start true, and nothing in this class assigns them
 * again. Most methods wrap their calls in a try block that prints and swallows any exception, so a
 * failure never reaches the caller. disableStats and flushStats have no such guard.
 */
package com.caltarel.meishi.analytics;

import android.app.Activity;
import android.content.Context;

import com.umeng.a.c_2;

public class StatisticsHelper {
	static final String UMS_STAT_KEY = "enable_ums_stat";
	static final String UMENG_STAT_KEY = "enable_umeng_stat";
	/**
	 * Every method reads these flags. With one flag false, its target is skipped while the other
	 * target still receives its calls.
	 */
	private static boolean umengEnabled = true;
	private static boolean umsEnabled = true;

	/**
	 * Runs four com.g.a.b_2 calls in this order inside a single try, so an exception from any of
	 * them skips the calls after it.
	 */
	public static void startActivityStats(Activity activity) {
		if (umsEnabled) {
			try {
				com.g.a.b_2.a("http://stats.example/statistics/web/index.php?");
				com.g.a.b_2.a(activity, 0);
				com.g.a.b_2.d(activity);
				com.g.a.b_2.e(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void disableStats(Context context) {
		if (umengEnabled) {
			c_2.f(false);
			c_2.e(false);
		}
	}

	/**
	 * A single try covers both calls, so if the c_2 call throws, the com.g.a.b_2 call is skipped
	 * for this invocation. pauseStats, endSession, logEvent and onPageEnd behave the same way.
	 */
	public static void resumeStats(Context context) {
		try {
			if (umengEnabled)
				c_2.b(context);
			if (umsEnabled)
				com.g.a.b_2.e(context, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onPageStart(Context context, String pageName) {
		try {
			if (umsEnabled)
				com.g.a.b_2.e(context, pageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void pauseStats(Context context) {
		try {
			if (umengEnabled)
				c_2.a(context);
			if (umsEnabled)
				com.g.a.b_2.b(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void recordEvent(String key) {
		if (umengEnabled)
			try {
				c_2.a(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void recordPageView(String pageName) {
		if (umengEnabled)
			try {
				c_2.b(pageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void endSession(Context context, String pageName) {
		try {
			if (umengEnabled)
				c_2.c(context, pageName);
			if (umsEnabled)
				com.g.a.b_2.d(context, pageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the same event id and label to both targets. logUmengEvent reaches only the c_2 side
	 * and logTongjiEvent only the com.g.a.b_2 side.
	 */
	public static void logEvent(Context context, String eventId, String label) {
		try {
			if (umengEnabled)
				c_2.a(context, eventId, label);
			if (umsEnabled)
				com.g.a.b_2.a(context, eventId, label, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void logUmengEvent(Context context, String eventId, String label) {
		try {
			if (umengEnabled)
				c_2.a(context, eventId, label);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void logTongjiEvent(Context context, String eventId, String label) {
		try {
			if (umsEnabled)
				com.g.a.b_2.a(context, eventId, label, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If umengEnabled is true and its call throws, the com.g.a.b_2 page end is not sent.
	 */
	public static void onPageEnd(Context context, String pageName) {
		try {
			if (umengEnabled)
				c_2.b(context, pageName);
			if (umsEnabled)
				com.g.a.b_2.b(context, pageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void flushStats(Context context) {
		if (umengEnabled)
			c_2.c(context);
	}
}
