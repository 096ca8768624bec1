// Stand-in for NineOldAndroids' ViewHelper (short name); hands on to the served ViewHelper.
package com.c.c;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public final class a_2 {
	private a_2() {
	}

	/** setAlpha(view, alpha) */
	public static void a(View view, float alpha) {
		ViewHelper.setAlpha(view, alpha);
	}

	/** setTranslationX(view, x) */
	public static void i(View view, float translationX) {
		ViewHelper.setTranslationX(view, translationX);
	}

	/** setTranslationY(view, y) */
	public static void j(View view, float translationY) {
		ViewHelper.setTranslationY(view, translationY);
	}
}
