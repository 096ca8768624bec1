/*
 * Reports the vertical scroll offset of a ScrollView to a listener both while the finger is down
 * and during the fling after it lifts. Touch events report the current offset at once. On
 * ACTION_UP, a Handler starts polling every 5 ms and reschedules itself for as long as the offset
 * keeps moving. The field lastScrollY is shared by the touch path and the polling loop.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewWithScrollListener extends ScrollView {
	private OnScrollListener scrollListener;
	private int lastScrollY;
	/**
	 * Each message reads getScrollY and reschedules only if the offset differs from the last read,
	 * so the loop ends by itself once scrolling has settled.
	 */
	private Handler scrollHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int scrollY = ScrollViewWithScrollListener.this.getScrollY();
			// For example, reads of 240 then 240 stop the loop, yet that final 240 is still passed
			// to the listener below.
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
			}
			if (scrollListener != null) {
				scrollListener.onScroll(scrollY);
			}
		};
	};

	public ScrollViewWithScrollListener(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollViewWithScrollListener(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollViewWithScrollListener(Context context) {
		this(context, null);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollListener != null) {
			lastScrollY = getScrollY();
			scrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 触摸及手指离开后滚动时，回调ScrollView当前滚动的Y距离
	 * */
	public interface OnScrollListener {
		public void onScroll(int scrollY);
	}

}
