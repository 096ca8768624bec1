/*
 * Receives WiperSwitch change callbacks and does nothing with them.
 */
package com.caltarel.meishi.ui;

import com.caltarel.meishi.view.WiperSwitch;

public class WiperSwitchListener implements WiperSwitch.OnChangedListener {
	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
	}
}
