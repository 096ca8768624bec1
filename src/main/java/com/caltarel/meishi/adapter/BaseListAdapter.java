package com.caltarel.meishi.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over dataList. Subclasses add rows under the name their screens call
 * (appendItems, addItems or addAll); each appends and refreshes, a null list adds nothing.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> dataList = new ArrayList<T>();

	public void appendItems(List<T> items) {
		if (items != null) {
			dataList.addAll(items);
			notifyDataSetChanged();
		}
	}

	public void addItems(List<T> items) {
		appendItems(items);
	}

	public void addAll(List<T> items) {
		appendItems(items);
	}

	public void replaceItems(List<T> items) {
		dataList.clear();
		appendItems(items);
		notifyDataSetChanged();
	}
}
