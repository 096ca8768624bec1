// Stand-in for NineOldAndroids' AnimatorListenerAdapter (short name); a_2 calls it from the served animator's listener.
package com.c.a;

public abstract class c_2 {
	/** onAnimationEnd(animation) */
	public void a(a_2 animation) {
	}
}
