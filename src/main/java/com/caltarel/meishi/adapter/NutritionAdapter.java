/*
 * Lists nutrition elements as rows of three texts: title, val and day_need. Rows are inflated from
 * item_nutritiondetail and recycled through a holder stored as the view's tag.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.NutritionElementInfo;

import java.util.ArrayList;
import java.util.List;

public class NutritionAdapter extends BaseAdapter{
	List<NutritionElementInfo> nutritionList = new ArrayList<NutritionElementInfo>();
	Context context;
	/**
	 * data must not be null, because addAll is called on it directly. Its entries are copied into
	 * this adapter's own list.
	 */
	public NutritionAdapter(Context context,List<NutritionElementInfo> data){
		this.context = context;
		nutritionList.addAll(data);
	}
	@Override
	public int getCount() {
		return nutritionList.size();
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
		NutritionViewHolder holder = null;
		if(convertView == null){
			holder = new NutritionViewHolder();
			convertView = View.inflate(context, R.layout.item_nutritiondetail, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_element_name);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_element_content);
			holder.dailyView = (TextView) convertView.findViewById(R.id.tv_element_required_daily);
			// Storing the holder as the tag lets a recycled row skip the three findViewById
			// lookups.
			convertView.setTag(holder);
		}else{
			holder = (NutritionViewHolder) convertView.getTag();
		}
		// All three texts are set on every bind, so a recycled row shows nothing from its previous
		// element.
		holder.nameView.setText(nutritionList.get(position).title);
		holder.contentView.setText(nutritionList.get(position).val);
		holder.dailyView.setText(nutritionList.get(position).day_need);
		return convertView;
	}

	class NutritionViewHolder{
		public TextView nameView;
		public TextView contentView;
		public TextView dailyView;
	}
}
