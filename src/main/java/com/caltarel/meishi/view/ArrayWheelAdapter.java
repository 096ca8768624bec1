/*
 * Exposes an array to a wheel-style list: the count is the array length, each title is the
 * element's toString, and getKind returns the index given at construction.
 */
package com.caltarel.meishi.view;

public class ArrayWheelAdapter<T> implements TitledItems {

	/**
	 * 表示没有条目选中
	 */
	public static final int NO_SELECTION = -1;

	private T[] items;
	private int selectedIndex;

	public ArrayWheelAdapter(T[] items, int selectedIndex) {
		this.items = items;
		this.selectedIndex = selectedIndex;
	}

	public ArrayWheelAdapter(T[] items) {
		this(items, NO_SELECTION);
	}

	@Override
	public String getTitle(int index) {
		// Indexes outside the array give null instead of throwing.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public int getKind() {
		return selectedIndex;
	}

}
