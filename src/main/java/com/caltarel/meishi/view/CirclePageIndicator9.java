package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.caltarel.meishi.adapter.SelectionState;

/**
 * A row of dots under a banner pager, one per real page. For looping adapters (SelectionState
 * answering isSelected()) the real page count is getSelectionCount() and pager position p shows
 * dot p % pageCount.
 */
public class CirclePageIndicator9 extends View implements ViewPager.OnPageChangeListener {

	public int pageCount;
	private int currentItem;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator9(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.setOnPageChangeListener(this);
		PagerAdapter adapter = pager.getAdapter();
		if (adapter instanceof SelectionState && ((SelectionState) adapter).isSelected()) {
			pageCount = ((SelectionState) adapter).getSelectionCount();
		} else {
			pageCount = adapter == null ? 0 : adapter.getCount();
		}
		currentItem = pageCount == 0 ? 0 : pager.getCurrentItem() % pageCount;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setCurrentItem(int item) {
		currentItem = item;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		if (pageCount > 0) {
			currentItem = position % pageCount;
			invalidate();
		}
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
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (pageCount * 12 * density), widthMeasureSpec),
				resolveSize((int) (12 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pageCount <= 1) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float step = 12 * density;
		float radius = 3 * density;
		float left = (getWidth() - pageCount * step) / 2 + step / 2;
		for (int i = 0; i < pageCount; i++) {
			paint.setColor(i == currentItem ? Color.WHITE : Color.parseColor("#80ffffff"));
			canvas.drawCircle(left + i * step, getHeight() / 2f, radius, paint);
		}
	}
}
