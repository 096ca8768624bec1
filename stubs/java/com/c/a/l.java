// Stand-in for NineOldAndroids' ObjectAnimator (short name); wraps the served com.nineoldandroids ObjectAnimator.
package com.c.a;

import com.nineoldandroids.animation.ObjectAnimator;

public class l extends q {
	private final ObjectAnimator objectAnimator;

	private l(ObjectAnimator animator) {
		super(animator);
		this.objectAnimator = animator;
	}

	/** ofFloat(target, propertyName, values) */
	public static l a(Object target, String propertyName, float... values) {
		return new l(ObjectAnimator.ofFloat(target, propertyName, values));
	}

	/** setDuration(duration) */
	public l a_(long duration) {
		objectAnimator.setDuration(duration);
		return this;
	}

	/** setTarget(target) */
	public void a(Object target) {
		objectAnimator.setTarget(target);
	}
}
