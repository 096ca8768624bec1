/*
 * Gates all touch handling on the static scrollable flag, which every instance shares. Finger
 * moves set the static dragging flag, and it stays set until other code clears it.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off for all its instances (pages then change only
 * through setCurrentItem), and which tells whether a finger is dragging it.
 */
public class MyViewPager extends ViewPager {

	public static boolean scrollable = true;
	public static boolean dragging;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off, the pager never intercepts, so child views keep receiving the
		// touches.
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollable) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			dragging = true;
		}
		return super.onTouchEvent(ev);
	}
}
