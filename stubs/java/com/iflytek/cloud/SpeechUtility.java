// Stand-in for the iflytek speech SDK's SpeechUtility: the process-wide set-up with its "key=value,..." parameters.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;

	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		// The parameter string is only kept, whereas the real SDK needs this call to set up its
		// engines.
		utility = new SpeechUtility(params);
		return utility;
	}
}
