/*
 * Turns off the parent list's swipe flag at construction and adapts this class's own refresh and
 * scroll interfaces onto the parent's, so callers written against these nested types need no
 * change.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * The pull-to-refresh list of the hot lists' pages: CollectionRefreshListView2's pull header and
 * refresh without its swipe-to-delete, with the listener and scroll callback shapes its callers
 * implement.
 */
public class CollectionRefreshListView extends CollectionRefreshListView2 {

	public CollectionRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		swipeEnabled = false;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnScrollCallBack {
		public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/**
	 * The listener is captured in a wrapper; the parent only ever sees the wrapper, which calls
	 * straight through.
	 */
	public void setonRefreshListener(final OnRefreshListener listener) {
		super.setonRefreshListener(new CollectionRefreshListView2.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	public void setOnScrollCallBack(final OnScrollCallBack callback) {
		// Renames the callback: the parent's onScroll is forwarded as onScrolled with the same
		// arguments.
		super.setOnScrollCallBack(new CollectionRefreshListView2.OnScrollCallback() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				callback.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}
}
