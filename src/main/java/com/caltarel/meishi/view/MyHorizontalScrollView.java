/*
 * Tracks in a static flag whether a touch gesture is under way on a scroll view of this type:
 * ACTION_DOWN sets it, and ACTION_UP or ACTION_CANCEL clears it.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 记录是否正在触摸的HorizontalScrollView
 *
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Static, so every instance shares it: a touch on one sets it for all, and any code can read
	 * it without a reference to the view.
	 */
	public static boolean isTouching = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only records the gesture; whether to intercept is still decided by super.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			isTouching = true;

		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			isTouching = false;

		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			isTouching = false;

		}
		return super.onInterceptTouchEvent(ev);
	}
	
}
