/*
 * Draws a two-state toggle in onDraw from the view's current width, height and checked flag, with
 * no bitmaps or layout resources. The view registers itself as its own click handler, so every tap
 * goes through onClick, which changes the state, asks for a redraw and only then calls the one
 * listener. setChecked shares the same field and redraw but skips the listener, so code that sets
 * the state can't trigger its own callback.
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
 * On/off switch: a rounded track with a knob on the right when checked. A tap flips the state and
 * tells the OnChangedListener; setChecked changes the state without telling it.
 */
public class WiperSwitch extends View implements View.OnClickListener {

	public interface OnChangedListener {
		public void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	private boolean checked = false;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public WiperSwitch(Context context) {
		this(context, null);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Later calls to setOnClickListener on this view replace this registration, and taps then
		// stop toggling.
		setOnClickListener(this);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The state flips before the listener runs, so OnChanged always receives the new value and
		// isChecked agrees with it.
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(this, checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 50 by 28 dp, so at density 2 that is 100 by 56 px; resolveSize still gives way
		// to an exact or smaller limit from the parent.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		track.set(0, 0, getWidth(), h);
		paint.setColor(checked ? Color.rgb(0xE8, 0x5A, 0x4F) : Color.rgb(0xCC, 0xCC, 0xCC));
		// A corner radius of half the height turns both ends of the track into semicircles.
		canvas.drawRoundRect(track, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The knob centre sits half a height from whichever end is active, so the knob exactly
		// fills that end cap.
		float cx = checked ? getWidth() - h / 2 : h / 2;
		// Two pixels less than the cap's radius leaves a thin ring of track colour around the
		// knob.
		canvas.drawCircle(cx, h / 2, h / 2 - 2, paint);
	}
}
