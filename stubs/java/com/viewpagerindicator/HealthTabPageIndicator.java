// Stand-in for the app's variant of the page indicator library's TabPageIndicator (the health screen), telling a listener when the selected tab is clicked again.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

public class HealthTabPageIndicator extends TabPageIndicator {
	private OnTabReselectedListener tabReselectedListener;

	public HealthTabPageIndicator(Context context) {
		super(context);
	}

	public HealthTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		tabReselectedListener = listener;
	}

	@Override
	protected void onTabReselected(int position) {
		if (tabReselectedListener != null) {
			tabReselectedListener.onTabReselected(position);
		}
	}

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}
}
