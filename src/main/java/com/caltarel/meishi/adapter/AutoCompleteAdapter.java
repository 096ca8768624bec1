/*
 * Supplies suggestion strings to an autocomplete view and passes a tapped suggestion to a
 * listener. Callers push each new suggestion list through updateItems. The filter does no
 * matching; it republishes whatever list the adapter already holds, so the dropdown always shows
 * the last pushed list. Each row's text view sends its click back to this adapter's onClick, which
 * forwards the row text.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.caltarel.meishi.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter implements View.OnClickListener, Filterable {
	private Filter filter;
	private List<String> items;
	private OnSuggestionSelectedListener listener;
	private LayoutInflater inflater;

	public interface OnSuggestionSelectedListener {
		void onSuggestionSelected(String suggestion);

	}

	public AutoCompleteAdapter(Context context, OnSuggestionSelectedListener listener) {
		items = new ArrayList<String>();
		inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	public List<String> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_autocompletetext, null);
			// The text view is kept in the row's tag, so a recycled row can skip findViewById.
			tv = (TextView) convertView.findViewById(R.id.textview1);
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		tv.setText(items.get(position));
		// The click listener sits on the text view itself, so onClick gets that view and can read
		// the suggestion text from it.
		tv.setOnClickListener(this);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new AutoCompleteFilter();
		return filter;
	}

	/**
	 * The entries are copied into the adapter's own list, so later changes to the caller's list
	 * show up only after another call.
	 */
	public void updateItems(ArrayList<String> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// With no listener, taps on suggestions do nothing.
			if (listener != null)
				listener.onSuggestionSelected(tv.getText().toString());
		}
	}

	private class AutoCompleteFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// The constraint is ignored and the current list is returned, so an empty list
			// invalidates the dropdown and any other count refreshes it.
			results.values = items;
			results.count = items.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
