package com.caltarel.meishi.view;

import java.util.List;

public class ArrayWheelAdapter2<T> implements TitledItems {

	private List<T> items;
	private int currentItem;
    /**
     * -1 means no item is marked as current. getKind() returns it unchanged.
     */
    public static final int DEFAULT_INDEX= -1;
    
	public ArrayWheelAdapter2(List<T> items,int currentItem) {
		this.items = items;
		this.currentItem= currentItem;
	}
	
	public ArrayWheelAdapter2(List<T> items) {
		this(items, DEFAULT_INDEX);
	}

	@Override
	public String getTitle(int i) {
		// An index outside the list gives null instead of throwing.
		return i >= 0 && i < items.size() ? items.get(i).toString() : null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getKind() {
		return currentItem;
	}

	
}
