/*
 * Converts possibly empty strings to primitives and colours, returning a caller-chosen default
 * instead of throwing when the input is empty or cannot be parsed. It also converts dp and sp
 * values to pixels. Each parseX method calls its parseXOr form with zero or false as the default,
 * and StringValidator decides what counts as empty.
 */
package com.caltarel.meishi.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * ValueParser 值转换工具类
 */
public class ValueParser {
	// 空字符串
	private static final String EMPTY_STRING = "";

	/**
	 * 若字符串为空，则返回空字符串，否则返回字符串本身
	 * @param value 输入字符串
	 * @return 返回值
	 */
	public static String nullToEmpty(String value) {
		return StringValidator.isEmpty(value) ? EMPTY_STRING : value;
	}

	/**
	 * 若对象为空。则返回空字符串，否则返回对象的toString方法的值
	 * @param value 输入对象
	 * @return 返回值
	 */
	public static String objectToString(Object value) {
		// toString is called only on objects that StringValidator does not consider empty.
		return StringValidator.isEmptyObject(value) ? EMPTY_STRING : value.toString();
	}

	/**
	 * 将字符串转换为int，字符串为空时返回0
	 * @param value 输入字符串
	 * @return 返回值，解析失败时为0
	 */
	public static int parseInt(String value) {
		return parseIntOr(value, 0);
	}

	/**
	 * 将字符串转换为int，字符串为空时返回误认值
	 * @param value 输入字符串
	 * @param defaultValue 当解析失败时的返回值
	 * @return 返回值
	 */
	public static int parseIntOr(String value, int defaultValue) {
		// For example, "42" gives 42, while "4.2", "abc", " 42" with a leading space, or a number
		// outside the int range throw NumberFormatException and leave the default.
		int result = defaultValue;

		if (!StringValidator.isEmpty(value)) {
			try {
				result = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// nothing to do
			}
		}

		return result;
	}

	/**
	 * 将字符串转换为boolean，字符串为空时返回false
	 * @param value 输入字符串
	 * @return 返回值，解析失败时为false
	 */
	public static boolean parseBoolean(String value) {
		return parseBooleanOr(value, false);
	}

	/**
	 * 将字符串转换为boolean，字符串为空时返回默认值
	 * @param value 输入字符串
	 * @param defaultValue 当解析失败时的返回值
	 * @return 返回值
	 */
	public static boolean parseBooleanOr(String value, boolean defaultValue) {
		// Only "true"/"false" in any case, "1" and "0" are recognised; any other text, such as
		// "yes", keeps the default.
		boolean result = defaultValue;

		if (!StringValidator.isEmpty(value)) {
			if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
				result = false;
			} else if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 将字符串转换为float，字符串为空时返回0.0f
	 * @param value 输入字符串
	 * @return 返回值，解析失败时为0.0f
	 */
	public static float parseFloat(String value) {
		return parseFloatOr(value, 0.0f);
	}

	/**
	 * 将字符串转换为float，字符串为空时返回默认值
	 * @param value 输入字符串
	 * @param defaultValue 当解析失败时的返回值
	 * @return 返回值
	 */
	public static float parseFloatOr(String value, float defaultValue) {
		float result = defaultValue;

		if (!StringValidator.isEmpty(value)) {
			try {
				// Float.parseFloat ignores surrounding whitespace and also accepts forms such as
				// "NaN" or "1e3", so it accepts more input than the integer parsers.
				result = Float.parseFloat(value);
			} catch (NumberFormatException e) {
				// nothing to do
			}
		}

		return result;
	}

	/**
	 * 将字符串转换为long，字符串为空时返回0L
	 * @param value 输入字符串
	 * @return 返回值，解析失败时为0L
	 */
	public static long parseLong(String value) {
		return parseLongOr(value, 0L);
	}

	/**
	 * 将字符串转换为long，字符串为空时返回误认值
	 * @param value 输入字符串
	 * @param defaultValue 当解析失败时的返回值
	 * @return 返回值
	 */
	public static long parseLongOr(String value, long defaultValue) {
		long result = defaultValue;

		if (!StringValidator.isEmpty(value)) {
			try {
				result = Long.parseLong(value);
			} catch (NumberFormatException e) {
				// nothing to do
			}
		}

		return result;
	}

	/**
	 * 将字符串转换为short，字符串为空时返回(short)0
	 * @param value 输入字符串
	 * @return 返回值，解析失败时为(short)0
	 */
	public static short parseShort(String value) {
		return parseShortOr(value, (short)0);
	}

	/**
	 * 将字符串转换为short，字符串为空时返回误认值
	 * @param value 输入字符串
	 * @param defaultValue 当解析失败时的返回值
	 * @return 返回值
	 */
	public static short parseShortOr(String value, short defaultValue) {
		short result = defaultValue;

		if (!StringValidator.isEmpty(value)) {
			try {
				// Values outside -32768..32767 throw, so "40000" yields the default.
				result = Short.parseShort(value);
			} catch (NumberFormatException e) {
				// nothing to do
			}
		}

		return result;
	}

	public static int parseColor(String colorString, int defaultColor) {
		int result = defaultColor;

		if (!StringValidator.isEmpty(colorString)) {
			try {
				// Color.parseColor accepts #RRGGBB, #AARRGGBB and a few colour names, and throws
				// IllegalArgumentException otherwise, which is caught. For example, "#FF0000"
				// gives opaque red.
				result = Color.parseColor(colorString);
			} catch (Exception e) {
				// nothing to do
			}
		}

		return result;
	}

	public static int dpToPx(Context context, float dpValue) {
		// The cast truncates toward zero: at density 1.5, 3 dp is 4.5 px and becomes 4.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue
				, context.getResources().getDisplayMetrics());
	}

	public static int spToPx(Context context, float spValue) {
		// Unlike dp, the sp conversion also applies the user's font scale from the display
		// metrics.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue
				, context.getResources().getDisplayMetrics());
	}

}
