// Stand-in for the Alibaba feedback SDK's FeedbackAPI: there is no feedback service to open, so opening only checks the SDK was initialised.
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;

public class FeedbackAPI {
	private static String appKey;

	public static void initAnnoy(Context context, String key) {
		appKey = key;
	}

	/** Returns null when the feedback screen "opened", otherwise the error message to show. */
	public static String openFeedbackActivity(Context context) {
		if (appKey == null || appKey.length() == 0) {
			return "feedback is not initialised";
		}
		return null;
	}
}
