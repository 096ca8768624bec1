/*
 * Collects static helpers that share no state: reading and copying streams, building bitmaps from
 * a drawable or an asset, substitution-then-URL decoding of a parameter, editing and parsing query
 * strings, a comma-joined package list in the "meishi" SharedPreferences file, and date strings
 * for today and yesterday. Several helpers report I/O failure by returning null or stopping early
 * instead of throwing.
 */
package com.caltarel.meishi.codec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class CommonUtils {
	private final static String logTag = "MyUtils";

	/**
	 * Reads one byte per call until end of stream. On an IOException it returns null rather than
	 * the bytes read so far. The input stream is left open.
	 */
	public static byte[] readBytes(InputStream is) {
        byte[] buffer = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (int b = is.read(); b != -1; b = is.read()) {
                out.write(b);
            }
            buffer = out.toByteArray();
            out.close();
        } catch (IOException ex) {
        }
        return buffer;
    }

	/**
	 * Copies in 1024-byte chunks until end of stream. Any exception ends the copy silently, so the
	 * caller cannot tell a partial copy from a full one. Neither stream is closed or flushed here.
	 */
	public static void copyStream(InputStream is, OutputStream os) {

		int n = 0;
		try {
			byte[] buffer = new byte[1024];
			while ((n = is.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, n);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The bitmap takes the drawable's intrinsic size, so a drawable reporting -1 (no intrinsic
	 * size) makes createBitmap throw. x and y set the start of the text baseline, in pixels from
	 * the bitmap's top-left corner.
	 */
	public static Bitmap drawableWithText(Drawable mDrawable, String mText, int x, int y, int mTextColor, int mTextSize) {
		Bitmap bitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
		mDrawable.draw(canvas);

		Paint paint = new Paint();
		paint.setColor(mTextColor);
		paint.setTextSize(mTextSize);
		canvas.drawText(mText, x, y, paint);

		return bitmap;
	}

	/**
	 * Returns null when the asset cannot be opened, and BitmapFactory also yields null for data it
	 * cannot decode.
	 */
	public static Bitmap loadAssetBitmap(Context context, String fileName) {
		Bitmap bm = null;
		try {
			AssetManager am = context.getAssets();

			InputStream is = am.open(fileName);
			bm = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {
		}
		return bm;
	}

	/**
	 * Chooses one of six substitution tables by version % 6: version 7 selects the second table
	 * and version 12 the first. It applies that table's four replacements in order, then
	 * URL-decodes the result as UTF-8. A negative version gives a negative remainder and reaches
	 * the last branch, which leaves the text unchanged before decoding. Null or empty input
	 * returns null.
	 */
	public static String decodeUrlParam(int version, String secCode) {
		String code = null;
		if (TextUtils.isEmpty(secCode)) {
			return code;
		} else {
			int num = version % 6;

			if (num == 0) {
				code = secCode
						.replace("@", "4")
						.replace("$", "E")
						.replace("!", "B")
						.replace("&", "C");
			} else if (num == 1) {
				code = secCode
						.replace("^", "5")
						.replace("(", "A")
						.replace("@", "1")
						.replace("&", "D");
			} else if (num == 2) {
				code = secCode
						.replace("#", "8")
						.replace(")", "C")
						.replace("@", "%")
						.replace("&", "E");
			} else if (num == 3) {
				code = secCode
						.replace("*", "E")
						.replace("@", "D")
						.replace("#", "C")
						.replace("^", "A");
			} else if (num == 4) {
				code = secCode
						.replace("@", "D")
						.replace("$", "%")
						.replace("&", "E")
						.replace("!", "B");
			} else if (num == 5) {
				code = secCode
						.replace("&", "0")
						.replace("!", "9")
						.replace("@", "7")
						.replace("*", "8");
			} else {
				code = secCode;
			}
			// If decoding throws, for example on a malformed percent escape, code keeps the
			// substituted but undecoded string.
			try {
				code = URLDecoder.decode(code, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return code;
		}
	}

	public static String getDateString() {
		// Formats today's date in the default time zone as year, month and day, each followed by
		// its unit character.
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar calendar = Calendar.getInstance();
		Date d = calendar.getTime();
		return curFormater.format(d);
	}

	/**
	 * Replaces or adds name=value in a URL, and returns url unchanged if url or name is null or
	 * empty or value is null. An existing name= pair is cut out together with its trailing &, and
	 * the new pair always goes at the end. For "a?x=1&y=2" with name x and value 3, the prefix
	 * "a?" and the rest "y=2" give "a?y=2", then "&x=3" is appended.
	 */
	public static String setUrlParam(String url, String name, String value) {

		if (url == null || url.length() < 1 || name == null || name.length() < 1 || value == null) {
			return url;
		}
		// Leaves room for the value to grow up to threefold under percent-encoding, plus slack for
		// separators.
		StringBuffer urlReady = new StringBuffer(url.length() + name.length() + value.length() * 3 + 20);
		name += "=";
		int indexOld = url.indexOf(name);
		if (indexOld >= 0) {
			urlReady.append(url.substring(0, indexOld));
			int indexIs = url.indexOf("&", indexOld + name.length());
			if (indexIs >= 0) {
				urlReady.append(url.substring(indexIs + 1));
			}
		} else {
			urlReady.append(url);
		}
		// The separator is chosen by looking at the original url, not at the rebuilt one.
		if (url.indexOf('?') >= 0) {
			urlReady.append('&');
		} else {
			urlReady.append('?');
		}
		// URLEncoder.encode(String) uses the platform default charset and turns spaces into +.
		urlReady.append(name).append(URLEncoder.encode(value));
		return urlReady.toString();
	}

	/**
	 * Returns everything after the first "?name=", so any later parameters stay in the result.
	 * Null or empty input gives null.
	 */
	public static String extractNameParam(String url) {
		String name = null;
		if (!TextUtils.isEmpty(url)) {
			String string = "?name=";
			int length = string.length();
			int indexIs = url.indexOf(string);
			name = url.substring(indexIs + length);
		}
		return name;
	}

	/**
	 * Appends pkg to the comma-joined string under pref_update_packages, skipping it when the
	 * stored string already contains it. Starting empty, adding "a" then "b" stores ",a,b". commit
	 * writes synchronously.
	 */
	public static void addUpdatePackage(Context context, String pkg) {
		if (TextUtils.isEmpty(pkg)) {
			return;
		}
		SharedPreferences myPrefs = context.getSharedPreferences("meishi", Context.MODE_PRIVATE);
		String packages = getUpdatePackages(context);
		if (!packages.contains(pkg)) {
			packages += "," + pkg;
		}
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString("pref_update_packages", packages);
		prefsEditor.commit();
	}

	public static String getUpdatePackages(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences("meishi", Context.MODE_PRIVATE);
		String packages = myPrefs.getString("pref_update_packages", "");
		return packages;
	}

	/**
	 * TelephonyManager.getSubscriberId requires the phone-state permission and can return null
	 * when no SIM is available.
	 */
	public static String getSubscriberId2(Context context) {
		String subId = "";
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		subId = manager.getSubscriberId();
		return subId;
	}

	/**
	 * Parses the text after the last "id=" as an int, so "x?a=1&id=42" gives 42. Null, empty or no
	 * "id=" gives -1. Trailing text such as "id=42&a=1" makes parseInt throw
	 * NumberFormatException.
	 */
	public static int parseIdParam(String value) {
		if (TextUtils.isEmpty(value)) {
			return -1;
		}
		int id = -1;
		final String param = "id=";
		int index = value.lastIndexOf(param);
		if (index != -1) {
			id = Integer.parseInt(value.substring(index + param.length()));
		}
		return id;
	}

	public static String getYesterdayDate() {
		Date now = new Date();
		// 3600 * 1000 * 24 is 86,400,000 ms, one day, which fits in an int. The result is
		// formatted in the default time zone.
		Date date = new Date(now.getTime() - 3600 * 1000 * 24);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf.format(date);
		return dateString;
	}
}
