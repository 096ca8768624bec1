// Stand-in for the slide-expandable list library's SlideExpandableListAdapter: wraps a list adapter; a row's toggle button opens its expandable part, closing the one open before.
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public class SlideExpandableListAdapter implements WrapperListAdapter {
	private final ListAdapter wrapped;
	private final int toggleButtonId;
	private final int expandableViewId;
	private int openPosition = -1;
	private View openView;

	public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
		this.wrapped = wrapped;
		this.toggleButtonId = toggleButtonId;
		this.expandableViewId = expandableViewId;
	}

	/** collapseLastOpen: closes the open row; false when none was open */
	public boolean d() {
		if (openPosition == -1) {
			return false;
		}
		if (openView != null && openView.getTag(expandableViewId) instanceof Integer
				&& (Integer) openView.getTag(expandableViewId) == openPosition) {
			openView.setVisibility(View.GONE);
		}
		openPosition = -1;
		openView = null;
		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = wrapped.getView(position, convertView, parent);
		final View toggle = view.findViewById(toggleButtonId);
		final View expandable = view.findViewById(expandableViewId);
		if (toggle != null && expandable != null) {
			expandable.setTag(expandableViewId, position);
			expandable.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
			if (position == openPosition) {
				openView = expandable;
			}
			toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (openPosition == position) {
						d();
					} else {
						d();
						openPosition = position;
						openView = expandable;
						// The part is shown at once with no slide animation, unlike the library,
						// which animates the expand and the collapse.
						expandable.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		return view;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}
}
