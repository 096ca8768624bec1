/*
 * Calls back an optional listener each time this SurfaceView runs onDraw, after its own drawing is
 * done.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class MyMainLoadingSurfaceView extends SurfaceView {

	OnDrawCallbackListener listener;
	public MyMainLoadingSurfaceView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyMainLoadingSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyMainLoadingSurfaceView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// SurfaceView skips onDraw unless drawing is enabled on it, so the callback fires only in
		// that case.
		if(listener!=null)
			listener.onDrawn();
	}
	
	public void setOnDrawCallbackListener(OnDrawCallbackListener listener) {
		this.listener = listener;
	}
	
	/**
	 * One-method callback with no arguments; it runs on whichever thread calls onDraw.
	 */
	public interface OnDrawCallbackListener {
		void onDrawn();
	}

}
