package com.caltarel.meishi.imageloader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.caltarel.meishi.view.MaskImageView;

/**
 * Image clipped to a slanted band: the top edge runs from heightFromTop on the left down to 0 on
 * the right, and the bottom edge from the full height on the left to height - heightFromBottom on
 * the right (a negative value moves it down), leaving lineWidth for the gap between bands.
 */
public class TrapezoidShapeRecyclingImageView extends MaskImageView {

	private int heightFromTop = 0;
	private int heightFromBottom = 0;
	private int lineWidth = 0;
	private final Path clipPath = new Path();

	public TrapezoidShapeRecyclingImageView(Context context) {
		super(context);
	}

	public TrapezoidShapeRecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrapezoidShapeRecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHeightFromTop(int height) {
		heightFromTop = height;
		invalidate();
	}

	public void setHeightFromBottom(int height) {
		heightFromBottom = height;
		invalidate();
	}

	public void setLineWidth(int width) {
		lineWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float half = lineWidth / 2f;
		clipPath.reset();
		clipPath.moveTo(0, heightFromTop + half);
		clipPath.lineTo(w, half);
		clipPath.lineTo(w, h - heightFromBottom - half);
		clipPath.lineTo(0, h - half);
		clipPath.close();
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
