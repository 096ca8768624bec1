/*
 * Draws a grey full circle with a coloured arc over it, starting at 12 o'clock; the arc's sweep
 * and the centre label both come from the integer percentage of progress over max.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress, the percentage written in its middle.
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	/** Values are kept between 0 and max; callable from any thread. */
	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Stroke and radius follow the width: a 120-pixel square gives stroke 10 and radius 50, so
		// the ring's outer edge sits 5 pixels inside the view.
		float stroke = getWidth() / 12f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#ffe5e5e5"));
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.parseColor("#ffff5151"));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Integer division: progress 37 of 50 gives 74, an arc of 266.4 degrees and the label 74%;
		// a max of 0 or below shows 0%.
		int percent = max > 0 ? progress * 100 / max : 0;
		canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(percent + "%", cx, cy + radius / 6, paint);
	}
}
