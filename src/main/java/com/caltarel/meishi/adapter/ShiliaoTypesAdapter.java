/*
 * Shows a list of categories in which item_type 0 rows are blank spacers and item_type 1 rows show
 * a title, an icon and a divider. The icon is taken from iconRes by list position, so spacer rows
 * use up indexes too and the list may hold at most seven items. A title row's divider is hidden
 * when the next item is a spacer.
 */
package com.caltarel.meishi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.ShiliaoTypesInfo;
import com.caltarel.meishi.ui.ShiliaoActivity;

import java.util.ArrayList;
import java.util.List;

public class ShiliaoTypesAdapter extends BaseAdapter {
	
	ArrayList<ShiliaoTypesInfo> items = new ArrayList<ShiliaoTypesInfo>();
	ShiliaoActivity activity;
	
	public ShiliaoTypesAdapter(ShiliaoActivity ctx, List<ShiliaoTypesInfo> items) {
		this.activity = ctx;
		this.items.addAll(items);
	}

	/**
	 * Holds seven entries, one per list position; entries at spacer positions are never read.
	 */
	int[] iconRes = new int[]{R.drawable.cp_icon102,R.drawable.zybj_icon102,
			R.drawable.ysmf_icon102,R.drawable.ysmf_icon102,R.drawable.sysc_icon102,
			R.drawable.jjsc_icon102,R.drawable.jjsc_icon102};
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).item_type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TypeHolder holder = null;
		int item_type = getItemViewType(position);
		
		if (convertView == null) {
			switch (item_type) {
			case 0:
				convertView = new View(activity);
				// Sets the spacer height to activity.density times 32/160, in pixels. The spacer
				// has no tag because there is nothing to rebind.
				convertView.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,(int)(activity.density * 32 / 160.0F)));
				break;
			case 1:
				holder = new TypeHolder();
				convertView = View.inflate(activity, R.layout.item_shiliao, null);
				holder.title = (TextView)convertView.findViewById(R.id.tv_title);
				holder.divider = convertView.findViewById(R.id.v_divider);
				holder.icon = (ImageView)convertView.findViewById(R.id.iv_shiliao_icon);
				convertView.setTag(holder);
				break;
			default:
				break;
			}
		} else {
			// Only title rows have a holder to recover; a recycled spacer is returned as it is.
			switch (item_type) {
			case 1:
				holder = (TypeHolder)convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch (item_type) {
		case 1:
			holder.title.setText(items.get(position).t);
			// Gives two specific titles their own colors. Other titles keep whatever color the
			// view had, which on a recycled row can be one of those two.
			if ("适宜食材".equals(items.get(position).t)) {
				holder.title.setTextColor(activity.getResources().getColor(R.color.color_shiyishicai));
			} else if ("禁忌食材".equals(items.get(position).t)) {
				holder.title.setTextColor(activity.getResources().getColor(R.color.tab_name_main_selected));
			}
			holder.icon.setImageResource(iconRes[position]);
			// Skipped for the last row, so its divider keeps the visibility it had from inflation
			// or from its previous use.
			if (position + 1 < items.size()) {
				if (items.get(position + 1).item_type == 0) {
					holder.divider.setVisibility(View.GONE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	class TypeHolder {
		public View divider;
		public ImageView icon;
		public TextView title;
	}

}
