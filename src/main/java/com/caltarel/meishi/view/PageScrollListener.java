/*
 * Compares each onScroll with the last recorded position: first by first-visible index and, within
 * the same row, by the first child's top offset against the threshold. It fires onScrollDown or
 * onScrollUp only when the computed direction differs from the last one reported.
 */
package com.caltarel.meishi.view;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Scroll listener that tells which way a list moves: onScrollDown when the content moves up by
 * more than the threshold (reading further down the list), onScrollUp when it moves back toward
 * the top. Each direction is reported once until the direction changes.
 */
public abstract class PageScrollListener implements AbsListView.OnScrollListener {

	private ListView listView;
	private int scrollThreshold = 0;
	private int lastFirstItem = -1;
	private int lastTop = 0;
	private int direction = 0;

	public abstract void onScrollUp();

	public abstract void onScrollDown();

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setScrollThreshold(int threshold) {
		scrollThreshold = threshold;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		AbsListView list = listView != null ? listView : view;
		if (list == null || list.getChildCount() == 0) {
			return;
		}
		int top = list.getChildAt(0).getTop();
		// The first call with children only records a baseline, so no direction is reported for
		// it.
		if (lastFirstItem < 0) {
			lastFirstItem = firstVisibleItem;
			lastTop = top;
			return;
		}
		int now;
		if (firstVisibleItem != lastFirstItem) {
			now = firstVisibleItem > lastFirstItem ? 1 : -1;
		} else if (Math.abs(top - lastTop) > scrollThreshold) {
			now = top < lastTop ? 1 : -1;
		} else {
			return;
		}
		lastFirstItem = firstVisibleItem;
		lastTop = top;
		if (now != direction) {
			direction = now;
			if (now > 0) {
				onScrollDown();
			} else {
				onScrollUp();
			}
		}
	}
}
