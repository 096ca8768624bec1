/*
 * Builds a mixed list in which each ORecipeDetailData row is drawn according to its is_recipe
 * value: -1 is a summary header with author, 0 an article, 1 a recipe with stars, and 2 an
 * ingredient with tags and a heat level. getView first creates or recovers the holder for the
 * row's type, then fills it in a second switch on the same value, so the two switches must agree.
 * Images go through the host BaseActivity's imageLoader, and that activity also supplies
 * displayWidth and the network check.
 */
package com.caltarel.meishi.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.mode.ORecipeDetailData;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageCacheHelper;

import java.util.ArrayList;
import java.util.List;

public class ORecipeDetailAdapter extends BaseAdapter {
	/**
	 * Public. Only the constructor and appendItems fill it.
	 */
	public ArrayList<ORecipeDetailData> items = new ArrayList<ORecipeDetailData>();
	BaseActivity activity;
	
	public ORecipeDetailAdapter(BaseActivity activity,List<ORecipeDetailData> items){
		this.activity = activity;
		// A null list leaves the adapter empty instead of failing.
		if(items!=null){
			this.items.clear();
			this.items.addAll(items);
		}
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

	/**
	 * is_recipe doubles as the view type. The else branch in getView relies on this when it casts
	 * the tag of a recycled view.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).is_recipe;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * items must not be null, because addAll is called on it without a check.
	 */
	public void appendItems(List<ORecipeDetailData> items){
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SummaryViewHolder summaryViewHolder = null;
		DishViewHolder dishViewHolder = null;
		ArticleViewHolder articleViewHolder = null;
		MaterialViewHolder materialViewHolder = null;

		// type is read once and drives both switches: the first builds or recovers the holder, the
		// second fills it.
		int type = items.get(position).is_recipe;
		if(convertView == null){		
			switch (type) {
			case 2://食材
				materialViewHolder = new MaterialViewHolder();
				View.inflate(activity, R.layout.item_material_orecipe_detail_list, null);
				View vvv = View.inflate(activity, R.layout.item_material_normal, null);
				materialViewHolder.iconView = (ImageView) vvv.findViewById(R.id.iv_icon);
				materialViewHolder.heatLevelView = (ImageView) vvv.findViewById(R.id.iv_heat_level);
				materialViewHolder.titleView = (TextView) vvv.findViewById(R.id.tv_title);
				materialViewHolder.heatWordView = (TextView) vvv.findViewById(R.id.tv_heat_word);
				materialViewHolder.tagsLayout = (LinearLayout) vvv.findViewById(R.id.ll_shicai_gongxiao);
				
				// Room left for ingredient tags: the screen width minus 122 dp. It is computed
				// once when the row is created and reused each time the row is recycled.
				materialViewHolder.availableWidth = activity.displayWidth - DensityUtils.dip2px(activity, 122);
				
				vvv.setTag(null);
				vvv.setTag(materialViewHolder);
				convertView = vvv;
				break;
			case 1://菜谱
				dishViewHolder = new DishViewHolder();
				convertView = View.inflate(activity, R.layout.item_activity_menulist2, null);
				dishViewHolder.dishIconView = (ImageView) convertView.findViewById(R.id.dish_icon_item_activity_menulist2);
				dishViewHolder.videoIconView = (ImageView) convertView.findViewById(R.id.iv_has_video);
				dishViewHolder.nameView = (TextView) convertView.findViewById(R.id.dish_name_item_activity_menulist2);
				dishViewHolder.stepTimeView = (TextView) convertView.findViewById(R.id.tv_step_and_time);
				dishViewHolder.flavorView = (TextView) convertView.findViewById(R.id.tv_kouwei_and_gongyi);

				dishViewHolder.star1View = (ImageView) convertView.findViewById(R.id.iv_star_1);
				dishViewHolder.star2View = (ImageView) convertView.findViewById(R.id.iv_star_2);
				dishViewHolder.star3View = (ImageView) convertView.findViewById(R.id.iv_star_3);
				dishViewHolder.star4View = (ImageView) convertView.findViewById(R.id.iv_star_4);
				dishViewHolder.star5View = (ImageView) convertView.findViewById(R.id.iv_star_5);
				convertView.setTag(dishViewHolder);
				break;
			case 0://文章
				articleViewHolder = new ArticleViewHolder();
				convertView = View.inflate(activity, R.layout.item_article_normal, null);
				articleViewHolder.iconView = (ImageView) convertView.findViewById(R.id.article_icon_item_search_result);
				articleViewHolder.nameView = (TextView) convertView.findViewById(R.id.article_name_item_search_result);
				articleViewHolder.descView = (TextView) convertView.findViewById(R.id.article_desc_item_search_result);
				convertView.setTag(articleViewHolder);
				break;
			case -1://文章标题&简介信息
				summaryViewHolder = new SummaryViewHolder();
				convertView = View.inflate(activity, R.layout.item_orecipe_detail_summary, null);
				summaryViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_summary_title);
				summaryViewHolder.authorNameView = (TextView) convertView.findViewById(R.id.tv_author_name);
				summaryViewHolder.createTimeView = (TextView) convertView.findViewById(R.id.tv_create_time);
				summaryViewHolder.descView = (TextView) convertView.findViewById(R.id.tv_descr);
				summaryViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				summaryViewHolder.avatarView = (CircleRecyclingImageView) convertView.findViewById(R.id.iv_author_icon);
				summaryViewHolder.authorInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_author_info);
				summaryViewHolder.authorInfoView = (TextView) convertView.findViewById(R.id.tv_author_info);
				convertView.setTag(summaryViewHolder);
				break;
			}
		}else{
			// A recycled view is assumed to carry the holder that matches this type. Each cast
			// relies on getItemViewType returning the same is_recipe value.
			switch (type) {
			case 0://文章
				articleViewHolder = (ArticleViewHolder) convertView.getTag();
				break;
			case -1://文章简介
				summaryViewHolder = (SummaryViewHolder) convertView.getTag();
				break;
			case 1://菜谱
				dishViewHolder = (DishViewHolder) convertView.getTag();
				break;
			case 2://食材
				materialViewHolder = (MaterialViewHolder) convertView.getTag();
				break;
			}
		}

