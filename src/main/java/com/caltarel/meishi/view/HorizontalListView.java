/*
 * Lays an adapter's item views side by side in one horizontal LinearLayout inside the scroll view.
 * setAdapter moves the data observer from the old adapter to the new one and fills the row. Each
 * data change empties the row and asks the adapter for every view again, attaching a click handler
 * that passes the position on to the item click listener.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A sideways scrolling row of an adapter's item views (the menu bar of an official recipe): the
 * row is rebuilt whenever the adapter's data changes, and a tap on an item reaches the item click
 * listener with its position.
 */
public class HorizontalListView extends HorizontalScrollView {

	/** True while a finger drags the row; the screen clears it when the finger lifts. */
	public static boolean isDragging;

	private final LinearLayout row;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Both change and invalidation rebuild the whole row, since it keeps no per-item state.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	private void fill() {
		row.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// No convertView is passed, so every rebuild creates fresh views, one per adapter
			// item.
			final View item = adapter.getView(i, null, row);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						// There is no AdapterView parent, so the listener receives null for that
						// argument and must not rely on it.
						itemClickListener.onItemClick(null, item, position, adapter.getItemId(position));
					}
				}
			});
			row.addView(item);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			isDragging = true;
		}
		return super.onTouchEvent(ev);
	}
}
