/*
 * Overrides only the page count: a SelectionState adapter that reports isSelected() supplies its
 * own count, and any other adapter, or none, gets the base count.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.caltarel.meishi.adapter.SelectionState;

/**
 * A row of dots under a banner pager, one per real page. For looping adapters (SelectionState
 * answering isSelected()) the real page count is getSelectionCount() and pager position p shows
 * dot p % pageCount. pageCount holds that number after setViewPager.
 */
public class CirclePageIndicator9 extends CirclePageIndicator {

	public int pageCount;

	public CirclePageIndicator9(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(ViewPager pager) {
		super.setViewPager(pager);
		// pageCount is set only here, so it keeps this value until setViewPager runs again, while
		// measuring and drawing call getPageCount afresh.
		pageCount = getPageCount();
	}

	@Override
	protected int getPageCount() {
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		if (adapter instanceof SelectionState && ((SelectionState) adapter).isSelected()) {
			return ((SelectionState) adapter).getSelectionCount();
		}
		return super.getPageCount();
	}
}
