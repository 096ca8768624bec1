/*
 * Callback interface delivering a string result for an integer position.
 */
package com.caltarel.meishi.download;

/**
 * Callback receiving a position and a result.
 */
public interface DownloadListener2 {
	void onResult(final int postion, final String result);
}
