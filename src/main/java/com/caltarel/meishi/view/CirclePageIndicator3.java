/*
 * Counts dots from a looping adapter's public items list, found by reflection, and falls back to
 * the adapter's own count when there is no such list. Every count also refreshes the public
 * pageCount field, so measuring and drawing keep it current.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Page dots for a looping pager, whose adapter reports a huge page count and keeps its real pages
 * in a public list named items: one dot per real page. pageCount holds that number after
 * setViewPager and each measure.
 */
public class CirclePageIndicator3 extends CirclePageIndicator {

	public int pageCount = 0;

	public CirclePageIndicator3(Context context) {
		super(context);
	}

	public CirclePageIndicator3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(android.support.v4.view.ViewPager pager) {
		super.setViewPager(pager);
		pageCount = getPageCount();
	}

	@Override
	protected int getPageCount() {
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		if (adapter == null) {
			return 0;
		}
		try {
			// getField finds only public fields, so a non-public items list falls to the adapter
			// count; e.g. an items list of 4 behind a huge count gives 4 dots.
			Field items = adapter.getClass().getField("items");
			Object list = items.get(adapter);
			if (list instanceof List) {
				pageCount = ((List<?>) list).size();
				return pageCount;
			}
		} catch (Exception e) {
			// no list of real pages: the adapter's count is the page count
		}
		pageCount = adapter.getCount();
		return pageCount;
	}
}
