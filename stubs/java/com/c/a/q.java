// Stand-in for NineOldAndroids' ValueAnimator (short name) and its AnimatorUpdateListener (b_2); wraps the served com.nineoldandroids ValueAnimator.
package com.c.a;

import android.view.animation.Interpolator;

import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

public class q extends a_2 {
	protected final ValueAnimator valueAnimator;

	protected q(ValueAnimator animator) {
		super(animator);
		this.valueAnimator = animator;
	}

	/** ofInt(values) */
	public static q b(int... values) {
		return new q(ValueAnimator.ofInt(values));
	}

	/** setDuration(duration) */
	public q d(long duration) {
		valueAnimator.setDuration(duration);
		return this;
	}

	/** setInterpolator(interpolator) */
	public void a(Interpolator interpolator) {
		valueAnimator.setInterpolator(interpolator);
	}

	/** setEvaluator(evaluator) */
	public <T> void a(final p<T> evaluator) {
		valueAnimator.setEvaluator(new TypeEvaluator<T>() {
			@Override
			public T evaluate(float fraction, T startValue, T endValue) {
				return evaluator.a(fraction, startValue, endValue);
			}
		});
	}

	/** addUpdateListener(listener) */
	public void a(final b_2 listener) {
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				listener.a(q.this);
			}
		});
	}

	/** getAnimatedValue() */
	public Object u() {
		return valueAnimator.getAnimatedValue();
	}

	/** AnimatorUpdateListener */
	public interface b_2 {
		/** onAnimationUpdate(animation) */
		void a(q animation);
	}
}
