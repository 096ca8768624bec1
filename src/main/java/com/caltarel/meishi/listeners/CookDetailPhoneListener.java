/*
 * Pauses the cook-detail screen's speech synthesizer while a call rings or is answered, and
 * resumes it when the line goes idle.
 */
package com.caltarel.meishi.listeners;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.caltarel.meishi.ui.CookDetailActivity;

public class CookDetailPhoneListener extends PhoneStateListener {
	private CookDetailActivity activity;

	public CookDetailPhoneListener(CookDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// With no synthesizer, call-state changes are ignored entirely, including the base-class
		// call.
		if (activity.speechSynthesizer != null) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: // 电话空闲
				activity.speechSynthesizer.resumeSpeaking();
				break;
			case TelephonyManager.CALL_STATE_RINGING: // 手机铃响起来了
				activity.speechSynthesizer.pauseSpeaking();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 电话被接起
				activity.speechSynthesizer.pauseSpeaking();
				break;
			default:
				break;
			}

			super.onCallStateChanged(state, incomingNumber);
		}
	}
}
