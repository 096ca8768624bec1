// Stand-in for NineOldAndroids' Animator (short name); wraps the served com.nineoldandroids Animator.
package com.c.a;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

public abstract class a_2 {
	protected final Animator animator;

	protected a_2(Animator animator) {
		this.animator = animator;
	}

	/** start() */
	public void a() {
		animator.start();
	}

	/** setDuration(duration) */
	public a_2 b(long duration) {
		animator.setDuration(duration);
		return this;
	}

	/** addListener(listener) */
	public void a(final c_2 listener) {
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				listener.a(a_2.this);
			}
		});
	}
}
