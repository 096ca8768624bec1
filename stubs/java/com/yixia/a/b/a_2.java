// Stand-in for the yixia recorder's device helper (DeviceUtils, short name a_2).
package com.yixia.a.b;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class a_2 {
	/** Whether the camera has a flash (LED). */
	public static boolean a(PackageManager pm) {
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	/** Screen width in pixels. */
	public static int d(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Whether the system is Android 4.1 (API 16) or later. */
	public static boolean f() {
		return Build.VERSION.SDK_INT >= 16;
	}
}
