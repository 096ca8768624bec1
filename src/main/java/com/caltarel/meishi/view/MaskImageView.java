/*
 * Draws its image normally and, while night mode is on, fills the whole canvas with a translucent
 * dark color on top of it.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 夜间模式下绘制半透明遮罩的ImageView
 */
public class MaskImageView extends ImageView {

	boolean nightMode = false;

	public MaskImageView(Context context) {
		super(context);
	}

	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;
		// Redraws at once, so the mask appears or clears without waiting for another change.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The mask is drawn after super.onDraw, so it covers the image rather than lying beneath
		// it.
		super.onDraw(canvas);
		if (nightMode) {// 夜间模式
			canvas.drawColor(0x52000000);
		}
	}

}
