// Stand-in for the umeng social SDK's OauthHelper (short name k): stored platform sign-ins.
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * No platform sign-in can complete here (sign-in always ends cancelled), so no platform ever holds
 * a stored sign-in: checks answer false, look-ups null, removal has nothing to remove.
 */
public class k {
	/** Whether the platform is signed in. */
	public static boolean a(Context context, SHARE_MEDIA platform) {
		return e(context, platform) != null;
	}

	/** Whether the platform is signed in with a token that has not expired. */
	public static boolean b(Context context, SHARE_MEDIA platform) {
		return f(context, platform) != null;
	}

	/** The signed-in user's id on the platform. */
	public static String e(Context context, SHARE_MEDIA platform) {
		return null;
	}

	/** The platform's access token (and secret). */
	public static String[] f(Context context, SHARE_MEDIA platform) {
		return null;
	}

	/** Forgets the platform's sign-in. */
	public static void g(Context context, SHARE_MEDIA platform) {
	}
}
