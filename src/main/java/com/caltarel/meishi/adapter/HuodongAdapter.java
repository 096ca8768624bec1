/*
 * Lists activities, each with a title, time, short text and a join checkbox. The adapter keeps its
 * own list, filled by the constructor, addItems or replaceItems. Tapping anywhere on a row flips
 * that item's isjoin flag in memory, logs an analytics event and redraws. getView then sets the
 * checkbox from the flag.
 */
package com.caltarel.meishi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.HuodongInfo;
import com.caltarel.meishi.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HuodongAdapter extends BaseAdapter {
	BaseActivity activity;
	List<HuodongInfo> items = new ArrayList<HuodongInfo>();

	public HuodongAdapter(BaseActivity activity, List<HuodongInfo> items) {
		this.activity = activity;
		// addAll copies the elements into the adapter's own list, so later changes to the caller's
		// list do not show here.
		this.items.addAll(items);
	}

	public void addItems(List<HuodongInfo> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void replaceItems(List<HuodongInfo> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HuodongViewHolder viewHolder = null;
		final HuodongInfo data = items.get(position);
		if (convertView == null) {
			viewHolder = new HuodongViewHolder();
			convertView = View.inflate(activity, R.layout.item_works_huodong, null);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
			viewHolder.joinCheckBox = (CheckBox) convertView.findViewById(R.id.cb_join);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HuodongViewHolder) convertView.getTag();
		}
		viewHolder.titleText.setText(data.title);
		viewHolder.timeText.setText(data.time);
		viewHolder.descText.setText(data.smalltext);
		viewHolder.joinCheckBox.setChecked(data.isjoin);
		// A new listener is set on every bind and replaces the one from the row's previous item,
		// so a recycled row acts on the item it now shows. The event name ends with the position;
		// row 2 logs "CookHuodong_item_click_2".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(activity, "ReleaseLast", "CookHuodong_item_click_" + position);
				if (data.isjoin) {
					data.isjoin = false;
				} else {
					data.isjoin = true;
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class HuodongViewHolder {
		TextView titleText;
		public TextView timeText;
		public TextView descText;
		public CheckBox joinCheckBox;
	}
}
