/*
 * A TextView whose text counts as an integer from a start value to an end value. Each count method
 * sets the duration or values it needs and then calls countFromStartToDestination. That method
 * runs a ValueAnimator with the current interpolator and writes each rounded value through the
 * format string. Start, end, duration and format are plain fields read when a count starts, so a
 * setter affects the next count, not one already running.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

public class CountingTextView extends TextView {

	private int startValue = 0;
	private int endValue = 0;
	private int duration = 1200;
	private String format = "%d";
	private Interpolator interpolator;

	public CountingTextView(Context context) {
		this(context, null);
		// The two-argument constructor already creates an interpolator; this call replaces it with
		// an equivalent one.
		this.initInterpolator(null, 0);
	}

	public CountingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In layout preview, sets the current text again.
		if (this.isInEditMode()) {
			setText(this.getText());
		}

		this.initInterpolator(attrs, 0);
	}

	public CountingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (this.isInEditMode()) {
			setText(this.getText());
		}

		this.initInterpolator(attrs, defStyle);
	}

	/**
	 * attrs and defStyle are not read; the interpolator is always accelerate-decelerate.
	 */
	private void initInterpolator(AttributeSet attrs, int defStyle) {
		this.interpolator = new AccelerateDecelerateInterpolator();
	}

	/**
	 * Counts from 0, not from startValue, to the stored end value.
	 */
	public void countFromZeroWithDuration(Integer duration) {
		this.setDuration(duration);
		this.countFromStartToDestination(0, this.getEndValue());
	}

	public void countToEndValue() {
		this.countFromStartToDestination(0, this.getEndValue());
	}

	public void countTo(Integer endValue, Integer duration) {
		this.setDuration(duration);
		this.countFromStartToDestination(0, endValue);
	}

	public void countFromZero(Integer endValue) {
		this.countFromStartToDestination(0, endValue);
	}

	public void countFromStartWithDuration(Integer duration) {
		this.setDuration(duration);
		this.countFromStartToDestination(this.getStartValue(),
				this.getEndValue());
	}

	public void countFromStartToEnd() {
		this.countFromStartToDestination(this.getStartValue(),
				this.getEndValue());
	}

	public void countFromStartToDestination(Integer startValue,
			Integer endValue) {
		// Both values are stored, so a later countFromStartToEnd repeats this range. Each call
		// starts a new animator without stopping one already running.
		this.setStartValue(startValue);
		this.setEndValue(endValue);

		final ValueAnimator animator = ValueAnimator.ofInt(new int[] {
				startValue, endValue });
		animator.setInterpolator(this.getInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// format must accept a single integer argument, like the default %d.
				CountingTextView.this.setText(String.format(
						CountingTextView.this.getFormat(),
						animation.getAnimatedValue()));
			}
		});
		animator.setEvaluator(new TypeEvaluator<Integer>() {
			@Override
			public Integer evaluate(float fraction, Integer startValue,
					Integer endValue) {
                // Linear blend rounded to the nearest integer: from 0 to 10 at fraction 0.25 gives
                // 2.5, which rounds to 3. The interpolator has already shaped the fraction.
                int difference = endValue - startValue;
				return Math.round(startValue + (difference * fraction));
			}
        });
		animator.setDuration(this.getDuration());
		animator.start();
    }

	public int getStartValue() {
		return startValue;
	}

	public void setStartValue(int startValue) {
		this.startValue = startValue;
	}

	public int getEndValue() {
		return endValue;
	}

	public void setEndValue(int endValue) {
		this.endValue = endValue;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public Interpolator getInterpolator() {
		return interpolator;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

}
