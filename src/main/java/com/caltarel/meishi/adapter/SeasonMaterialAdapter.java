/*
 * Shows seasonal materials in the same row layout the search list uses for its material rows. Each
 * row binds the image, title, heat text, up to two gongxiao tags and a heat level icon. Both
 * bottom dividers are hidden on every row. Rows are recycled through a ViewHolder kept in each
 * view's tag, and appendItems adds to the end and refreshes.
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
import com.caltarel.meishi.mode.SeasonMaterialInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 时令食材的适配器
 */
public class SeasonMaterialAdapter extends BaseAdapter {

	public ArrayList<SeasonMaterialInfo> items = new ArrayList<SeasonMaterialInfo>();
	BaseActivity activity;

	/**
	 * items must not be null, because ArrayList.addAll throws NullPointerException on null.
	 */
	public SeasonMaterialAdapter(BaseActivity act, List<SeasonMaterialInfo> items) {
		this.activity = act;
		this.items.addAll(items);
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

	/**
	 * There is no null check: a null argument throws NullPointerException from addAll before the
	 * refresh.
	 */
	public void appendItems(List<SeasonMaterialInfo> _items) {
		items.addAll(_items);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		SeasonMaterialInfo info = items.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_material_normal, null);
			vh.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.heatLevelIcon = (ImageView) convertView.findViewById(R.id.iv_heat_level);
			vh.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			vh.heatWordView = (TextView) convertView.findViewById(R.id.tv_heat_word);
			vh.divider10 = convertView.findViewById(R.id.v_bottom_divider10);
			vh.divider = convertView.findViewById(R.id.v_bottom_divider);
			vh.tagLayout = (LinearLayout) convertView.findViewById(R.id.ll_shicai_gongxiao);
			vh.tagWidth = activity.displayWidth - DensityUtils.dip2px(activity, 122);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Both dividers are hidden on every bind, so no row in this list shows a bottom divider.
		vh.divider.setVisibility(View.GONE);
		vh.divider10.setVisibility(View.GONE);
		activity.imageLoader.loadImage(info.image, vh.icon);
		vh.titleView.setText(info.title);
		vh.heatWordView.setText(info.heat_word);
		// A recycled row keeps its previous item's tags, so they are cleared before new ones are
		// added.
		vh.tagLayout.removeAllViews();
		int availableWidth = vh.tagWidth;
		for (int i = 0; i < info.gongxiao.size(); i++) {
			if (i >= 2)
				break;
			// 添加功效的Tag
			View tagItem = View.inflate(activity, R.layout.item_material_tag, null);
			tagItem.setBackgroundColor(Color.parseColor("#E8E8E8"));
			TextView tagView = (TextView) tagItem.findViewById(R.id.tv);
			tagView.setText(info.gongxiao.get(i));
			vh.tagLayout.addView(tagItem);
			// 为tag设置右间距
			LinearLayout.LayoutParams ll_params = (LinearLayout.LayoutParams) tagItem.getLayoutParams();
			ll_params.rightMargin = DensityUtils.dip2px(activity, 4f);
			// 测量View的实际尺寸
			measureView(tagItem);
			// Each tag takes its measured width and gives back 4dp, and a tag that brings the
			// remaining width to 0 or below is removed. With 4dp as 8px, 150px left and a 160px
			// tag give -2, so that tag is dropped.
			availableWidth -= tagItem.getMeasuredWidth();
			availableWidth += DensityUtils.dip2px(activity, 4f);
			if (availableWidth <= 0) {
				vh.tagLayout.removeView(tagItem);
			}
		}
		// Level 0 clears the icon a recycled row may still have; levels outside 0 to 3 keep
		// whatever icon and color the recycled row already had.
		switch (info.heat_level) {
		case 0:
			vh.heatLevelIcon.setBackgroundResource(0);
			break;
		case 1:
			vh.heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_low);
			vh.heatWordView.setTextColor(Color.parseColor("#333333"));
			break;
		case 2:
			vh.heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_mid);
			vh.heatWordView.setTextColor(Color.parseColor("#333333"));
			break;
		case 3:
			vh.heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_high);
			vh.heatWordView.setTextColor(Color.parseColor("#333333"));
			break;
		}
		return convertView;
	}

	/**
	 * 宽高均不受限制地测量view(工具方法)
	 * 
	 * @param child
	 */
	public void measureView(View child) {
		child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	/**
	 * Child views are found once, when the row is inflated. tagWidth comes from the activity's
	 * screen width and is the budget the tag loop starts from.
	 */
	class ViewHolder {
		ImageView icon;
		TextView titleView;
		TextView heatWordView;
		ImageView heatLevelIcon;
		LinearLayout tagLayout;
		public View divider;
		public View divider10;
		/**
		 * 标签列表的可用宽度（屏幕宽度减去122dp）
		 */
		int tagWidth;
	}

}
