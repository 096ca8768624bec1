// Stand-in for NineOldAndroids' AnimatorListenerAdapter (short name): an AnimatorListener whose callbacks do nothing until overridden.
package com.c.a;

public abstract class c_2 implements a_2.a_3 {
	/** onAnimationEnd(animation) */
	@Override
	public void a(a_2 animation) {
	}

	/** onAnimationCancel(animation) */
	@Override
	public void b(a_2 animation) {
	}

	/** onAnimationRepeat(animation) */
	@Override
	public void c(a_2 animation) {
	}

	/** onAnimationStart(animation) */
	@Override
	public void d(a_2 animation) {
	}
}
