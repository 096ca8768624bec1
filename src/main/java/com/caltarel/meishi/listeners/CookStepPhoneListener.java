/*
 * Receives call-state changes for the kitchen-mode step screen and passes each straight to the
 * base PhoneStateListener without acting on it.
 */
package com.caltarel.meishi.listeners;

import android.telephony.PhoneStateListener;

import com.caltarel.meishi.ui.CookStepKitchenModeActivity;

public class CookStepPhoneListener extends PhoneStateListener {
	private CookStepKitchenModeActivity activity;

	public CookStepPhoneListener(CookStepKitchenModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
	}
}
