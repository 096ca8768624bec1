/*
 * Binds a shopping list of material rows and material-type header rows, with item_type choosing
 * between the two layouts. getView creates or reuses a row, takes its holder from the view tag,
 * then fills it. Material rows show whether the item is bought and may show a tips link. With the
 * network up, the link opens MaterialDetailActivity for the material in its tag.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.ShoppingListInfo;
import com.caltarel.meishi.ui.MaterialDetailActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.NetStateCache;

import java.util.ArrayList;

public class ShoppingMaterialAdapter extends BaseAdapter {

	/**
	 * Views of one material row, cached in the row's tag.
	 */
	class MaterialItemHolder {

		View nameLayout;
		ImageView pointView;
		public TextView nameText;
		public TextView countText;
		public View lineView;
		TextView tipsText;
		View bottomLine;
	}

	/**
	 * Title view of one type header row, cached in its tag.
	 */
	class MaterialTypeHolder {

		public TextView typeName;
	}

	class MaterialClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// With no connection, only a toast is shown; nothing opens and nothing is logged.
			if (!NetStateCache.isNetworkConnected(activity)) {
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_LONG).show();
				return;
			}
			
			// The tag is the row's ShoppingListInfo, set on each bind. The event is logged after
			// the activity starts, and only when there is an item.
			ShoppingListInfo  item=(ShoppingListInfo) v.getTag();
			if (item!=null) {
				Intent intent=new Intent(activity,MaterialDetailActivity.class);
				intent.putExtra("id", item.material_id);
				intent.putExtra("title",item.material_name);
				intent.putExtra("pre_title", "买菜清单");
				activity.startActivity(intent);
				StatisticsHelper.logEvent(activity, "msj4_shoppingList", "materialXGJQ");
			}
		}

	}

	Activity activity;
	
	// 屏幕参数
	WindowManager windowManager;
	// 屏幕密度
	int screenDensity;

	ArrayList<ShoppingListInfo> items = new ArrayList<ShoppingListInfo>();

	int backgroundColor;

	MaterialClickListener clickListener;

	/**
	 * shoppingList must not be null; its entries are added to items. The display's densityDpi is
	 * read once for the margin set in getView.
	 */
	public ShoppingMaterialAdapter(Activity activity, ArrayList<ShoppingListInfo> shoppingList) {
		this.activity = activity;
		this.items.addAll(shoppingList);
		windowManager = (WindowManager) activity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		
		DisplayMetrics displayMetrics=new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenDensity=displayMetrics.densityDpi;
		
		clickListener=new MaterialClickListener();
		// Background colour for bought material rows.
		backgroundColor = CommonUtils.parseHexColor("ebebeb");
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

		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// item_type is used directly as the view type, so every entry needs 0 (material) or 1
		// (header) to fit a type count of 2. An empty list returns 0.
		return items.size() == 0 ? 0 : items.get(position).item_type;

	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MaterialItemHolder materialItemHolder = null;
		MaterialTypeHolder materialTypeHolder = null;
		// 没有view的缓存
		if (convertView == null) {
			// 创建View和ViewHolder
			switch (getItemViewType(position)) {
			case 0:// 材料
				materialItemHolder = new MaterialItemHolder();
				convertView = View.inflate(activity, R.layout.item_material_shoppinglist, null);
				
				materialItemHolder.nameLayout = convertView.findViewById(R.id.ll_tv_material_name);
				
				materialItemHolder.pointView = (ImageView) convertView.findViewById(R.id.iv_point);
				materialItemHolder.nameText = (TextView) convertView.findViewById(R.id.tv_material_name);
				materialItemHolder.countText = (TextView) convertView.findViewById(R.id.tv_material_count);
				materialItemHolder.lineView = convertView.findViewById(R.id.v_line);
				materialItemHolder.tipsText = (TextView) convertView.findViewById(R.id.tv_xuangoujiqiao);
				materialItemHolder.bottomLine = convertView.findViewById(R.id.v_item_bottom_line);
				
				// One shared listener serves all tips links; the material comes from the tag set
				// at bind time.
				materialItemHolder.tipsText.setOnClickListener(clickListener);
				DensityUtils.adjustTextPadding(materialItemHolder.tipsText);
				
				// The right margin leaves room for the tips link: 20 * densityDpi / 160 px plus
				// the link's measured width, for example 30 px at 240 dpi plus that width.
				RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) materialItemHolder.nameLayout.getLayoutParams();
				// 添加margin给选购技巧留位置
				layoutParams.setMargins(0, 0,20 * screenDensity / DisplayMetrics.DENSITY_DEFAULT+materialItemHolder.tipsText.getMeasuredWidth(), 0);
				
				convertView.setTag(materialItemHolder);
				break;

			case 1://种类标题
				materialTypeHolder = new MaterialTypeHolder();
				convertView = View.inflate(activity, R.layout.item_material_type_name_shoppinglist, null);
				materialTypeHolder.typeName = (TextView) convertView.findViewById(R.id.tv_material_type_name);
				convertView.setTag(materialTypeHolder);
				break;

			}
		} else {
			// 有view的缓存
			switch (getItemViewType(position)) {
			case 0:// 材料
				materialItemHolder = (MaterialItemHolder) convertView.getTag();
				break;

			case 1:// 标题
				materialTypeHolder = (MaterialTypeHolder) convertView.getTag();
				break;
			}
		}

		switch (getItemViewType(position)) {
		case 0:
			materialItemHolder.nameText.setText(items.get(position).material_name);// 材料名称
			materialItemHolder.countText.setText(items.get(position).material_count);// 材料用量
			// Both branches set every attribute that depends on bought, so a recycled row carries
			// nothing over. Any value other than 0 counts as bought.
			if (items.get(position).bought==0) {// 没有勾画
				
				materialItemHolder.lineView.setVisibility(View.GONE);
				
				materialItemHolder.pointView.setBackgroundResource(R.drawable.shape_circle_point_bg_not_bought_shoppinglist);// 没有勾画点的颜色
				
				convertView.setBackgroundColor(Color.WHITE);// 没有勾画item的颜色
				
				materialItemHolder.nameText.setTextColor(activity.getResources().getColor(R.color.color_63));
			}else{// 勾画过了
				
				materialItemHolder.lineView.setVisibility(View.VISIBLE);
				
				materialItemHolder.pointView.setBackgroundResource(R.drawable.shape_circle_point_bg_bought_shoppinglist);// 勾画后点的颜色
				
				convertView.setBackgroundColor(backgroundColor);// 勾画后item的颜色
				
				materialItemHolder.nameText.setTextColor(activity.getResources().getColor(R.color.color_69));
			}
			
			// Any value other than the string "1" hides the link with INVISIBLE, which keeps its
			// space.
			if ("1".equals(items.get(position).is_c)) {
				
				materialItemHolder.tipsText.setVisibility(View.VISIBLE);
			}else {
				
				materialItemHolder.tipsText.setVisibility(View.INVISIBLE);
			}
			// The shared click listener reads this tag to find the material to open.
			materialItemHolder.tipsText.setTag(items.get(position));
			break;

		case 1:
			// Header rows show the entry's material_type_name.
			materialTypeHolder.typeName.setText(items.get(position).material_type_name);
			break;

		default:
			break;
		}
		return convertView;
	}
}
