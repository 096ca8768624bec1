/*
 * Every dp helper returns dip2px, and every view helper only calls measureView. spToPx goes
 * through TypedValue, and the screen size comes from the display metrics of the context's
 * resources.
 */
package com.caltarel.meishi.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Converts dp and sp to pixels and measures views; the several names the callers use stand for
 * the same two conversions and the same measuring.
 */
public class DensityUtils {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3dp at density
		// 1.5 is 4.5 + 0.5 = 5.0, so 5. For -3dp it gives -4.0, so -4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dpToPixels(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dpToPxSafe(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int toPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int spToPx(Context context, float sp) {
		// applyDimension scales by the font-scaled density, so the user's text size setting
		// counts. The cast truncates rather than rounds.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	/** Width and height of the screen in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	public static int getScreenWidth(Context context) {
		return getScreenSize(context)[0];
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's status_bar_height dimen by name; returns 0 when the platform has
		// none.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Measures the view unconstrained, so that its getMeasuredWidth/Height can be read. */
	public static void measureView(View view) {
		// UNSPECIFIED with size 0 lets the view take whatever size it asks for, regardless of its
		// parent.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	/**
	 * This method and every view method below only measure the view; none changes its layout,
	 * padding or size.
	 */
	public static void measure(View view) {
		measureView(view);
	}

	public static void adaptTextView(View view) {
		measureView(view);
	}

	public static void adjustForDensity(View view) {
		measureView(view);
	}

	public static void adjustForStatusBar(View view) {
		measureView(view);
	}

	public static void adjustLayout(View view) {
		measureView(view);
	}

	public static void adjustTextPadding(View view) {
		measureView(view);
	}

	public static void adjustTitleBar(View view) {
		measureView(view);
	}

	public static void adjustView(View view) {
		measureView(view);
	}

	public static void adjustViewHeight(View view) {
		measureView(view);
	}

	public static void bindHelper(View view) {
		measureView(view);
	}
}
