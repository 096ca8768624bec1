/*
 * Skips the pager's interception while touchIntercept is off, and turns an
 * IllegalArgumentException from the base interception into no interception.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the picture preview. While a page's image is zoomed the page turns off interception
 * (setTouchIntercept(false)) so the image gets the drag instead of the pager.
 */
public class PicturePreviewViewPager extends ViewPager {

	/**
	 * Starts true, so the pager swipes until a page turns it off.
	 */
	private boolean touchIntercept = true;

	public PicturePreviewViewPager(Context context) {
		super(context);
	}

	public PicturePreviewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchIntercept(boolean intercept) {
		touchIntercept = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!touchIntercept) {
			// Not intercepting leaves the whole gesture with the zoomed image, so the pager does
			// not turn pages.
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// a pointer index can go stale while a zoom gesture ends
			return false;
		}
	}
}
