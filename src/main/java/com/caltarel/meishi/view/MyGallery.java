/*
 * Makes a Gallery move one item per fling by turning each fling into a single left or right
 * directional key press, and runs the down-touch handling again after a tap.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context) {
		super(context);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		// A finger moving right maps to DPAD_LEFT, the previous item; any other fling, including
		// one with no horizontal movement, goes to the next.
		if (isMovingRight(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// Velocity is ignored, so fast and slow flings both move exactly one step, and true
		// reports the fling handled.
		onKeyDown(keyCode, null);
		return true;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		boolean flag = super.onSingleTapUp(e);
		// Calls onDown with the same event after the tap is handled; the result from super is
		// still the one returned.
		onDown(e);
		return flag;
	}

	private boolean isMovingRight(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

}
