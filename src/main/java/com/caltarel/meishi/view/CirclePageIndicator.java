/*
 * Draws one dot per pager page, centred in the view, and fills the dot of the current page.
 * setViewPager makes this view the pager's page listener and reads the current item;
 * onPageSelected moves the filled dot and forwards the event, and the other two page events are
 * only forwarded. getPageCount is the hook that subclasses override to count real pages, and both
 * measuring and drawing go through it.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager, the dot of the current page filled. It listens to the pager
 * itself and hands the page events on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	protected ViewPager viewPager;
	protected ViewPager.OnPageChangeListener pageChangeListener;
	protected int currentPage = 0;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius in pixels, 3dp: on a density-2 screen it is 6.
	 */
	protected float radius;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * context.getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// This replaces the pager's single page listener, so other code must register through
		// setOnPageChangeListener here to keep getting events.
		pager.setOnPageChangeListener(this);
		currentPage = pager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setCurrentItem(int item) {
		currentPage = item;
		invalidate();
	}

	/** Number of dots: the pager's page count. */
	protected int getPageCount() {
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes a slot four radii wide: 5 pages at radius 6 ask for 120x24 pixels, and
		// with no pages room for one dot is still kept.
		int count = Math.max(getPageCount(), 1);
		int w = (int) (count * radius * 4);
		int h = (int) (radius * 4);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getPageCount();
		// A single page, or none, gets no dots.
		if (count <= 1) {
			return;
		}
		float step = radius * 4;
		// Centre of the first dot: width 120, step 24 and 5 dots give 12, then 36, 60, 84 and 108.
		float left = (getWidth() - step * count) / 2f + step / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// The modulo maps positions beyond the count back onto a dot, e.g. position 7 with 3
			// dots fills dot 1.
			paint.setColor(i == currentPage % count ? Color.WHITE : Color.argb(0x80, 0xFF, 0xFF, 0xFF));
			canvas.drawCircle(left + i * step, cy, radius, paint);
		}
	}
}
