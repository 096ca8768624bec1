/*
 * Forwards each scroll change of this ScrollView to one optional listener, passing the current
 * vertical offset from getScrollY and the old horizontal offset.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	
	private OnScrollChangedListener listener;
	
	public MyScrollView(Context context) {
		// The shorter constructors chain to the three-argument one with null attributes and
		// default style 0.
		this(context, null);
	}
	
	public MyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnScrollListener(OnScrollChangedListener listener) {
		this.listener = listener;
	}

	public interface OnScrollChangedListener {
		void onScrolled(int y, int oldx);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// With no listener set, this override does nothing, as it makes no call to super.
		if (this.listener != null) {
			listener.onScrolled(getScrollY(), oldx);
		}
		
	}
	
}
