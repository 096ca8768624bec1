/*
 * Adds no behaviour: it has only the two-argument constructor used from layout files, and inherits
 * all counting and drawing.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The dots under the health screens' top banner; the same indicator as CirclePageIndicator9.
 */
public class CirclePageIndicator2 extends CirclePageIndicator9 {

	public CirclePageIndicator2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
