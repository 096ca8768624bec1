// Stand-in for the swipe-back library's SwipeBackActivity: a FragmentActivity whose content a SwipeBackLayout holds.
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends FragmentActivity {
	private SwipeBackLayout swipeBackLayout;

	/**
	 * Unlike the library's activity, nothing here makes the window background transparent.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getSwipeBackLayout().attachToActivity(this);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		if (swipeBackLayout == null) {
			swipeBackLayout = new SwipeBackLayout(this);
		}
		return swipeBackLayout;
	}

	public void setSwipeBackEnable(boolean enable) {
		getSwipeBackLayout().setEnableGesture(enable);
	}
}
