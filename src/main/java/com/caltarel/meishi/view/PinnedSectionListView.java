/*
 * On every scroll, finds the nearest pinned-type row at or above the first visible item. When that
 * row changes, it builds a separate copy of it from the adapter, measured to the list's inner
 * width, and dispatchDraw draws the copy over the children. The list's own scroll listener is
 * installed once in the constructor; setOnScrollListener only stores the caller's listener, which
 * the internal listener calls before updating the pinned row.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the last section row scrolled past (a row whose view type the adapter
 * reports as pinned) drawn at the top of the list, with a short shadow under it.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinnedView;
	/**
	 * -1 means no row is pinned; updatePinned rebuilds the view only when this index changes.
	 */
	private int pinnedPosition = -1;
	private boolean shadowVisible = true;
	private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { Color.parseColor("#40000000"), Color.TRANSPARENT });
	private OnScrollListener userScrollListener;

	public PinnedSectionListView(Context context) {
		this(context, null);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				updatePinned(firstVisibleItem);
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	public void setShadowVisible(boolean visible) {
		shadowVisible = visible;
		invalidate();
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		return adapter instanceof PinnedSectionListAdapter && position >= 0 && position < adapter.getCount()
				&& ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	private void updatePinned(int firstVisibleItem) {
		ListAdapter adapter = getAdapter();
		int found = -1;
		if (adapter != null && getChildCount() > 0 && getChildAt(0).getTop() < 0 || firstVisibleItem > 0) {
			// Walks back from the first visible item, capped at the last adapter row, so the
			// header of the section being read wins; e.g. first visible 7 with headers at 0 and 5
			// pins 5.
			for (int p = Math.min(firstVisibleItem, adapter == null ? -1 : adapter.getCount() - 1); p >= 0; p--) {
				if (isPinned(adapter, p)) {
					found = p;
					break;
				}
			}
		}
		if (found != pinnedPosition) {
			pinnedPosition = found;
			pinnedView = null;
			if (found >= 0) {
				// A fresh view, not one of the list's children, so drawing it at the top does not
				// disturb the row that is still scrolling away.
				View v = adapter.getView(found, null, this);
				int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
				v.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
				pinnedView = v;
			}
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			// Offsets by the list's padding so the pinned copy lines up with the rows; the shadow
			// is an 8-pixel band under it.
			canvas.translate(getPaddingLeft(), getPaddingTop());
			pinnedView.draw(canvas);
			if (shadowVisible) {
				shadow.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(), pinnedView.getHeight() + 8);
				shadow.draw(canvas);
			}
			canvas.restore();
		}
	}
}
