/*
 * Binds a mixed list of DishInfo rows to a ListView. It inflates an article layout when is_recipe
 * is 0 and a recipe layout when it is 1. The rows live in the base adapter's list, which the
 * constructor fills and which appendDishes and replaceDishes later change, each followed by
 * notifyDataSetChanged so the list redraws. getView reuses recycled rows through holder objects
 * kept in each view's tag, then fills text, rating stars, info icons and the title image for each
 * row.
 */
package com.caltarel.meishi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.CommonUtils;

import java.util.List;

public class DishListAdapter2 extends BaseListAdapter<DishInfo> {

	/**
	 * Used as the Context for inflating rows and as the source of the imageLoader that getView
	 * calls.
	 */
	BaseActivity activity;
	int itemCount;
	/** The base adapter's rows, under the names this adapter and its screen read. */
	final java.util.ArrayList<DishInfo> l = dataList;
	public final java.util.ArrayList<DishInfo> dishes = dataList;

	/**
	 * Copies the given rows into the base list; a null list skips the copy.
	 */
	public DishListAdapter2(BaseActivity context, List<DishInfo> items) {
		this.activity = context;

		if (items != null) {
			this.l.clear();
			this.l.addAll(items);
		}
	}

	@Override
	public int getCount() {
		return l.size();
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
	 * Adds to the end without clearing, so earlier rows stay. notifyDataSetChanged must follow any
	 * change to l so the ListView asks again for the count and the views.
	 */
	public void appendDishes(List<DishInfo> dishes) {
		l.addAll(dishes);
		notifyDataSetChanged();
	}

	/**
	 * Clears before adding so the list holds only the new rows; a null argument empties the list
	 * and still refreshes it.
	 */
	public void replaceDishes(List<DishInfo> items) {
		l.clear();
		if (items != null) {
			l.addAll(items);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns is_recipe directly as the view type, so every row's is_recipe must be 0 or 1 to fit
	 * the range that getViewTypeCount declares. The ListView hands getView a recycled view only
	 * from the same type.
	 */
	@Override
	public int getItemViewType(int position) {
		int item_type = l.get(position).is_recipe;
		return item_type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Switches on is_recipe twice: the first pass builds or recovers the holder for that type, and
	 * the second fills it. The holder cast on a recycled view matches because recycled views come
	 * back only for the same view type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleHolder articleHolder = null;
		DishHolder dishHolder = null;
		DishInfo dish = l.get(position);
		int is_recipe = dish.is_recipe;
		if (convertView == null) {
			switch (is_recipe) {
			case 0:
				articleHolder = new ArticleHolder();
				convertView = View.inflate(activity, R.layout.item_article_normal, null);
				articleHolder.icon = (ImageView) convertView.findViewById(R.id.article_icon_item_search_result);
				articleHolder.name = (TextView) convertView.findViewById(R.id.article_name_item_search_result);
				articleHolder.desc = (TextView) convertView.findViewById(R.id.article_desc_item_search_result);
				convertView.setTag(articleHolder);
				break;
			case 1:
				dishHolder = new DishHolder();
				convertView = View.inflate(activity, R.layout.item_activity_menulist2, null);
				dishHolder.dishIcon = (ImageView) convertView.findViewById(R.id.dish_icon_item_activity_menulist2);
				dishHolder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_has_video);
				dishHolder.name = (TextView) convertView.findViewById(R.id.dish_name_item_activity_menulist2);
				dishHolder.stepTime = (TextView) convertView.findViewById(R.id.tv_step_and_time);
				dishHolder.kouwei = (TextView) convertView.findViewById(R.id.tv_kouwei_and_gongyi);
				dishHolder.stepIcon = convertView.findViewById(R.id.iv_icon_step_and_time);
				dishHolder.kouweiIcon = convertView.findViewById(R.id.iv_icon_kouwei_and_gongyi);
				dishHolder.star1 = (ImageView)convertView.findViewById(R.id.iv_star_1);
				dishHolder.star2 = (ImageView)convertView.findViewById(R.id.iv_star_2);
				dishHolder.star3 = (ImageView)convertView.findViewById(R.id.iv_star_3);
				dishHolder.star4 = (ImageView)convertView.findViewById(R.id.iv_star_4);
				dishHolder.star5 = (ImageView)convertView.findViewById(R.id.iv_star_5);
				convertView.setTag(dishHolder);
				break;
			default:
				break;
			}
		} else {
			switch (is_recipe) {
			case 0:
				articleHolder = (ArticleHolder)convertView.getTag();
				break;
			case 1:
				dishHolder = (DishHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch (is_recipe) {
		case 0:
			activity.imageLoader.loadImage(dish.titlepic, articleHolder.icon);
			articleHolder.name.setText(dish.title);
			articleHolder.desc.setText(dish.smalltext);
			break;
		case 1:
			dishHolder.name.setText(l.get(position).title);
			float rate = l.get(position).rate;
			// Adding 0.5 and truncating rounds half up for non-negative rates: 3.4 becomes 3.9 and
			// gives 3, while 3.5 becomes 4.0 and gives 4.
			int r = (int)(rate + 0.5F);
			// Values from 0 to 5 show that many stars, 0 coming from a rate under 0.5. Anything
			// else shows all five. Each case sets all five stars because a recycled row keeps the
			// previous item's stars.
			switch (r) {
			case 5:
				dishHolder.star1.setVisibility(View.VISIBLE);
				dishHolder.star2.setVisibility(View.VISIBLE);
				dishHolder.star3.setVisibility(View.VISIBLE);
				dishHolder.star4.setVisibility(View.VISIBLE);
				dishHolder.star5.setVisibility(View.VISIBLE);
				break;
			case 4:
				dishHolder.star1.setVisibility(View.VISIBLE);
				dishHolder.star2.setVisibility(View.VISIBLE);
				dishHolder.star3.setVisibility(View.VISIBLE);
				dishHolder.star4.setVisibility(View.VISIBLE);
				dishHolder.star5.setVisibility(View.GONE);
				break;
			case 3:
				dishHolder.star1.setVisibility(View.VISIBLE);
				dishHolder.star2.setVisibility(View.VISIBLE);
				dishHolder.star3.setVisibility(View.VISIBLE);
				dishHolder.star4.setVisibility(View.GONE);
				dishHolder.star5.setVisibility(View.GONE);
				break;
			case 2:
				dishHolder.star1.setVisibility(View.VISIBLE);
				dishHolder.star2.setVisibility(View.VISIBLE);
				dishHolder.star3.setVisibility(View.GONE);
				dishHolder.star4.setVisibility(View.GONE);
				dishHolder.star5.setVisibility(View.GONE);
				break;
			case 1:
				dishHolder.star1.setVisibility(View.VISIBLE);
				dishHolder.star2.setVisibility(View.GONE);
				dishHolder.star3.setVisibility(View.GONE);
				dishHolder.star4.setVisibility(View.GONE);
				dishHolder.star5.setVisibility(View.GONE);
				break;
			case 0:
				dishHolder.star1.setVisibility(View.GONE);
				dishHolder.star2.setVisibility(View.GONE);
				dishHolder.star3.setVisibility(View.GONE);
				dishHolder.star4.setVisibility(View.GONE);
				dishHolder.star5.setVisibility(View.GONE);
				break;
			default:
				dishHolder.star1.setVisibility(View.VISIBLE);
				dishHolder.star2.setVisibility(View.VISIBLE);
				dishHolder.star3.setVisibility(View.VISIBLE);
				dishHolder.star4.setVisibility(View.VISIBLE);
				dishHolder.star5.setVisibility(View.VISIBLE);
				break;
			}
			String stepAndTime = CommonUtils.formatSteps(dish.step, dish.mt);
			dishHolder.stepTime.setText(stepAndTime);
			// Hides the step icon when the formatted text is null or empty, so an empty line has
			// no icon beside it. Both branches set visibility because the row may be a reused one.
			if (stepAndTime == null || "".equals(stepAndTime)) {
				dishHolder.stepIcon.setVisibility(View.GONE);
			} else {
				dishHolder.stepIcon.setVisibility(View.VISIBLE);
			}
			String kouweiAndGongxiao = CommonUtils.joinOrDefault(dish.kouwei, dish.gongyi);
			// Sets visibility in both branches so a reused row does not keep the video mark of the
			// previous dish.
			if (dish.is_video == 1) {
				dishHolder.videoIcon.setVisibility(View.VISIBLE);
			} else {
				dishHolder.videoIcon.setVisibility(View.GONE);
			}
			dishHolder.kouwei.setText(kouweiAndGongxiao);
			if (kouweiAndGongxiao == null || "".equals(kouweiAndGongxiao)) {
				dishHolder.kouweiIcon.setVisibility(View.GONE);
			} else {
				dishHolder.kouweiIcon.setVisibility(View.VISIBLE);
			}
            activity.imageLoader.loadImage(dish.titlepic, dishHolder.dishIcon);
			break;
		default:
			break;
		}

		return convertView;
	}

	
	/**
	 * Caches the recipe row's child views. They are found once at inflation and kept in the view's
	 * tag, so rebinding avoids findViewById.
	 */
	class DishHolder {
		ImageView dishIcon;
		public ImageView videoIcon;
		TextView name;
		TextView stepTime;
		TextView kouwei;
		View stepIcon;
		View kouweiIcon;
		public ImageView star1;
		public ImageView star2;
		public ImageView star3;
		public ImageView star4;
		public ImageView star5;
		public RatingBar rating;
	}

	/**
	 * Caches the article row's icon, title and summary views in the same way.
	 */
	class ArticleHolder {
		ImageView icon;
		TextView name;
		TextView desc;
	}
}
