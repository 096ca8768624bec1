/*
 * Never intercepts and never consumes a touch, so taps still reach the page views while swipes do
 * nothing.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores swipes: the step-by-step custom dialogs move between pages only through
 * their own buttons (setCurrentItem).
 */
public class NoScrollViewpager extends ViewPager {

	public NoScrollViewpager(Context context) {
		super(context);
	}

	public NoScrollViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here hands every gesture on to the page's children, so their buttons
		// stay clickable.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
