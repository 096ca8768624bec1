/*
 * Builds the pages of the home recommendation pager. Each entry's type chooses one of four
 * builders: ingredients, authors, recipe menus or an advertisement. Each builder inflates its
 * layout and fills up to three slots from the entry's obj list, making slots past the list
 * INVISIBLE. Three shared click listeners read the slot's HomeTop2tuijianObj from the clicked
 * view's tag. When online they log an event named with the slot's index and start a detail screen;
 * offline they show a toast. Positions come from an effectively endless count and wrap by modulo,
 * while the SelectionState methods report the loop flag and the real entry count.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.mode.HomeTop2tuijianObj;
import com.caltarel.meishi.mode.NewHomeTuijianTop2Info;
import com.caltarel.meishi.ui.MaterialDetailActivity;
import com.caltarel.meishi.ui.RecipeDetailActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.util.NetStateCache;

import java.util.List;

public class HomeRecommendPagerAdapter extends PagerAdapter implements
		SelectionState {

	/**
	 * Stored by reference, not copied. getCount calls size() on it directly, so it must not be
	 * null.
	 */
	List<NewHomeTuijianTop2Info> items;
	Activity activity;
	ImageLoaderHelper imageLoader;

	/**
	 * Page name given to every click event that the three slot listeners log; the ads page uses
	 * its own event name instead.
	 */
	String pageName = "main3_HomePage";
	/**
	 * Only returned by isSelected. getCount does not read it, so two or more items always give the
	 * endless count.
	 */
	boolean loop;

	public HomeRecommendPagerAdapter(Activity activity,
			ImageLoaderHelper imageLoader, List<NewHomeTuijianTop2Info> items,
			boolean loop) {
		super();
		this.items = items;
		this.loop = loop;
		this.activity = activity;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {

		// An empty list gives no pages and one item gives a single fixed page. Two or more give
		// Integer.MAX_VALUE, which instantiateItem wraps: position 10 with 4 items shows item 2.
		return items.size() == 0 ? 0 : items.size() == 1 ? 1 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		// Maps the virtual position onto the real list, so the same entry comes back every size()
		// pages.
		final NewHomeTuijianTop2Info item = items.get(position % items.size());
		// Each of types 1 to 4 builds its own layout; any other type gets an empty page.
		switch (item.type) {
		case 1:
			view = createIngredientView(item);
			break;
		case 2:
			view = createDarenView(item);
			break;
		case 3:
			view = createMenuView(item);
			break;
		case 4:
			// Ads get the wrapped index, which becomes the suffix of their click event name.
			view = createAdsView(item, position % items.size());
			break;
		default:
			// Unknown types get a blank View, so the pager still has a page at that position.
			view = new View(activity);
			break;
		}
		// The page view is also returned as the page's key, which is what isViewFromObject's
		// identity check expects.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		final View v = (View) object;
		// Removes the page that instantiateItem added. Every page is inflated anew, so nothing is
		// kept for reuse.
		container.removeView(v);
	}

	@Override
	public boolean isSelected() {
		return loop;
	}

	@Override
	public int getSelectionCount() {
		return items.size();
	}

	/**
	 * Shared by every ingredient icon. The tag set by createIngredientView supplies the id, the
	 * title and the slot index (1 to 3), and the index names the event, for example
	 * tuijian_shicai_click_2 for the second icon. A view without a tag is ignored.
	 */
	OnClickListener ingredientClickListener = new OnClickListener() {

		
		@Override
		public void onClick(View v) {
			HomeTop2tuijianObj obj = (HomeTop2tuijianObj) v.getTag();
			if (obj == null) {
				return;
			}
			// Offline taps log nothing and open nothing; they only show a toast.
			if (NetStateCache.isNetworkConnected(activity)) {
				StatisticsHelper.logEvent(activity, pageName,"tuijian_shicai_click_" + obj.index);
				Intent intent = new Intent(activity, MaterialDetailActivity.class);
				intent.putExtra("id", obj.id);
				intent.putExtra("title", obj.title);
				intent.putExtra("pre_title", "返回");
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}

		}
	};
	/**
	 * Used only on author avatars. A missing, empty or "0" user id means there is no profile to
	 * open, so the tap is dropped before the connectivity check.
	 */
	OnClickListener authorClickListener = new OnClickListener() {
		

		@Override
		public void onClick(View v) {
			HomeTop2tuijianObj obj = (HomeTop2tuijianObj) v.getTag();
			if (obj == null || TextUtils.isEmpty(obj.user_id)
					|| "0".equals(obj.user_id)) {
				return;
			}
			if (NetStateCache.isNetworkConnected(activity)) {
				StatisticsHelper.logEvent(activity, pageName,"tuijian_danren_click_" + obj.index);
				Navigator.openOthersSpace(activity, obj.user_id, "返回", "");
			} else {
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Attached to whole menu rows rather than single images. It opens the recipe detail with the
	 * tagged id and title and logs tuijian_caidan_click_ plus the row index.
	 */
	OnClickListener recipeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			HomeTop2tuijianObj obj = (HomeTop2tuijianObj) v.getTag();
			if (obj == null) {
				return;
			}
			if (NetStateCache.isNetworkConnected(activity)) {
				StatisticsHelper.logEvent(activity, pageName,"tuijian_caidan_click_" + obj.index);
				Intent intent = new Intent(activity, RecipeDetailActivity.class);
				intent.putExtra("recipe_id", obj.id);
				intent.putExtra("title", obj.title);
				intent.putExtra("pre_title", "菜单");
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Shows the entry's title and, when obj is non-empty, only its first element: image, title and
	 * description. The whole page becomes clickable through ClickInfoListener, which receives the
	 * element's jump target, its tracking URL and an event id built from the wrapped index, for
	 * example homeTj_item_3. With no elements the page shows just the title and has no click
	 * handler.
	 */
	private View createAdsView(NewHomeTuijianTop2Info item, int index) {
		View view = View.inflate(activity, R.layout.item_home_tj_ads, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_tj_title);
		tv_title.setText(CommonUtils.nullToEmpty(item.title));
		if (item.obj != null && item.obj.size() > 0) {
			HomeTop2tuijianObj obj = item.obj.get(0);
			ImageView iv_gd_img = (ImageView) view
					.findViewById(R.id.iv_gd_img);
			imageLoader.loadImage(obj.photo, iv_gd_img);

			TextView tv_gd_title = (TextView) view
					.findViewById(R.id.tv_gd_title);
			TextView tv_gd_desc = (TextView) view.findViewById(R.id.tv_gd_desc);

			tv_gd_title.setText(CommonUtils.nullToEmpty(obj.title));
			tv_gd_desc.setText(CommonUtils.nullToEmpty(obj.descr));
			view.setOnClickListener(new ClickInfoListener(activity, "返回",
					obj.jump, "page_umengEvent", "homeTj_item_" + index,
					obj.click_trackingURL));
		}
		return view;
	}

	/**
	 * Fills up to three recipe-menu rows, each with a title, a description and up to three preview
	 * images from that element's recipes list. Each recipes list is read with size(), so it must
	 * be non-null. If obj is null or empty, no row is filled or hidden, and the layout's defaults
	 * show.
	 */
	private View createMenuView(NewHomeTuijianTop2Info item) {
		View view = View.inflate(activity, R.layout.item_home_tj_caidan, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_tj_title);
		tv_title.setText(CommonUtils.nullToEmpty(item.title));

		LinearLayout ll_caidan_item_1 = (LinearLayout) view
				.findViewById(R.id.ll_caidan_item_1);
		LinearLayout ll_caidan_item_2 = (LinearLayout) view
				.findViewById(R.id.ll_caidan_item_2);
		LinearLayout ll_caidan_item_3 = (LinearLayout) view
				.findViewById(R.id.ll_caidan_item_3);
		if (item.obj != null && item.obj.size() > 0) {
			///////////////// 第一个 /////////////////////////////////
			HomeTop2tuijianObj obj = item.obj.get(0);
			// The index is written into the shared data object itself. recipeClickListener reads
			// it later to name the click event.
			obj.index = 1;
			ll_caidan_item_1.setTag(obj);
			ll_caidan_item_1.setOnClickListener(recipeClickListener);
			ImageView iv_caidan_icon1_1 = (ImageView) view
					.findViewById(R.id.iv_caidan_icon1_1);
			ImageView iv_caidan_icon2_1 = (ImageView) view
					.findViewById(R.id.iv_caidan_icon2_1);
			ImageView iv_caidan_icon3_1 = (ImageView) view
					.findViewById(R.id.iv_caidan_icon3_1);
			TextView tv_caidan_name_1 = (TextView) view
					.findViewById(R.id.tv_caidan_name_1);
			TextView tv_caidan_num_1 = (TextView) view
					.findViewById(R.id.tv_caidan_num_1);
			tv_caidan_name_1.setText(CommonUtils.nullToEmpty(obj.title));
			tv_caidan_num_1.setText(CommonUtils.nullToEmpty(obj.descr));
			
			// An image loads only if the recipes list reaches that slot, so with two recipes the
			// third icon is left unloaded.
			if(obj.recipes.size()>0){
				imageLoader.loadImage(obj.recipes.get(0), iv_caidan_icon1_1);
			}
			if(obj.recipes.size()>1){
				imageLoader.loadImage(obj.recipes.get(1), iv_caidan_icon2_1);
			}
			if(obj.recipes.size()>2){
				imageLoader.loadImage(obj.recipes.get(2), iv_caidan_icon3_1);
			}
			/////////////////// 第二个//////////////////////////////////
			if (item.obj.size() > 1) {
				ll_caidan_item_2.setVisibility(View.VISIBLE);
				HomeTop2tuijianObj obj2 = item.obj.get(1);
				obj2.index = 2;
				ll_caidan_item_2.setTag(obj2);
				ll_caidan_item_2.setOnClickListener(recipeClickListener);
				ImageView iv_caidan_icon1_2 = (ImageView) view
						.findViewById(R.id.iv_caidan_icon1_2);
				ImageView iv_caidan_icon2_2 = (ImageView) view
						.findViewById(R.id.iv_caidan_icon2_2);
				ImageView iv_caidan_icon3_2 = (ImageView) view
						.findViewById(R.id.iv_caidan_icon3_2);
				TextView tv_caidan_name_2 = (TextView) view
						.findViewById(R.id.tv_caidan_name_2);
				TextView tv_caidan_num_2 = (TextView) view
						.findViewById(R.id.tv_caidan_num_2);

				tv_caidan_name_2.setText(CommonUtils.nullToEmpty(obj2.title));
				tv_caidan_num_2.setText(CommonUtils.nullToEmpty(obj2.descr));
				if(obj2.recipes.size()>0){
					imageLoader.loadImage(obj2.recipes.get(0), iv_caidan_icon1_2);
				}
				if(obj2.recipes.size()>1){
					imageLoader.loadImage(obj2.recipes.get(1), iv_caidan_icon2_2);
				}
				if(obj2.recipes.size()>2){
					imageLoader.loadImage(obj2.recipes.get(2), iv_caidan_icon3_2);
				}
			}else{
				// INVISIBLE rather than GONE keeps the row's space, so the rows that remain stay
				// in place.
				ll_caidan_item_2.setVisibility(View.INVISIBLE);
			}
			
			 // 第三个
			if (item.obj.size() > 2) {
				ll_caidan_item_3.setVisibility(View.VISIBLE);
				HomeTop2tuijianObj obj3 = item.obj.get(2);
				obj3.index = 3;
				ll_caidan_item_3.setTag(obj3);
				ll_caidan_item_3.setOnClickListener(recipeClickListener);
				ImageView iv_caidan_icon1_3 = (ImageView) view
						.findViewById(R.id.iv_caidan_icon1_3);
				ImageView iv_caidan_icon2_3 = (ImageView) view
						.findViewById(R.id.iv_caidan_icon2_3);
				ImageView iv_caidan_icon3_3 = (ImageView) view
						.findViewById(R.id.iv_caidan_icon3_3);
				TextView tv_caidan_name_3 = (TextView) view
						.findViewById(R.id.tv_caidan_name_3);
				TextView tv_caidan_num_3 = (TextView) view
						.findViewById(R.id.tv_caidan_num_3);
				tv_caidan_name_3.setText(CommonUtils.nullToEmpty(obj3.title));
				tv_caidan_num_3.setText(CommonUtils.nullToEmpty(obj3.descr));
				if(obj3.recipes.size()>0){
					imageLoader.loadImage(obj3.recipes.get(0), iv_caidan_icon1_3);
				}
				if(obj3.recipes.size()>1){
					imageLoader.loadImage(obj3.recipes.get(1), iv_caidan_icon2_3);
				}
				if(obj3.recipes.size()>2){
					imageLoader.loadImage(obj3.recipes.get(2), iv_caidan_icon3_3);
				}
			}else{
				ll_caidan_item_3.setVisibility(View.INVISIBLE);
			}
			
		}

		return view;
	}

	/**
	 * Fills up to three author slots. Only the round avatar is clickable, and it is tagged with
	 * its element for authorClickListener. Slot 1 keeps whatever visibility the layout gives it,
	 * while slots 2 and 3 are shown or hidden by the list size. An empty or null obj leaves every
	 * slot untouched.
	 */
	private View createDarenView(NewHomeTuijianTop2Info item) {
		View view = View.inflate(activity, R.layout.item_home_tj_daren, null);
		TextView tv_tj_title = (TextView) view.findViewById(R.id.tv_tj_title);
		tv_tj_title.setText(CommonUtils.nullToEmpty(item.title));
		LinearLayout ll_daren_item_1 = (LinearLayout) view
				.findViewById(R.id.ll_daren_item_1);
		LinearLayout ll_daren_item_2 = (LinearLayout) view
				.findViewById(R.id.ll_daren_item_2);
		LinearLayout ll_daren_item_3 = (LinearLayout) view
				.findViewById(R.id.ll_daren_item_3);
		if (item.obj != null && item.obj.size() > 0) {
			HomeTop2tuijianObj obj = item.obj.get(0);
			obj.index = 1;
			CircleRecyclingImageView iv_author_icon_1 = (CircleRecyclingImageView) view
					.findViewById(R.id.iv_author_icon_1);
			iv_author_icon_1.setTag(obj);
			iv_author_icon_1.setOnClickListener(authorClickListener);
			TextView tv_author_name_1 = (TextView) view
					.findViewById(R.id.tv_author_name_1);
			TextView tv_author_num_1 = (TextView) view
					.findViewById(R.id.tv_author_num_1);
			TextView tv_author_desc_1 = (TextView) view
					.findViewById(R.id.tv_author_desc_1);

			// descr fills the num text and level fills the desc text; the same mapping is used for
			// all three slots.
			imageLoader.loadImage(obj.avatar, iv_author_icon_1);
			tv_author_name_1.setText(CommonUtils.nullToEmpty(obj.user_name));
			tv_author_num_1.setText(CommonUtils.nullToEmpty(obj.descr));
			tv_author_desc_1.setText(CommonUtils.nullToEmpty(obj.level));
			if (item.obj.size() > 1) {
				ll_daren_item_2.setVisibility(View.VISIBLE);
				HomeTop2tuijianObj obj2 = item.obj.get(1);
				obj2.index = 2;
				CircleRecyclingImageView iv_author_icon_2 = (CircleRecyclingImageView) view
						.findViewById(R.id.iv_author_icon_2);
				TextView tv_author_name_2 = (TextView) view
						.findViewById(R.id.tv_author_name_2);
				TextView tv_author_num_2 = (TextView) view
						.findViewById(R.id.tv_author_num_2);
				TextView tv_author_desc_2 = (TextView) view
						.findViewById(R.id.tv_author_desc_2);

				iv_author_icon_2.setTag(obj2);
				iv_author_icon_2.setOnClickListener(authorClickListener);
				imageLoader.loadImage(obj2.avatar, iv_author_icon_2);
				tv_author_name_2.setText(CommonUtils.nullToEmpty(obj2.user_name));
				tv_author_num_2.setText(CommonUtils.nullToEmpty(obj2.descr));
				tv_author_desc_2.setText(CommonUtils.nullToEmpty(obj2.level));
			}else{
				ll_daren_item_2.setVisibility(View.INVISIBLE);
			}
			if (item.obj.size() > 2) {
				ll_daren_item_3.setVisibility(View.VISIBLE);
				HomeTop2tuijianObj obj3 = item.obj.get(2);
				obj3.index = 3;
				CircleRecyclingImageView iv_author_icon_3 = (CircleRecyclingImageView) view
						.findViewById(R.id.iv_author_icon_3);
				TextView tv_author_name_3 = (TextView) view
						.findViewById(R.id.tv_author_name_3);
				TextView tv_author_num_3 = (TextView) view
						.findViewById(R.id.tv_author_num_3);
				TextView tv_author_desc_3 = (TextView) view
						.findViewById(R.id.tv_author_desc_3);

				imageLoader.loadImage(obj3.avatar, iv_author_icon_3);
				iv_author_icon_3.setTag(obj3);
				iv_author_icon_3.setOnClickListener(authorClickListener);
				tv_author_name_3.setText(CommonUtils.nullToEmpty(obj3.user_name));
				tv_author_num_3.setText(CommonUtils.nullToEmpty(obj3.descr));
				tv_author_desc_3.setText(CommonUtils.nullToEmpty(obj3.level));
			}else{
				ll_daren_item_3.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	/**
	 * Fills up to three ingredient slots, each with a round clickable image, a name, the gongxiao
	 * text and a heat word. Slot 1 is made visible here, while slots 2 and 3 follow the list size,
	 * so with two elements only slot 3 is hidden. A null or empty obj leaves every slot as the
	 * layout defines it.
	 */
	private View createIngredientView(NewHomeTuijianTop2Info item) {
		View view = View.inflate(activity, R.layout.item_home_tj_shicai, null);
		TextView tv_tj_title = (TextView) view.findViewById(R.id.tv_tj_title);
		tv_tj_title.setText(CommonUtils.nullToEmpty(item.title));

		LinearLayout ll_shicai_item_1 = (LinearLayout) view
				.findViewById(R.id.ll_shicai_item_1);
		LinearLayout ll_shicai_item_2 = (LinearLayout) view
				.findViewById(R.id.ll_shicai_item_2);
		LinearLayout ll_shicai_item_3 = (LinearLayout) view
				.findViewById(R.id.ll_shicai_item_3);
		if (item.obj != null && item.obj.size() > 0) {
			HomeTop2tuijianObj obj = item.obj.get(0);
			obj.index = 1;
			ll_shicai_item_1.setVisibility(View.VISIBLE);
			CircleRecyclingImageView iv_shicai_icon_1 = (CircleRecyclingImageView) view
					.findViewById(R.id.iv_shicai_icon_1);

			imageLoader.loadImage(obj.image, iv_shicai_icon_1);
			iv_shicai_icon_1.setTag(obj);
			iv_shicai_icon_1.setOnClickListener(ingredientClickListener);
			TextView tv_shicai_name_1 = (TextView) view
					.findViewById(R.id.tv_shicai_name_1);
			tv_shicai_name_1.setText(CommonUtils.nullToEmpty(obj.title));

			LinearLayout ll_shicai_level_1 = (LinearLayout) view
					.findViewById(R.id.ll_shicai_level_1);
			TextView tv_shicai_gongxiao_1 = (TextView) view
					.findViewById(R.id.tv_shicai_gongxiao_1);
			tv_shicai_gongxiao_1
					.setText(CommonUtils.nullToEmpty(obj.gongxiao));

			TextView tv_shicai_level_1 = (TextView) view
					.findViewById(R.id.tv_shicai_level_1);
			tv_shicai_level_1.setText(CommonUtils.nullToEmpty(obj.heat_word));
			ImageView iv_shicai_level_1 = (ImageView) view
					.findViewById(R.id.iv_shicai_level_1);
			// heat_level 1, 2 and 3 choose the low, mid and high drawables, and all three set the
			// same text colour. Any other value leaves the layout's background and colour
			// unchanged.
			switch (obj.heat_level) {
			case 1:
				iv_shicai_level_1.setBackgroundResource(R.drawable.yyxx_icon_low);
				tv_shicai_level_1.setTextColor(Color.parseColor("#333333"));
				break;
			case 2:
				iv_shicai_level_1.setBackgroundResource(R.drawable.yyxx_icon_mid);
				tv_shicai_level_1.setTextColor(Color.parseColor("#333333"));
				break;
			case 3:
				iv_shicai_level_1.setBackgroundResource(R.drawable.yyxx_icon_high);
				tv_shicai_level_1.setTextColor(Color.parseColor("#333333"));
				break;
			}
			if (item.obj.size() > 1) {// at least 2 items
				ll_shicai_item_2.setVisibility(View.VISIBLE);
				HomeTop2tuijianObj obj2 = item.obj.get(1);
				obj2.index = 2;
				CircleRecyclingImageView iv_shicai_icon_2 = (CircleRecyclingImageView) view
						.findViewById(R.id.iv_shicai_icon_2);
				TextView tv_shicai_name_2 = (TextView) view
						.findViewById(R.id.tv_shicai_name_2);
				ImageView iv_shicai_level_2 = (ImageView) view
						.findViewById(R.id.iv_shicai_level_2);
				TextView tv_shicai_level_2 = (TextView) view
						.findViewById(R.id.tv_shicai_level_2);

				LinearLayout ll_shicai_level_2 = (LinearLayout) view
						.findViewById(R.id.ll_shicai_level_2);
				TextView tv_shicai_gongxiao_2 = (TextView) view
						.findViewById(R.id.tv_shicai_gongxiao_2);

				imageLoader.loadImage(obj2.image, iv_shicai_icon_2);
				tv_shicai_gongxiao_2
						.setText(CommonUtils.nullToEmpty(obj2.gongxiao));
				tv_shicai_level_2
						.setText(CommonUtils.nullToEmpty(obj2.heat_word));
				tv_shicai_name_2.setText(CommonUtils.nullToEmpty(obj2.title));
				iv_shicai_icon_2.setTag(obj2);
				iv_shicai_icon_2.setOnClickListener(ingredientClickListener);
				switch (obj2.heat_level) {
				case 1:
					iv_shicai_level_2
							.setBackgroundResource(R.drawable.yyxx_icon_low);
					tv_shicai_level_2.setTextColor(Color.parseColor("#333333"));
					break;
				case 2:
					iv_shicai_level_2
							.setBackgroundResource(R.drawable.yyxx_icon_mid);
					tv_shicai_level_2.setTextColor(Color.parseColor("#333333"));
					break;
				case 3:
					iv_shicai_level_2
							.setBackgroundResource(R.drawable.yyxx_icon_high);
					tv_shicai_level_2.setTextColor(Color.parseColor("#333333"));
					break;
				}

			}else{
				 ll_shicai_item_2.setVisibility(View.INVISIBLE);}//hide the 2nd item
			if (item.obj.size() > 2) {
				ll_shicai_item_3.setVisibility(View.VISIBLE);
				HomeTop2tuijianObj obj3 = item.obj.get(2);
				obj3.index = 3;
				CircleRecyclingImageView iv_shicai_icon_3 = (CircleRecyclingImageView) view
						.findViewById(R.id.iv_shicai_icon_3);
				ImageView iv_shicai_level_3 = (ImageView) view
						.findViewById(R.id.iv_shicai_level_3);
				TextView tv_shicai_level_3 = (TextView) view
						.findViewById(R.id.tv_shicai_level_3);

				LinearLayout ll_shicai_level_3 = (LinearLayout) view
						.findViewById(R.id.ll_shicai_level_3);
				TextView tv_shicai_gongxiao_3 = (TextView) view
						.findViewById(R.id.tv_shicai_gongxiao_3);

				TextView tv_shicai_name_3 = (TextView) view
						.findViewById(R.id.tv_shicai_name_3);

				imageLoader.loadImage(obj3.image, iv_shicai_icon_3);
				iv_shicai_icon_3.setTag(obj3);
				iv_shicai_icon_3.setOnClickListener(ingredientClickListener);
				tv_shicai_name_3.setText(CommonUtils.nullToEmpty(obj3.title));
				tv_shicai_gongxiao_3
						.setText(CommonUtils.nullToEmpty(obj3.gongxiao));
				tv_shicai_level_3
						.setText(CommonUtils.nullToEmpty(obj3.heat_word));
				switch (obj3.heat_level) {
				case 1:
					iv_shicai_level_3
							.setBackgroundResource(R.drawable.yyxx_icon_low);
					tv_shicai_level_3.setTextColor(Color.parseColor("#333333"));
					break;
				case 2:
					iv_shicai_level_3
							.setBackgroundResource(R.drawable.yyxx_icon_mid);
					tv_shicai_level_3.setTextColor(Color.parseColor("#333333"));
					break;
				case 3:
					iv_shicai_level_3
							.setBackgroundResource(R.drawable.yyxx_icon_high);
					tv_shicai_level_3.setTextColor(Color.parseColor("#333333"));
					break;
				}

			} else {
				// Reached when obj has fewer than three elements. Slot 3 keeps its space but shows
				// nothing.
				ll_shicai_item_3.setVisibility(View.INVISIBLE);
			}

		}
		return view;
	}

}
