/*
 * Reports only the vertical offsets of each scroll to an IntPairCallback, after the ScrollView's
 * own handling; with no callback set, scrolling behaves as usual.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.caltarel.meishi.listeners.IntPairCallback;

/**
 * A ScrollView that hands every vertical scroll to its callback as (scrollY, oldScrollY).
 */
public class ObservableScrollView extends ScrollView {

	private IntPairCallback onScrollChangedListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(IntPairCallback listener) {
		this.onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			// l and oldl are dropped: the callback gets the new and previous vertical offsets,
			// e.g. (240, 200) after scrolling 40 pixels down.
			onScrollChangedListener.onValuesChanged(t, oldt);
		}
	}
}
