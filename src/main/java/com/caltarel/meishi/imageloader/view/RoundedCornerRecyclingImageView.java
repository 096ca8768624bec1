package com.caltarel.meishi.imageloader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.caltarel.meishi.view.MaskImageView;

/**
 * Image clipped to a rounded rectangle of the given corner radius (0 gives square corners), with
 * an optional border drawn along that outline.
 */
public class RoundedCornerRecyclingImageView extends MaskImageView {

	private float drawableRadius = 0;
	private int borderColor = 0;
	private float borderWidth = 0;
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedCornerRecyclingImageView(Context context) {
		super(context);
	}

	public RoundedCornerRecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedCornerRecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawableRadius(float radius) {
		drawableRadius = radius;
		invalidate();
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	public void setBorderWidth(float width) {
		borderWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		if (drawableRadius > 0) {
			canvas.save();
			clipPath.reset();
			clipPath.addRoundRect(bounds, drawableRadius, drawableRadius, Path.Direction.CW);
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			bounds.inset(borderWidth / 2f, borderWidth / 2f);
			canvas.drawRoundRect(bounds, drawableRadius, drawableRadius, borderPaint);
		}
	}
}
