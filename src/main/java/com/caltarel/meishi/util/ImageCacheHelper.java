/*
 * Hands out Universal Image Loader display options in several styles and picks the disk folder for
 * the image cache. Each getter builds its options on the first call, keeps them in a static field
 * and returns that same object afterwards. Every style caches in memory and on disk, decodes as
 * RGB_565, scales EXACTLY and clears the view before loading; the styles differ in placeholders
 * and corner radius. getCacheDir chooses between external and internal cache storage, and the has*
 * helpers compare the running SDK level with a release.
 */
package com.caltarel.meishi.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.caltarel.meishi.UILApplication;

import java.io.File;

public class ImageCacheHelper {

	/**
	 * Filled once and never rebuilt, so the defaultResId given on the first call to each getter
	 * stays the placeholder for the life of the process; a different id passed later is ignored.
	 */
	static DisplayImageOptions displayOptions;
	static DisplayImageOptions roundedOptions;
	static DisplayImageOptions smallOptions;
	static DisplayImageOptions avatarOptions;
	static DisplayImageOptions thumbOptions;
	static DisplayImageOptions cornerOptions;
	static DisplayImageOptions largeOptions;
	static DisplayImageOptions plainOptions;
	/**
	 * Set when the class is first loaded, so UILApplication.getInstance() must already return the
	 * application by then; the value is the chosen cache base plus meishi.
	 */
	public static File cacheDir = getCacheDir(UILApplication.getInstance(), "meishi");

	public static DisplayImageOptions getDisplayOptions(int defaultResId) {
		if (displayOptions == null) {
			// RGB_565 stores two bytes per pixel instead of four and has no alpha channel.
			displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultResId)
					.showImageOnFail(defaultResId)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageForEmptyUri(defaultResId)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.resetViewBeforeLoading().imageScaleType(ImageScaleType.EXACTLY).build();
		}
		return displayOptions;
	}
	
	public static DisplayImageOptions getRoundedOptions(int defaultResId) {
		if (roundedOptions == null) {
			// Corners are rounded with radius 10; the loading and fail placeholders are each set
			// twice to the same id.
			roundedOptions = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(10))
					.showImageOnLoading(defaultResId)
					.showImageOnFail(defaultResId)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(defaultResId)
					.showImageOnFail(defaultResId)
					.showImageForEmptyUri(defaultResId)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.resetViewBeforeLoading().imageScaleType(ImageScaleType.EXACTLY).build();
		}
		return roundedOptions;
	}

	public static DisplayImageOptions getSmallOptions(int defaultResId) {
		if (smallOptions == null) {
			// Radius 1 and no loading placeholder, so the view is cleared but shows no stub while
			// an image loads.
			smallOptions = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(1))
					.showImageOnFail(defaultResId)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageForEmptyUri(defaultResId)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.resetViewBeforeLoading().imageScaleType(ImageScaleType.EXACTLY).build();
		}
		return smallOptions;
	}

	public static DisplayImageOptions getAvatarOptions(int defaultResId) {
		if (avatarOptions == null) {
			// No rounding; the empty-URI placeholder is set twice to the same id.
			avatarOptions = new DisplayImageOptions.Builder()
					.showImageOnFail(defaultResId)
					.showImageForEmptyUri(defaultResId)
					.showImageOnLoading(defaultResId)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageForEmptyUri(defaultResId)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.resetViewBeforeLoading().imageScaleType(ImageScaleType.EXACTLY).build();
		}
		return avatarOptions;
	}

	public static DisplayImageOptions getThumbOptions(int defaultResId) {
		if (thumbOptions == null) {
			// Radius 3; showStubImage sets the image shown while loading.
			thumbOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(3))
					.showStubImage(defaultResId)
					.showImageOnFail(defaultResId)
					.showImageForEmptyUri(defaultResId)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.resetViewBeforeLoading().imageScaleType(ImageScaleType.EXACTLY).build();
		}
		return thumbOptions;
	}
	
	public static DisplayImageOptions getCornerOptions(Context context, int defaultResId) {
		if (cornerOptions == null) {
			// The 5 dp radius is converted with the context passed on the first call and then
			// kept, as the placeholder is.
			cornerOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(DensityUtils.dpToPx(context,5.0F)))
					.showStubImage(defaultResId)
					.showImageOnFail(defaultResId)
					.showImageForEmptyUri(defaultResId)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.resetViewBeforeLoading().imageScaleType(ImageScaleType.EXACTLY).build();
		}
		return cornerOptions;
	}
	public static DisplayImageOptions getLargeOptions(int defaultResId) {
		if (largeOptions == null) {
			// Radius 100, the largest of these styles.
			largeOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(100))
					.showStubImage(defaultResId)
					.showImageOnFail(defaultResId)
					.showImageForEmptyUri(defaultResId)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.resetViewBeforeLoading().imageScaleType(ImageScaleType.EXACTLY).build();
		}
		return largeOptions;
	}

	public static DisplayImageOptions getPlainOptions(int defaultResId) {
		if (plainOptions == null) {
			// No displayer is set, so images show with square corners.
			plainOptions = new DisplayImageOptions.Builder().showStubImage(defaultResId)
					.showImageOnFail(defaultResId)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageForEmptyUri(defaultResId)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.resetViewBeforeLoading().imageScaleType(ImageScaleType.EXACTLY).build();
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
		// Example: with external storage mounted, the result is the external cache path,
		// File.separator and uniqueName, ending in cache/meishi; with removable storage that is
		// not mounted it is the internal cache directory plus meishi. The directory is not created
		// here.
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
		// Below API 9 removability cannot be queried, so storage is treated as removable.
		if (hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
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
		// When getExternalCacheDir is unavailable or yields null, the same app-specific path is
		// built by hand under the external storage root as /Android/data/<package>/cache/.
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
