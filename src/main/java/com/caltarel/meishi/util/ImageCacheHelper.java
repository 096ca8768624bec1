package com.caltarel.meishi.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.d.a.b.c_2;
import com.caltarel.meishi.UILApplication;

import java.io.File;

/**
 * Each getter builds its options on the first call and caches them in a static field. Only the
 * first call's defaultResId is used, so a later call with a different id gets the first caller's
 * options.
 */
public class ImageCacheHelper {

	static c_2 displayOptions;
	static c_2 roundedOptions;
	static c_2 smallOptions;
	static c_2 avatarOptions;
	static c_2 thumbOptions;
	static c_2 cornerOptions;
	static c_2 largeOptions;
	static c_2 plainOptions;
	/**
	 * Resolved once at class initialisation, so UILApplication.getInstance() must already be
	 * available when this class is first touched.
	 */
	public static File cacheDir = getCacheDir(UILApplication.getInstance(), "meishi");

	public static c_2 getDisplayOptions(int defaultResId) {
		if (displayOptions == null) {
			displayOptions = new c_2.a_2().b(defaultResId)
					.d(defaultResId)
					.a(Bitmap.Config.RGB_565)
					.c(defaultResId)
					.b(true)
					.d(true)
					.a().a(com.d.a.b.a.d.EXACTLY).d();
		}
		return displayOptions;
	}
	
	public static c_2 getRoundedOptions(int defaultResId) {
		if (roundedOptions == null) {
			roundedOptions = new c_2.a_2()
			.a(new com.d.a.b.c.c_2(10))
					.b(defaultResId)
					.d(defaultResId)
					.a(Bitmap.Config.RGB_565)
					.b(defaultResId)
					.d(defaultResId)
					.c(defaultResId)
					.b(true)
					.d(true)
					.a().a(com.d.a.b.a.d.EXACTLY).d();
		}
		return roundedOptions;
	}

	public static c_2 getSmallOptions(int defaultResId) {
		if (smallOptions == null) {
			smallOptions = new c_2.a_2()
			.a(new com.d.a.b.c.c_2(1))
					.d(defaultResId)
					.a(Bitmap.Config.RGB_565)
					.c(defaultResId)
					.b(true)
					.d(true)
					.a().a(com.d.a.b.a.d.EXACTLY).d();
		}
		return smallOptions;
	}

	public static c_2 getAvatarOptions(int defaultResId) {
		if (avatarOptions == null) {
			avatarOptions = new c_2.a_2()
					.d(defaultResId)
					.c(defaultResId)
					.b(defaultResId)
					.a(Bitmap.Config.RGB_565)
					.c(defaultResId)
					.b(true)
					.d(true)
					.a().a(com.d.a.b.a.d.EXACTLY).d();
		}
		return avatarOptions;
	}

	public static c_2 getThumbOptions(int defaultResId) {
		if (thumbOptions == null) {
			thumbOptions = new c_2.a_2()
			.a(Bitmap.Config.RGB_565)
			.a(new com.d.a.b.c.c_2(3))
					.a(defaultResId)
					.d(defaultResId)
					.c(defaultResId)
					.b(true)
					.d(true)
					.a().a(com.d.a.b.a.d.EXACTLY).d();
		}
		return thumbOptions;
	}
	
	public static c_2 getCornerOptions(Context context, int defaultResId) {
		if (cornerOptions == null) {
			cornerOptions = new c_2.a_2()
			.a(Bitmap.Config.RGB_565)
			.a(new com.d.a.b.c.c_2(DensityUtils.dpToPx(context,5.0F)))
					.a(defaultResId)
					.d(defaultResId)
					.c(defaultResId)
					.b(true)
					.d(true)
					.a().a(com.d.a.b.a.d.EXACTLY).d();
		}
		return cornerOptions;
	}
	public static c_2 getLargeOptions(int defaultResId) {
		if (largeOptions == null) {
			largeOptions = new c_2.a_2()
			.a(Bitmap.Config.RGB_565)
			.a(new com.d.a.b.c.c_2(100))
					.a(defaultResId)
					.d(defaultResId)
					.c(defaultResId)
					.b(true)
					.d(true)
					.a().a(com.d.a.b.a.d.EXACTLY).d();
		}
		return largeOptions;
	}

	public static c_2 getPlainOptions(int defaultResId) {
		if (plainOptions == null) {
			plainOptions = new c_2.a_2().a(defaultResId)
					.d(defaultResId)
					.a(Bitmap.Config.RGB_565)
					.c(defaultResId)
					.b(true)
					.d(true)
					.a().a(com.d.a.b.a.d.EXACTLY).d();
		}
		return plainOptions;
	}

	/**
	 * 获取指定名称的缓存目录
	 * 
	 * @param context
	 * @param uniqueName
	 * @return
	 */
	public static File getCacheDir(Context context, String uniqueName) {
		// Check if media is mounted or storage is built-in, if so, try and use
		// external cache dir
		// otherwise use internal cache dir
		final String cachePath = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())
				|| !isStorageRemovable() ? getDiskCacheDir(context).getPath()
				: context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Check if external storage is built-in or removable.
	 * 
	 * @return True if external storage is removable (like an SD card), false
	 *         otherwise.
	 */
	@TargetApi(9)
	public static boolean isStorageRemovable() {
		if (hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
		// Before Gingerbread the API is missing, so storage is treated as removable.
		return true;
	}

	/**
	 * Get the external app cache directory.
	 * 
	 * @param context
	 *            The context to use
	 * @return The external cache dir
	 */
	@TargetApi(8)
	public static File getDiskCacheDir(Context context) {
		File extarCacheDir;
		if (hasFroyo()) {
			extarCacheDir = context.getExternalCacheDir();
			// the result of getExternalCacheDir may be null
			if (extarCacheDir != null) {
				return extarCacheDir;
			}
		}
		// Otherwise construct the external cache dir ourselves
		final String cacheDir = "/Android/data/" + context.getPackageName()
				+ "/cache/";
		File cacheExtarDir = new File(Environment.getExternalStorageDirectory()
				.getPath() + cacheDir);
		return cacheExtarDir;
	}

	/**
	 * Intentionally empty.
	 */
	@TargetApi(11)
	public static void prepareHoneycomb() {
	}

	/**
	 * is Froyo or not which means version 2.2 or higher
	 */
	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * is Gingerbread or not which means version 2.3 or higher
	 */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * is Honeycomb or not which means version 3.0 or higher
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * is Honeycomb MR1 or not which means version 3.1 or higher
	 */
	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/**
	 * is Jelly Bean or not which means version 4.1 or higher
	 */
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

}
