// Stand-in for NineOldAndroids' Animator (short name) and its AnimatorListener (a_3); wraps the served com.nineoldandroids Animator.
package com.c.a;

import com.nineoldandroids.animation.Animator;

public abstract class a_2 {
	protected final Animator animator;

	protected a_2(Animator animator) {
		this.animator = animator;
	}

	/** start() */
	public void a() {
		animator.start();
	}

	/** cancel() */
	public void c() {
		animator.cancel();
	}

	/** removeAllListeners() */
	public void b() {
		animator.removeAllListeners();
	}

	/** setDuration(duration) */
	public a_2 b(long duration) {
		animator.setDuration(duration);
		return this;
	}

	/** setStartDelay(delay) */
	public void a(long startDelay) {
		animator.setStartDelay(startDelay);
	}

	/** addListener(listener) */
	public void a(a_3 listener) {
		animator.addListener(wrap(this, listener));
	}

	static Animator.AnimatorListener wrap(final a_2 owner, final a_3 listener) {
		if (listener == null) {
			return null;
		}
		return new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.d(owner);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.a(owner);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.b(owner);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.c(owner);
			}
		};
	}

	/** AnimatorListener */
	public interface a_3 {
		/** onAnimationEnd */
		void a(a_2 animation);

		/** onAnimationCancel */
		void b(a_2 animation);

		/** onAnimationRepeat */
		void c(a_2 animation);

		/** onAnimationStart */
		void d(a_2 animation);
	}
}
