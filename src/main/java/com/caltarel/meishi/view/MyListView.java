/*
 * Measures a ListView at the full height of all its items by giving it a very large AT_MOST height
 * bound in place of the parent's, while keeping the parent's width spec.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public MyListView(Context context) {
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
	}
}
