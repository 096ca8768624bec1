/*
 * Displays a list of MaterialHotWordInfo entries as single text rows showing each entry's t field,
 * reusing rows through a tagged view holder.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.MaterialHotWordInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordAdapter extends BaseAdapter {

	Context context;

	public SearchRecordAdapter(Context context, List<MaterialHotWordInfo> items) {
		super();
		this.context = context;
		// A null list is accepted and leaves the adapter empty, so getCount returns 0.
		if (items != null)
			this.items.addAll(items);
	}

	public ArrayList<MaterialHotWordInfo> items = new ArrayList<MaterialHotWordInfo>();

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// getItem and getItemId return null and 0, so callers read items directly by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		SearchRecordViewHolder holder;
		if (convertView == null) {
			holder = new SearchRecordViewHolder();
			convertView = View.inflate(context, R.layout.item_search_records, null);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (SearchRecordViewHolder) convertView.getTag();
		}
		// The text comes from the entry at the row's position; items is public, so callers that
		// change it must refresh the list themselves.
		holder.textView.setText(items.get(position).t);

		return convertView;
	}

	class SearchRecordViewHolder {
		public TextView textView;

	}

}
