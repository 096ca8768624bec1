/*
 * Binds a shopping list that mixes material rows, dish rows and an "其他" header, choosing one of
 * three row layouts from each entry's item_type. getView creates or reuses a row, takes its holder
 * from the view tag, then fills it for that type. Material rows show whether the item is bought
 * and, when is_c is "1", a tips link; clicking it opens MaterialDetailActivity for that material.
 * A dish row takes its dish fields from the entry after it.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.ShoppingListInfo;
import com.caltarel.meishi.ui.MaterialDetailActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.util.NetStateCache;

import java.util.ArrayList;

/**
 * Description：买菜清单界面的adapter
 */
public class ShoppingListAdapter extends BaseAdapter {

	/**
	 * 材料的元素view缓存
	 * 
	 */
	class MaterialItemHolder{
		View nameLayout;
		ImageView pointView;
		public TextView nameText;
		public TextView countText;
		public View lineView;
		TextView tipsText;
		View bottomLine;
	}
	
	/**
	 * 菜的元素的view缓存
	 * 
	 */
	class DishItemHolder{
		
		public ImageView videoIcon;//视频标识
		ImageView dishIcon;//icon
		TextView dishName;//名字
		TextView stepAndTime;//步骤时间
		TextView tasteAndCraft;//口味工艺
		View stepIcon;//步骤图标
		View tasteIcon;//口味工艺图标
		RatingBar ratingBar;//ratingbar
		View bottomDivider;//底线
		View mask;//蒙层
		ImageView arrowRight;//向右箭头
		View divider;//色差
	}
	
