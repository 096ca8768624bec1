// Stand-in for NineOldAndroids' ObjectAnimator (short name); wraps the served com.nineoldandroids ObjectAnimator.
package com.c.a;

import com.nineoldandroids.animation.ObjectAnimator;

public class l extends a_2 {
	private l(ObjectAnimator animator) {
		super(animator);
	}

	/** ofFloat(target, propertyName, values) */
	public static l a(Object target, String propertyName, float... values) {
		return new l(ObjectAnimator.ofFloat(target, propertyName, values));
	}
}
