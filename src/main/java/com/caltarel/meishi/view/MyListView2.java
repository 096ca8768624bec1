/*
 * Notifies one optional listener after every size change of this list, once super has handled the
 * new size.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView2 extends ListView {
	
	/**
	 * Only one listener is kept; setting another replaces it, and null stops the callbacks.
	 */
	private OnSizeChangedListener listener;
	
	public interface OnSizeChangedListener {
		void onChanged();
	}

	public MyListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView2(Context context) {
		super(context);
	}

	public MyListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			// The callback carries no sizes, so the listener reads the current dimensions from the
			// view itself.
			listener.onChanged();
		}
	}
	
	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.listener = listener;
	}
	
	
}
