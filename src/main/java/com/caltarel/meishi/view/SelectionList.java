/*
 * An ArrayList whose add, remove and clear overrides report the resulting size to one listener;
 * only these three call it, so other ways of changing the list stay silent.
 */
package com.caltarel.meishi.view;

import java.util.ArrayList;

/**
 * A list of selected items that tells its listener the new size after every add, remove or clear.
 */
public class SelectionList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;
	private OnSizeChangeListener listener;

	public interface OnSizeChangeListener {
		void onSizeChanged(int sum);
	}

	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean add(T item) {
		boolean added = super.add(item);
		notifySize();
		return added;
	}

	@Override
	public boolean remove(Object item) {
		boolean removed = super.remove(item);
		// Nothing is reported when the item was absent; clear, by contrast, reports even on an
		// empty list, with 0.
		if (removed) {
			notifySize();
		}
		return removed;
	}

	@Override
	public void clear() {
		super.clear();
		notifySize();
	}

	private void notifySize() {
		if (listener != null) {
			listener.onSizeChanged(size());
		}
	}
}
