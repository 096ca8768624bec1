/*
 * Applies one bundled font to text views: getTypeface loads fonts/FZXiHei-YS01.ttf from assets
 * through i.a, and the two apply methods set a typeface on a TextView and turn on subpixel text
 * rendering, leaving any other view type untouched.
 */
package com.caltarel.meishi.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import c.a.a.a.i;

public class FontHelper {

    public static final String fontPath = "fonts/FZXiHei-YS01.ttf";

    private FontHelper() {
    }

    public static Typeface getTypeface(Context context) {
        Typeface typeface = i.a(context.getAssets(), fontPath);
        return typeface;
    }

    public static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);

            ((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    public static void applyDefaultFont(View view) {
        // Loads the typeface from assets again on each call through getTypeface.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(getTypeface(view.getContext()));

            ((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
