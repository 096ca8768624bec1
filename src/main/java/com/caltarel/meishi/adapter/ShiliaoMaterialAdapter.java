/*
 * Binds a list of materials to rows that show an image, a title, a heat word with a level icon,
 * and up to two tag views drawn from each item's gongxiao list. The tags are rebuilt on every
 * bind. The row's tag area is emptied, tags are inflated and measured with measureView, and any
 * tag that would run past the width kept in the holder is removed again. Items are copied in at
 * construction and appended with addItems, which redraws the list.
 */
package com.caltarel.meishi.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.ShiliaoMaterialListInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageCacheHelper;

import java.util.ArrayList;
import java.util.List;

public class ShiliaoMaterialAdapter extends BaseAdapter {

	public ArrayList<ShiliaoMaterialListInfo> items = new ArrayList<ShiliaoMaterialListInfo>();
	BaseActivity activity;

	public ShiliaoMaterialAdapter(BaseActivity ctx, List<ShiliaoMaterialListInfo> items) {
		this.activity = ctx;
		this.items.addAll(items);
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
	
	public void addItems(List<ShiliaoMaterialListInfo> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MaterialHolder holder = null;
		if (convertView == null) {
			holder = new MaterialHolder();
			convertView = View.inflate(activity, R.layout.item_shiliao_material_list, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			holder.heatLevel = (ImageView)convertView.findViewById(R.id.iv_heat_level);
			holder.title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.heatWord = (TextView)convertView.findViewById(R.id.tv_heat_word);
			holder.gongxiaoLayout = (LinearLayout)convertView.findViewById(R.id.ll_shicai_gongxiao);
			// 功效布局可用的宽度
			holder.maxWidth = activity.displayWidth - DensityUtils.dpToPx(activity, 122.0F);
			convertView.setTag(holder);
		} else {
			holder = (MaterialHolder)convertView.getTag();
		}
		
		ShiliaoMaterialListInfo obj = items.get(position);
		
		activity.imageLoader.displayImage(obj.image, holder.icon,ImageCacheHelper.getSmallOptions(R.drawable.loading_common_img));
		holder.title.setText(obj.title);
		holder.heatWord.setText(obj.heat_word);
		
		
		LinearLayout layout = holder.gongxiaoLayout;
		// Emptied first because a recycled row still holds the previous item's tags.
		layout.removeAllViews();
		// Works on a local copy of the holder's width so each bind starts again from the full
		// width.
		int maxWidth = holder.maxWidth;
		for (int i = 0; i < obj.gongxiao.size(); i++) {
			//功效最多显示两个，超出布局宽度的移除
			if (i >= 2) {
				break;
			}
			View v = View.inflate(activity, R.layout.item_material_tag, null);
			v.setBackgroundColor(Color.parseColor("#E8E8E8"));
			TextView tv = (TextView)v.findViewById(R.id.tv);
			String gongxiao = obj.gongxiao.get(i);
			tv.setText(gongxiao);
			layout.addView(v);
			// Read after addView because a view inflated with no parent has no layout params until
			// LinearLayout assigns its defaults on add.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
			lp.rightMargin = DensityUtils.dpToPx(activity, 4.0F);
			
				measureView(v);
				// Takes each tag's measured width from the remaining width and adds 4dp back. With
				// 300px left, a 200px tag and 4dp at 8px, 108px remains; a next tag of 150px
				// drives it to -34px, so that tag is removed.
				maxWidth -= v.getMeasuredWidth();
				maxWidth += DensityUtils.dpToPx(activity, 4.0F);
				if (maxWidth <= 0) {
					layout.removeView(v);
				}
		}
		// Level 0 clears the level icon, and levels 1 to 3 set an icon and the text color; other
		// values change neither.
		switch (obj.heat_level) {
		case 0:
			holder.heatLevel.setBackgroundResource(0);
			break;
		case 1:
			holder.heatLevel.setBackgroundResource(R.drawable.yyxx_icon_low);
			holder.heatWord.setTextColor(Color.parseColor("#333333"));
			break;
		case 2:
			holder.heatLevel.setBackgroundResource(R.drawable.yyxx_icon_mid);
			holder.heatWord.setTextColor(Color.parseColor("#333333"));
			break;
		case 3:
			holder.heatLevel.setBackgroundResource(R.drawable.yyxx_icon_high);
			holder.heatWord.setTextColor(Color.parseColor("#333333"));
			break;
		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * Measures with no size limit in either direction so getMeasuredWidth gives the view's natural
	 * width before any layout pass.
	 */
	public void measureView(View child) {
		child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	
	
	/**
	 * maxWidth is the width left for this row's tags, fixed when the row is inflated.
	 */
	class MaterialHolder {
		ImageView icon;
		ImageView heatLevel;
		TextView title;
		TextView heatWord;
		LinearLayout gongxiaoLayout;
		int maxWidth;
		
	}
}
