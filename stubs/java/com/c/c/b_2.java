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

	/** alpha(value) */
	public b_2 s(float value) {
		animator.alpha(value);
		return this;
	}
}
