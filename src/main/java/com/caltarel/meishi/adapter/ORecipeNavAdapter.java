/*
 * Lists navigation entries as single text rows and highlights the row whose index equals
 * selectedPosition. selectedPosition is public and starts at 0. Callers change it and must call
 * notifyDataSetChanged for the highlight to move.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.ORecipeDetailNavInfo;

import java.util.ArrayList;
import java.util.List;

public class ORecipeNavAdapter extends BaseAdapter {
	public int selectedPosition;
	ArrayList<ORecipeDetailNavInfo> navItems = new ArrayList<ORecipeDetailNavInfo>();
	Context context;

	public ORecipeNavAdapter(Context context,List<ORecipeDetailNavInfo> navItems){
		this.context = context;
		// navItems must not be null. Its entries are copied into this adapter's own list.
		this.navItems.addAll(navItems);
	}

	@Override
	public int getCount() {
		return navItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry itself, so an item-click handler can read it back from the adapter.
		return navItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavViewHolder holder = null;
		if(convertView == null){
			holder = new NavViewHolder();
			convertView = View.inflate(context, R.layout.item_menu_orecipe_detail, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else{
			holder = (NavViewHolder) convertView.getTag();
		}
		holder.nameView.setText(navItems.get(position).w);
		// Both branches set the text colour and the background, because a recycled row may still
		// carry the other state.
		if(selectedPosition == position){
			//选中
			holder.nameView.setTextColor(context.getResources().getColor(R.color.light_red));
			holder.nameView.setBackgroundResource(R.color.color_6e);
		}else{
			holder.nameView.setTextColor(context.getResources().getColor(R.color.color_69));
			holder.nameView.setBackgroundResource(R.color.bg_main);
		}
		return convertView;
	}

	class NavViewHolder{
		public TextView nameView;
	}
}
