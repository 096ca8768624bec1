// Stand-in for NineOldAndroids' ViewPropertyAnimator (short name); wraps the served ViewPropertyAnimator.
package com.c.c;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.view.ViewPropertyAnimator;

public class b_2 {
	private final ViewPropertyAnimator animator;

	private b_2(ViewPropertyAnimator animator) {
		this.animator = animator;
	}

	/** animate(view) */
	public static b_2 a(View view) {
		return new b_2(ViewPropertyAnimator.animate(view));
	}

	/** setInterpolator */
	public b_2 a(Interpolator interpolator) {
		animator.setInterpolator(interpolator);
		return this;
	}

	/** setDuration */
	public b_2 a(long duration) {
		animator.setDuration(duration);
		return this;
	}

	/** translationX(value) */
	public b_2 k(float value) {
		animator.translationX(value);
		return this;
	}

	/** setListener(listener): its callbacks get no Animator (the served one has no short-name wrapper) */
	public b_2 a(final com.c.a.a_2.a_3 listener) {
		animator.setListener(listener == null ? null : new com.nineoldandroids.animation.Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
				listener.d(null);
			}

			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
				listener.a(null);
			}

			@Override
			public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
				listener.b(null);
			}

			@Override
			public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
				listener.c(null);
			}
		});
		return this;
	}

	/** alpha(value) */
	public b_2 s(float value) {
		animator.alpha(value);
		return this;
	}
}
