/*
 * Makes a GridView measure its full height by swapping the parent's height spec for a very large
 * AT_MOST bound, so every row is counted instead of the grid being clipped to its parent; the
 * width spec passes through unchanged.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(
						536870911, 
						MeasureSpec.AT_MOST));
	}
}
