/*
 * Callback that reports two int values together in one call.
 */
package com.caltarel.meishi.listeners;

public interface IntPairCallback {
	void onValuesChanged(int v1, int v2);
}
