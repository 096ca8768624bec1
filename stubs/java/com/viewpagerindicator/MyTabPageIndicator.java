// Stand-in for the app's variant of the page indicator library's TabPageIndicator (the top-list screen): its tab view class b_2, a flag a and the list ids.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyTabPageIndicator extends TabPageIndicator {
	/** Set by the caller before the tabs are built; kept for it. */
	public boolean a;
	private List<Integer> ids = new ArrayList<Integer>();

	public MyTabPageIndicator(Context context) {
		super(context);
	}

	public MyTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The ids of the pages, in tab order. */
	public void setids(List<Integer> ids) {
		this.ids = ids;
	}


	@Override
	protected TextView newTab(Context context) {
		return new b_2(context);
	}

	/** A tab view. */
	public class b_2 extends TextView {
		public b_2(Context context) {
			super(context);
		}
	}
}
