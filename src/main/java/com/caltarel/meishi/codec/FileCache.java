/*
 * Reads and writes files in two places. One is the app's internal cache directory, which holds
 * serialized lists and is also used for bitmaps when external storage isn't mounted. The other is
 * directories under AppConstants.externalAppDir, which hold image streams and text files. Bitmap
 * loading decodes the bounds first, then calculateSampleSizeForBounds picks a power-of-two or
 * multiple-of-eight sample size for the real decode. Several readers copy a whole file into memory
 * and return a ByteArrayInputStream, so the file is closed before the caller gets the stream.
 * clearCache deletes the plain files in the internal cache, including those written by saveList,
 * and loadBitmap calls it when the system reports low memory.
 */
package com.caltarel.meishi.codec;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caltarel.meishi.AppConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class FileCache {

	/**
	 * These relative directories are appended directly to AppConstants.externalAppDir below, so
	 * that constant needs a trailing separator for the paths to nest under it.
	 */
	public final static String headDir = "Temp/head";
	public final static String bgDir = "Temp/bg";
	public final static String imgsDir = "Temp/imgs";
	private final static String activityTag = "Activity";
	public final static String imgsPath = AppConstants.externalAppDir + imgsDir;
	public final static String headPath = AppConstants.externalAppDir + headDir;
	public final static String bgPath = AppConstants.externalAppDir + bgDir;

	/**
	 * Writes the list with Java serialization to getCacheDir()/fileName, replacing any earlier
	 * file. Every element must be Serializable, or writeObject throws NotSerializableException.
	 * Closing oos before fos flushes the object stream's buffer into the file.
	 */
	public static void saveList(Context context, List<?> list, String fileName) throws IOException {
		FileOutputStream fos = new FileOutputStream(context.getCacheDir().getPath() + "/" + fileName);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(list);
		try {
			if (oos != null) {
				oos.close();
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Reads back what saveList wrote under the same fileName. A missing file throws
	 * FileNotFoundException. The cast is unchecked, so element types are only checked when the
	 * caller uses them.
	 */
	public static List<?> loadList(Context context, String fileName) throws ClassNotFoundException, StreamCorruptedException, IOException {
		FileInputStream fis = new FileInputStream(context.getCacheDir().getPath() + "/" + fileName);
		ObjectInputStream ois = new ObjectInputStream(fis);

		List<?> list = (List<?>) ois.readObject();
		try {
			if (ois != null) {
				ois.close();
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return list;
	}

	public static Bitmap loadBitmap(Context context, String fileName, String cacheDirectory) throws IOException {
		File dir = null;
		Bitmap bm = null;

		// "mounted" equals Environment.MEDIA_MOUNTED. Without external storage, cacheDirectory is
		// ignored and the file is looked up in the internal cache.
		if (android.os.Environment.getExternalStorageState().equals("mounted")) {
			dir = new File(cacheDirectory);
		} else {
			dir = new File(context.getCacheDir().getPath());
		}

		if (!dir.exists()) {
			dir.mkdirs();
		}

		File f = new File(dir, fileName);
		// A missing file is not an error here; bm stays null and null is returned.
		if (f.exists()) {
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight for the
			// size calculation. The inSampleSize of 2 set above is then replaced.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getPath(), options);
			// For a 1920x1080 image, lowerBound = ceil(sqrt(1920*1080/800)) = 51 and upperBound =
			// min(4, 2) = 2. The bounds conflict, so 51 is used and rounded up to 56.
			options.inSampleSize = FileCache.calculateSampleSizeForBounds(options, 480, 800);
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			mActivityManager.getMemoryInfo(mi);
			// Under low memory, every plain file in the internal cache is deleted before decoding,
			// including lists written by saveList.
			if (mi.lowMemory) {
				clearCache(context);
			}
			try {
				bm = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		}
		return bm;
	}

	/**
	 * Unlike loadBitmap, there is no existence check, so a missing file throws
	 * FileNotFoundException to the caller. The file is read into memory once, then decoded twice
	 * from the byte array: first for bounds, then for pixels.
	 */
	public static Bitmap loadScaledBitmap(Context context, String fileName, String cacheDirectory, int imageWidth, int thumbnailSize) throws IOException {
		File dir = null;
		Bitmap bm = null;

		if (android.os.Environment.getExternalStorageState().equals("mounted")) {
			dir = new File(cacheDirectory);
		} else {
			dir = new File(context.getCacheDir().getPath());
		}

		if (!dir.exists()) {
			dir.mkdirs();
		}

		File f = new File(dir, fileName);
		FileInputStream fis = new FileInputStream(f);
		byte[] buf = new byte[1024];
		int size = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((size = fis.read(buf)) != -1) {
			try {
				bos.write(buf, 0, size);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		byte[] myByte = bos.toByteArray();
		bos.close();
		fis.close();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(myByte, 0, myByte.length, options);
		// imageWidth is passed as the minimum side length and thumbnailSize as the maximum pixel
		// count.
		options.inSampleSize = FileCache.calculateSampleSizeForBounds(options, imageWidth, thumbnailSize);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		boolean isLowMemory = false;

		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(mi);
		if (mi.lowMemory) {
			isLowMemory = true;
		}
		try {
			// When imageWidth is 640, no options are passed, so the image decodes at full size
			// regardless of the sample size computed above.
			if (imageWidth != 640) {
				bm = BitmapFactory.decodeByteArray(myByte, 0, myByte.length, options);
			} else
				bm = BitmapFactory.decodeByteArray(myByte, 0, myByte.length);
		} catch (OutOfMemoryError e) {
			bm = null;
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Only the pixel count is bounded; -1 turns off the side-length limit.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int size) {
		return calculateSampleSizeForBounds(options, -1, size);
	}

	public static int calculateSampleSizeForBounds(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		// Initial sizes up to 8 round up to a power of two (3 gives 4, 5 gives 8). Larger ones
		// round up to a multiple of 8 (9 gives 16, 51 gives 56).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * Computes an initial sample size from the minimum side length and the maximum pixel count; -1 disables either
	 * bound.
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// lowerBound is the smallest factor bringing w*h down to maxNumOfPixels: a 1000x1000 image
		// with a limit of 40000 gives ceil(sqrt(25)) = 5.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// upperBound is the largest factor that keeps both sides at least minSideLength: 1000x600
		// with 300 gives min(3, 2) = 2.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		// When a side length is given and the bounds agree, upperBound is used. Otherwise
		// lowerBound decides, which is 1 when neither limit is set.
		if (upperBound >= lowerBound) {
			if (maxNumOfPixels == -1 && minSideLength == -1) {
				return 1;
			} else if (minSideLength != -1) {
				return upperBound;
			}
			return lowerBound;
		}
		return lowerBound;
	}

	/**
	 * Deletes only plain files at the top level of the internal cache directory; subdirectories
	 * and their contents remain. clearCacheFiles does the same steps.
	 */
	public static void clearCache(Context context) {

		File dir = context.getCacheDir();

		for (String file : dir.list()) {
			File f = new File(dir, file);
			if (f.exists() && f.isFile()) {
				f.delete();
			}
		}
	}

	public static void clearCacheFiles(Context context) {

		File dir = context.getCacheDir();

		for (String file : dir.list()) {
			File f = new File(dir, file);
			if (f.exists() && f.isFile()) {
				f.delete();
			}
		}
	}

	/**
	 * Uses HttpURLConnection defaults, a GET, and returns the body stream only for status 200. For
	 * any other status, or an I/O error after the connection object exists, it disconnects and
	 * returns null. On success the connection stays open until the caller closes the stream.
	 */
	public static InputStream openUrlStream(String urlStr) {

		InputStream is = null;
		HttpURLConnection conn = null;

		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (conn != null && is == null) {
			conn.disconnect();
		}
		return is;
	}

	/**
	 * Reads in fully into memory before creating the file, then writes it to imgsPath/fileName,
	 * replacing any existing file. in is not closed here.
	 */
	public static void saveStream(InputStream in, String fileName) throws Exception {

		byte[] data = readAllBytes(in);
		File f = null;
		File dir = null;
		dir = new File(imgsPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		f = new File(dir, fileName);
		FileOutputStream fis = new FileOutputStream(f);
		fis.write(data);
		fis.close();
	}

	/**
	 * Reads a file written by saveStream. The bytes are copied into a ByteArrayInputStream and the
	 * file is closed before returning, so the caller holds no file handle. A missing file throws
	 * FileNotFoundException.
	 */
	public static InputStream loadCachedStream(String fileName) throws Exception {

		File dir = new File(imgsPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(dir, fileName);
		FileInputStream fis = new FileInputStream(f);
		byte[] buf = new byte[1024];
		int size = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((size = fis.read(buf)) != -1) {
			try {
				bos.write(buf, 0, size);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		byte[] myByte = bos.toByteArray();
		ByteArrayInputStream in = new ByteArrayInputStream(myByte);
		bos.close();
		fis.close();
		return in;
	}

	/**
	 * String.getBytes uses the platform default charset, so readers must decode with the same one.
	 * FileOutputStream truncates any existing content.
	 */
	public static void writeStringFile(String data, String dirName, String fileName) throws Exception {

		byte[] w = data.getBytes();
		File dir;
		File f;
		dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		f = new File(dir, fileName);
		if (!f.exists()) {
			f.createNewFile();
		}

		FileOutputStream fos = new FileOutputStream(f);
		fos.write(w);
		fos.close();

	}

	/**
	 * Makes the same in-memory copy as loadCachedStream, but from any directory.
	 */
	public static InputStream readFileStream(String dirName, String fileName) throws Exception {

		File dir;
		File f;
		dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		f = new File(dir, fileName);
		FileInputStream fis = new FileInputStream(f);
		byte[] buf = new byte[1024];
		int size = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((size = fis.read(buf)) != -1) {
			try {
				bos.write(buf, 0, size);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		byte[] myByte = bos.toByteArray();
		ByteArrayInputStream in = new ByteArrayInputStream(myByte);
		bos.close();
		fis.close();
		return in;
	}

	/**
	 * Returns the file's contents as an array, for callers that need bytes rather than a stream.
	 */
	public static byte[] readFileBytes(String dirName, String fileName) throws Exception {

		File dir;
		File f;
		dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		f = new File(dir, fileName);
		FileInputStream fis = new FileInputStream(f);
		byte[] buf = new byte[1024];
		int size = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((size = fis.read(buf)) != -1) {
			try {
				bos.write(buf, 0, size);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		byte[] myByte = bos.toByteArray();
		bos.close();
		fis.close();
		return myByte;
	}

	/**
	 * Reads one byte per call until end of stream. Unlike readStreamToString, an IOException
	 * propagates to the caller.
	 */
	private static byte[] readAllBytes(InputStream in) throws Exception {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		int c;

		while ((c = in.read()) != -1) {
			bos.write(c);
		}

		byte[] b = bos.toByteArray();
		bos.close();
		return b;
	}

	/**
	 * Decodes the collected bytes with the platform default charset. An IOException stops reading
	 * and returns the text gathered so far. The stream is left open.
	 */
	public static String readStreamToString(InputStream is) {

		StringBuffer sb = new StringBuffer();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[4096];

		int len = 0;

		try {
			while ((len = is.read(data)) != -1) {
				bos.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		sb.append(new String(bos.toByteArray()));
		return sb.toString();
	}
}
