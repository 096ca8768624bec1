/*
 * Lists flavor filter options as text rows and highlights the selected one; setSelected stores the
 * choice and redraws all rows. Each row keeps its TextView in a holder stored in the view's tag,
 * so recycled views skip findViewById.
 */
package com.caltarel.meishi.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.CommonUtils;

public class FlavorFilterAdapter extends BaseAdapter {

	BaseActivity activity;
	public String[] options;
	private String selected;
	
	public FlavorFilterAdapter(BaseActivity activity, String[] options) {
		this.activity = activity;
		this.options = options;
	}

	public void setSelected(String selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return options.length;
	}

	@Override
	public Object getItem(int position) {
		return options[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlavorViewHolder vh;
		if (convertView == null) {
			vh = new FlavorViewHolder();
			convertView = View.inflate(activity, R.layout.item_time_condition_select, null);
			vh.label = (TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		} else {
			vh = (FlavorViewHolder)convertView.getTag();
		}
		vh.label.setText(options[position]);
		// Since && binds before ||, this reads as (selected is "口味" and the row is "不限") or the
		// row equals selected; a null selected highlights nothing.
		if ("口味".equals(selected) && "不限".equals(options[position])
				|| options[position].equals(selected)) {
			vh.label.setBackgroundResource(R.color.light_red);
			vh.label.setTextColor(Color.WHITE);
		} else {
			vh.label.setBackgroundResource(R.drawable.item_condition_activity_menulist_selector);
			vh.label.setTextColor(CommonUtils.parseHexColor("666666"));
		}
		return convertView;
	}

	class FlavorViewHolder {
		public TextView label;
	}

}