		// data is final so that the avatar click listener below can read it.
		final ORecipeDetailData data = items.get(position);
		switch (type) {
		case 0://文章
			activity.imageLoader.loadImage(data.titlepic,articleViewHolder.iconView);
			articleViewHolder.nameView.setText(data.title);
			articleViewHolder.descView.setText(data.smalltext);
			break;
		case -1://简介
			summaryViewHolder.nameView.setText(data.title);
			summaryViewHolder.authorNameView.setText(data.user_name);
			summaryViewHolder.createTimeView.setText(data.create_time);
			summaryViewHolder.descView.setText(data.description);
			// The author block is shown only when user_info exists. Hiding it otherwise matters
			// because a recycled header may still show an earlier author.
			if(data.user_info!=null){
				summaryViewHolder.authorInfoLayout.setVisibility(View.VISIBLE);
				activity.imageLoader.loadImage(data.user_info.avatar,summaryViewHolder.avatarView);
				summaryViewHolder.authorInfoView.setText(data.user_info.user_name);
				// A new listener is set on every bind, so a click always uses the data of the row
				// currently shown.
				summaryViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The event is logged only for a non-empty user_id other than "0". The
						// space is opened whenever the network check passes, whatever the user_id.
						if(!TextUtils.isEmpty(data.user_info.user_id) && !"0".equals(data.user_info.user_id)){
							//有用户
							StatisticsHelper.logEvent(activity, "msj4_msjMenuDetail", "authorClick");
						}
						if(activity.isNetWork(activity)){
							Navigator.openOthersSpace(activity, data.user_info.user_id,data.title, "");
						}
					}
				});
			}else{
				summaryViewHolder.authorInfoLayout.setVisibility(View.GONE);
			}
			break;
		case 1://菜谱
			// After the name is set, all five stars are hidden so a recycled row keeps none from
			// its previous item. The rate switch then shows only the stars it needs.
			dishViewHolder.nameView.setText(data.title);
			dishViewHolder.nameView.setText(data.title);
			//获取星级
			dishViewHolder.star1View.setVisibility(View.GONE);
			dishViewHolder.star2View.setVisibility(View.GONE);
			dishViewHolder.star3View.setVisibility(View.GONE);
			dishViewHolder.star4View.setVisibility(View.GONE);
			dishViewHolder.star5View.setVisibility(View.GONE);
			// The rate is rounded half up: 3.5 becomes 4 and 3.4 becomes 3. 0, from a rate below
			// 0.5, shows no star; any other result outside 1 to 5 goes to default and shows all
			// five stars.
			int rate = (int)(data.rate+0.5f);
			switch(rate){
			case 0:
				break;
			case 1:
				dishViewHolder.star1View.setVisibility(View.VISIBLE);
				break;
			case 2:
				dishViewHolder.star1View.setVisibility(View.VISIBLE);
				dishViewHolder.star2View.setVisibility(View.VISIBLE);
				break;
			case 3:
				dishViewHolder.star1View.setVisibility(View.VISIBLE);
				dishViewHolder.star2View.setVisibility(View.VISIBLE);
				dishViewHolder.star3View.setVisibility(View.VISIBLE);
				break;
			case 4:
				dishViewHolder.star1View.setVisibility(View.VISIBLE);
				dishViewHolder.star2View.setVisibility(View.VISIBLE);
				dishViewHolder.star3View.setVisibility(View.VISIBLE);
				dishViewHolder.star4View.setVisibility(View.VISIBLE);
				break;
			case 5:
				dishViewHolder.star1View.setVisibility(View.VISIBLE);
				dishViewHolder.star2View.setVisibility(View.VISIBLE);
				dishViewHolder.star3View.setVisibility(View.VISIBLE);
				dishViewHolder.star4View.setVisibility(View.VISIBLE);
				dishViewHolder.star5View.setVisibility(View.VISIBLE);
				break;
			default:
				dishViewHolder.star1View.setVisibility(View.VISIBLE);
				dishViewHolder.star2View.setVisibility(View.VISIBLE);
				dishViewHolder.star3View.setVisibility(View.VISIBLE);
				dishViewHolder.star4View.setVisibility(View.VISIBLE);
				dishViewHolder.star5View.setVisibility(View.VISIBLE);
				break;
			}

			String stepAndTime = CommonUtils.formatSteps(data.step,data.mt);
			// Visibility is set in both branches because a recycled row keeps whatever the last
			// item left.
			if(data.is_video == 1){
				dishViewHolder.videoIconView.setVisibility(View.VISIBLE);
			}else{
				dishViewHolder.videoIconView.setVisibility(View.GONE);
			}
			dishViewHolder.stepTimeView.setText(stepAndTime);
			//口味
			String kouweiAndGongyi = CommonUtils.joinOrDefault(data.kouwei, data.gongyi);
			dishViewHolder.flavorView.setText(kouweiAndGongyi);
			activity.imageLoader.loadImage(data.titlepic,dishViewHolder.dishIconView);
			break;
		case 2://食材
			// The ingredient picture is loaded with small-image options built from the common
			// loading drawable.
			activity.imageLoader.displayImage(data.image, materialViewHolder.iconView, ImageCacheHelper.getSmallOptions(R.drawable.loading_common_img));
			materialViewHolder.titleView.setText(data.title);
			materialViewHolder.heatWordView.setText(data.heat_word);
			// Old tags are removed because a recycled row still holds the previous ingredient's
			// tags.
			materialViewHolder.tagsLayout.removeAllViews();
			// This working copy is spent below, leaving the holder's budget untouched for the next
			// bind of this row.
			int availableWidth = materialViewHolder.availableWidth;			
			// At most the first two gongxiao entries become tags. gongxiao must not be null.
			for(int i=0;i<data.gongxiao.size() && i<2;i++){
				View tagIconView = View.inflate(activity, R.layout.item_material_tag, null);
				tagIconView.setBackgroundColor(Color.parseColor("#E8E8E8"));
				TextView tagNameView = (TextView) tagIconView.findViewById(R.id.tv);
				tagNameView.setText(data.gongxiao.get(i));
				// The tag is added before rightMargin is set, because addView gives it the
				// LinearLayout.LayoutParams that the cast below needs.
				materialViewHolder.tagsLayout.addView(tagIconView);
				((LinearLayout.LayoutParams)tagIconView.getLayoutParams()).rightMargin = DensityUtils.dip2px(activity, 4);
				// With no limits in either direction, getMeasuredWidth gives the tag's natural
				// width.
				measureView(tagIconView);
				// The tag's width is subtracted and 4 dp added back. Example with a budget of 238
				// px, 4 dp = 8 px: a 120 px tag leaves 238 - 120 + 8 = 126; a second tag of 140 px
				// gives 126 - 140 + 8 = -6, so that tag is removed.
				availableWidth -=tagIconView.getMeasuredWidth();
				availableWidth = availableWidth + DensityUtils.dip2px(activity, 4);
				// A tag that does not fit is removed again after being measured. The loop still
				// goes on to the next entry while fewer than two have been tried.
				if(availableWidth<=0){
					materialViewHolder.tagsLayout.removeView(tagIconView);
				}
			}
			// heat_level 0 clears the icon a reused row may still have; any other heat_level
			// outside 0 to 3 changes neither the icon nor the text colour.
			switch(data.heat_level){
			case 0:
				materialViewHolder.heatLevelView.setBackgroundResource(0);
				break;
			case 3:
				materialViewHolder.heatLevelView.setBackgroundResource(R.drawable.yyxx_icon_high);
				materialViewHolder.heatWordView.setTextColor(Color.parseColor("#333333"));
				break;
			case 2:
				materialViewHolder.heatLevelView.setBackgroundResource(R.drawable.yyxx_icon_mid);
				materialViewHolder.heatWordView.setTextColor(Color.parseColor("#333333"));
				break;
			case 1:
				materialViewHolder.heatLevelView.setBackgroundResource(R.drawable.yyxx_icon_low);
				materialViewHolder.heatWordView.setTextColor(Color.parseColor("#333333"));
				break;
			}
			break;
		}
		return convertView;
	}
	/**
	 * Measures a view with UNSPECIFIED specs in both directions, so the view takes its own wanted
	 * size rather than one imposed by a parent.
	 */
	public void measureView(View childView){
		childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}
	
	/**
	 * Views of a recipe row, found once when the row is inflated and kept as its tag.
	 */
	class DishViewHolder {
		ImageView dishIconView;
		public ImageView videoIconView;
		TextView nameView;
		TextView stepTimeView;
		TextView flavorView;
		public ImageView star1View;
		public ImageView star2View;
		public ImageView star3View;
		public ImageView star4View;
		public ImageView star5View;
		View divider;
	}
	
	/**
	 * Views of the summary header. The bind writes the title into nameView, and authorInfoLayout
	 * is toggled as a whole.
	 */
	class SummaryViewHolder{
		CircleRecyclingImageView avatarView;
		
		TextView nameView;
		TextView titleView;
		TextView descView;
		
		TextView authorNameView;
		TextView createTimeView;
		
		LinearLayout authorInfoLayout;
		TextView authorInfoView;
	}
	/**
	 * availableWidth is the tag budget fixed when the row is created. Each bind copies it and
	 * spends the copy.
	 */
	class MaterialViewHolder{
		ImageView iconView;
		ImageView heatLevelView;
		TextView titleView;
		TextView heatWordView;
		LinearLayout tagsLayout;
		
		int availableWidth;
	}
	class ArticleViewHolder{
		ImageView iconView;
		TextView nameView;
		TextView descView;
	}
}