	/**
	 * 买菜清单中,材料选购技巧点击的listener
	 * 
	 */
	class ShoppingClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// With no connection, only a toast is shown; nothing is logged or opened.
			if (!NetStateCache.isNetworkConnected(context)) {
				Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_LONG).show();
				return;
			}
			
			// The clicked view's tag is the row's ShoppingListInfo, set on each bind in getView; a
			// view with no tag does nothing.
			ShoppingListInfo  item=(ShoppingListInfo) v.getTag();
			if (item!=null) {
				StatisticsHelper.logEvent(context, "msj4_shoppingList", "toMaterialDetail");
				// The detail screen gets the material id, the material name as title and the
				// list's name as pre_title.
				Intent intent=new Intent(context,MaterialDetailActivity.class);
				intent.putExtra("id", item.material_id);
				intent.putExtra("title",item.material_name);
				intent.putExtra("pre_title", "买菜清单");
				context.startActivity(intent);
			}
		}
		
		
	}
	
	private ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
	/**
	 * 数据源
	 */
	ArrayList<ShoppingListInfo> items = new ArrayList<ShoppingListInfo>();
		
	/**
	 * 已经买过的颜色
	 */
	int backgroundColor;

	/**
	 * 点击监听器
	 */
	ShoppingClickListener clickListener;
	
	
	Context context;
	
	// 屏幕参数
	WindowManager windowManager;
	// 屏幕密度
	int screenDensity;
	

	/**
	 * shoppingList must not be null; its entries are added to items at once, so later additions to
	 * the caller's list are not seen. screenDensity holds densityDpi, read once for the margin set
	 * in getView.
	 */
	public ShoppingListAdapter(Context context,ArrayList<ShoppingListInfo> shoppingList) {
		this.context=context;
		items.addAll(shoppingList);
		clickListener=new ShoppingClickListener();
		//获取屏幕密度
		windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics=new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenDensity=displayMetrics.densityDpi;
		// Background colour for bought rows, parsed from a hex string written without '#'.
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
		
		// Both branches of the inner test give item_type, so the view type is item_type itself and
		// must be 0, 1 or 2 to fit getViewTypeCount. An empty list returns 0, though no row is
		// requested then.
		return items.size() == 0 ? 0 : (items.get(position).item_type == 2 ?2 : items.get(position).item_type);
	}

	@Override
	public int getViewTypeCount() {
		// Three layouts: 0 is a material row, 1 a dish row, 2 the "其他" header.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MaterialItemHolder materialItemHolder = null;//数据源为材料的时候,用于缓冲元素
		DishItemHolder dishItemHolder = null;//数据源为菜名的时候,用于缓冲元素
		// 没有view的缓存
		if (convertView == null) {
			// 创建View和ViewHolder
			switch (getItemViewType(position)) {
			case 0:// 材料
				materialItemHolder = new MaterialItemHolder();
				
				convertView = View.inflate(context, R.layout.item_material_shoppinglist, null);
				
				materialItemHolder.nameLayout = convertView.findViewById(R.id.ll_tv_material_name);
				materialItemHolder.pointView = (ImageView) convertView.findViewById(R.id.iv_point);
				materialItemHolder.nameText = (TextView) convertView.findViewById(R.id.tv_material_name);
				materialItemHolder.countText = (TextView) convertView.findViewById(R.id.tv_material_count);
				materialItemHolder.lineView = convertView.findViewById(R.id.v_line);
				materialItemHolder.tipsText = (TextView) convertView.findViewById(R.id.tv_xuangoujiqiao);
				materialItemHolder.bottomLine = convertView.findViewById(R.id.v_item_bottom_line);
				// One shared listener serves every tips link; the material it opens comes from the
				// tag set at bind time.
				materialItemHolder.tipsText.setOnClickListener(clickListener);
				DensityUtils.adjustTextPadding(materialItemHolder.tipsText);
				// The name block's right margin leaves room for the tips link: 20dp in integer
				// pixels plus the link's measured width. At 480 dpi, 20 * 480 / 160 = 60 px.
				// Multiplying before dividing matters: at 120 dpi it gives 15, while 120 / 160
				// first would give 0.
				RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) materialItemHolder.nameLayout.getLayoutParams();
				// 添加margin给选购技巧留位置
				layoutParams.setMargins(0, 0,20 * screenDensity / DisplayMetrics.DENSITY_DEFAULT+materialItemHolder.tipsText.getMeasuredWidth(), 0);
				
				convertView.setTag(materialItemHolder);
				break;

			case 1:// 菜名

				dishItemHolder = new DishItemHolder();

				convertView = View.inflate(context, R.layout.item_material_type_name_shoppinglist2, null);
				
				dishItemHolder.dishIcon=(ImageView) convertView.findViewById(R.id.dish_icon_item_activity_menulist2);//菜的icon
				dishItemHolder.videoIcon=(ImageView) convertView.findViewById(R.id.iv_has_video);//视频标识
				dishItemHolder.dishName=(TextView) convertView.findViewById(R.id.dish_name_item_activity_menulist2);//菜名
				dishItemHolder.stepAndTime=(TextView) convertView.findViewById(R.id.tv_step_and_time);//步骤时间
				dishItemHolder.tasteAndCraft=(TextView) convertView.findViewById(R.id.tv_kouwei_and_gongyi);//口味工艺
				dishItemHolder.bottomDivider=convertView.findViewById(R.id.v_bottom_divider);//底线
				dishItemHolder.stepIcon=convertView.findViewById(R.id.iv_icon_step_and_time);//步骤时间图标
				dishItemHolder.tasteIcon=convertView.findViewById(R.id.iv_icon_kouwei_and_gongyi);//口味工艺图标
				dishItemHolder.ratingBar=(RatingBar) convertView.findViewById(R.id.rb_dish_rate);//ratingbar
				dishItemHolder.divider=convertView.findViewById(R.id.v_divider);//色差
				
				// The bottom divider is made visible once, at inflation, and is not changed on
				// rebind.
				dishItemHolder.bottomDivider.setVisibility(View.VISIBLE);
				
				//获取蒙层
				dishItemHolder.mask=convertView.findViewById(R.id.v_mask_item_activity_menulist2);
				
				dishItemHolder.arrowRight=(ImageView) convertView.findViewById(R.id.iv_arrow_right);//向右箭头
				convertView.setTag(dishItemHolder);

				break;

			// The header layout has no holder; its TextView is looked up on every bind.
			case 2:
				convertView = View.inflate(context,R.layout.item_material_type_name_shoppinglist, null);
				break;
			}
		} else {
			// 有view的缓存
			switch (getItemViewType(position)) {
			case 0:// 材料

				materialItemHolder = (MaterialItemHolder) convertView.getTag();

				break;

			case 1:// 菜名

				dishItemHolder = (DishItemHolder) convertView.getTag();

				break;
			}
		}

		switch (getItemViewType(position)) {
		case 0:
			materialItemHolder.nameText.setText(items.get(position).material_name);// 材料名称
			materialItemHolder.countText.setText(items.get(position).material_count);// 材料用量
			// Both branches set the line, dot, background and name colour, so a recycled row never
			// keeps the previous item's look. Any bought value other than 0 counts as bought.
			if (items.get(position).bought==0) {// 没有勾画
				
				materialItemHolder.lineView.setVisibility(View.GONE);
				
				materialItemHolder.pointView.setBackgroundResource(R.drawable.shape_circle_point_bg_not_bought_shoppinglist);// 没有勾画点的颜色
				
				convertView.setBackgroundColor(Color.WHITE);// 没有勾画item的颜色
				
				materialItemHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_63));
			}else{// 勾画过了
				
				materialItemHolder.lineView.setVisibility(View.VISIBLE);
				
				materialItemHolder.pointView.setBackgroundResource(R.drawable.shape_circle_point_bg_bought_shoppinglist);// 勾画后点的颜色
				
				convertView.setBackgroundColor(backgroundColor);// 勾画后item的颜色
				
				materialItemHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_69));
			}
			
			// is_c is compared with the string "1". A null or other value hides the link with
			// INVISIBLE, which keeps its space, so the margin reserved for it still fits.
			if ("1".equals(items.get(position).is_c)) {
				
				materialItemHolder.tipsText.setVisibility(View.VISIBLE);
			}else {
				
				materialItemHolder.tipsText.setVisibility(View.INVISIBLE);
			}
			// This tag is how the shared click listener knows which material to open.
			materialItemHolder.tipsText.setTag(items.get(position));
			break;

		case 1:
			
			//最前面无色差条,往后是有色差条的
			if(position == 0){
				// The first row has no colour strip; every later dish row shows one.
				dishItemHolder.divider.setVisibility(View.GONE);
			}else{
				dishItemHolder.divider.setVisibility(View.VISIBLE);
			}
			
			dishItemHolder.mask.setVisibility(View.GONE);
			
			// Dish fields come from the next entry, not this one, so a type-1 entry must be
			// followed by another. If it is last, get(position + 1) throws
			// IndexOutOfBoundsException. A null next entry leaves the row's earlier content in
			// place.
			ShoppingListInfo item=items.get(position+1);
			if (item!=null) {
				
				dishItemHolder.dishName.setText(item.dish_name);
				
				String str=CommonUtils.formatSteps(item.cook_step, item.cook_time);//步骤时间
				
				dishItemHolder.stepAndTime.setText(str);
				
				// The step icon is hidden when the formatted step text is empty or null.
				if ("".equals(str) || null == str) {
					dishItemHolder.stepIcon.setVisibility(View.GONE);
				}else {
					dishItemHolder.stepIcon.setVisibility(View.VISIBLE);
				}
				
				if (item.is_video==1) {//此道菜为视频
					
					dishItemHolder.videoIcon.setVisibility(View.VISIBLE);
				}else {
					
					dishItemHolder.videoIcon.setVisibility(View.GONE);
				}
				// Adding 0.5 before the int cast rounds to the nearest whole star for non-negative
				// rates: 3.5 gives 4 and 3.4 gives 3.
				int rating=(int)(item.rate+0.5);
				dishItemHolder.ratingBar.setRating(rating);
				//口味工艺
				String tasteAndCraftText=CommonUtils.joinOrDefault(item.dish_kouwei,item.dish_kouwei);
				dishItemHolder.tasteAndCraft.setText(tasteAndCraftText);
				// The taste icon follows its text the same way and shows only when the text is not
				// empty.
				if ("".equals(tasteAndCraftText) || null == tasteAndCraftText) {//口味图标
					dishItemHolder.tasteIcon.setVisibility(View.GONE);
				}else {
					dishItemHolder.tasteIcon.setVisibility(View.VISIBLE);
				}
				
				if (item.titlepic!=null) {
					imageLoader.loadImage(item.titlepic, dishItemHolder.dishIcon);
				}	
				
				// INVISIBLE rather than GONE keeps the row layout the same with or without a dish
				// id.
				if (item.dish_id!=null) {//若菜Id不为空,箭头可见
					dishItemHolder.arrowRight.setVisibility(View.VISIBLE);
				}else {//菜Id为空,箭头不可见
					dishItemHolder.arrowRight.setVisibility(View.INVISIBLE);
				}
				
			}			
			
			break;

		case 2:
			
			// Every type-2 row shows the fixed text "其他".
			TextView goods=((TextView) convertView.findViewById(R.id.tv_material_type_name));
			goods.setText("其他");
			
			break;

		}
		return convertView;
	}
}
