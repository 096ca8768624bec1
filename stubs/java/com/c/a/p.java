// Stand-in for NineOldAndroids' TypeEvaluator (short name).
package com.c.a;

public interface p<T> {
	/** evaluate(fraction, startValue, endValue) */
	T a(float fraction, T startValue, T endValue);
}
