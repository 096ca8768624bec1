/*
 * Binds a list of DishInfo records to four row layouts, chosen by each record's item_type: 0 for
 * articles, 1 for dishes, 2 for materials and 3 for shiliao rows. getView inflates a layout and
 * caches its views in a holder stored as the row's tag, or takes the holder back from a recycled
 * row, and then fills it from the record at that position. Dish rows carry a slide-in like/unlike
 * panel; the adapter tracks the one open panel in expandedView, and hideActionPanel closes it
 * before another opens or before a choice is passed to OnDishActionListener. listType changes how
 * dish rows look: 6 hides the like control, and 4 or 5 colour the time text.
 */
package com.caltarel.meishi.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.List;

/**
 * Items live in the inherited dataList, which the constructor, addItems and replaceItems fill and
 * every getView call reads by position.
 */
public class DishListAdapter extends BaseListAdapter<DishInfo> {
	BaseActivity activity;
	boolean showTags;
	int dividerHeight;
	int screenWidth;
	ImageLoaderHelper imageLoader;
	boolean showRating;
	private OnItemClickListener clickListener;
	int listType;
	/**
	 * One drawable instance is set as the background of the tag text in every dish row, so
	 * changing it restyles all those rows at once.
	 */
	private GradientDrawable tagBackground;
	OnDishActionListener actionListener;
	int tagStartMargin;
	/**
	 * The liked panel of the single dish row whose like control was clicked last, or null when no
	 * panel is open.
	 */
	View expandedView;
	int unusedCount;

	public interface OnDishActionListener {
		/**
		 * Receives the dish id and 1 when the like view is clicked, or 0 when the unlike view is
		 * clicked.
		 */
		public void onActionClick(String dishId, int rate);
	}

	public interface OnItemClickListener {
		public void onClick(View view, DishInfo info);
	}

	/**
	 * Copies the initial list, ignoring null, and takes the screen width and image loader from the
	 * activity so rows can be sized and images loaded without further calls.
	 */
	public DishListAdapter(BaseActivity activity, List<DishInfo> l, boolean showTag, boolean showRating, OnDishActionListener listener, int listType) {
		this.activity = activity;
		this.screenWidth = activity.displayWidth;
		if (l != null) {
			this.dataList.addAll(l);
		}
		this.showTags = showTag;
		this.imageLoader = activity.imageLoader;
		this.showRating = showRating;
		// Sets the placeholder on the activity's loader, the same object this adapter then uses to
		// load every row image.
		activity.imageLoader.setPlaceholderResId(R.drawable.loading_common_img);
		this.listType = listType;
		// Builds the tag background: 4dp rounded corners, a white fill and a 1px border in the
		// same red used for time text in list types 4 and 5.
		this.tagBackground = new GradientDrawable();
		tagBackground.setCornerRadius(DensityUtils.dipToPx(activity, 4.0F));
		tagBackground.setColor(Color.parseColor("#ffffffff"));
		tagBackground.setStroke(1, Color.parseColor("#ff4c39"));
		actionListener = listener;

	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when replaceItems or addItems change the list.
		return position;
	}

	@Override
	public void addItems(List<DishInfo> o) {
		// A null list is ignored and no change is reported.
		if (o != null) {
			this.dataList.addAll(o);
			notifyDataSetChanged();
		}
	}

	@Override
	public void replaceItems(List<DishInfo> o) {
		// Always clears and reports a change, so passing null leaves the adapter empty.
		this.dataList.clear();
		if (o != null) {
			this.dataList.addAll(o);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// The value is used directly as the view type, so item_type must fall in 0..3 to match
		// getViewTypeCount.
		int type = dataList.get(position).item_type;
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ArticleHolder articleHolder = null;
		DishHolder dishHolder = null;
		MaterialHolder materialHolder = null;
		ShiliaoHolder shiliaoHolder = null;
		int itemType = getItemViewType(position);
		final DishInfo info = dataList.get(position);

		// A new row gets its layout inflated and its views cached in a holder; a recycled row has
		// the same type, so its tag can be cast back to the matching holder.
		if (convertView == null) {
			switch (itemType) {
			case 0:
				articleHolder = new ArticleHolder();
				convertView = View.inflate(activity, R.layout.item_article_normal, null);
				articleHolder.icon = (ImageView) convertView.findViewById(R.id.article_icon_item_search_result);

				articleHolder.nameText = (TextView) convertView.findViewById(R.id.article_name_item_search_result);

				articleHolder.descText = (TextView) convertView.findViewById(R.id.article_desc_item_search_result);

				articleHolder.bottomDivider = convertView.findViewById(R.id.v_bottom_divider);
				articleHolder.bottomDivider.setVisibility(View.VISIBLE);
				convertView.setTag(articleHolder);
				break;
			case 1:
				dishHolder = new DishHolder();
				convertView = View.inflate(activity, R.layout.item_dish_normal, null);
				dishHolder.dishIcon = (ImageView) convertView.findViewById(R.id.dish_icon_item_activity_menulist2);
				dishHolder.likeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_dish_like);
				dishHolder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_has_video);
				dishHolder.dishName = (TextView) convertView.findViewById(R.id.dish_name_item_activity_menulist2);
				dishHolder.tagText = (TextView) convertView.findViewById(R.id.tv_dish_tag);
				dishHolder.stepText = (TextView) convertView.findViewById(R.id.tv_dish_step);
				dishHolder.divisionText = (TextView) convertView.findViewById(R.id.tv_dish_division);
				dishHolder.timeText = (TextView) convertView.findViewById(R.id.tv_dish_time);
				dishHolder.flavorText = (TextView) convertView.findViewById(R.id.tv_kouwei_and_gongyi);
				dishHolder.bottomDivider = convertView.findViewById(R.id.v_bottom_divider);
				dishHolder.stepTimeIcon = convertView.findViewById(R.id.iv_icon_step_and_time);
				dishHolder.flavorIcon = convertView.findViewById(R.id.iv_icon_kouwei_and_gongyi);
				dishHolder.likedLayout = convertView.findViewById(R.id.rl_dish_islike);
				dishHolder.likeClickView = convertView.findViewById(R.id.rl_dish_like_click);
				dishHolder.unlikeClickView = convertView.findViewById(R.id.rl_dish_unlike_click);

				dishHolder.bottomDivider.setVisibility(View.VISIBLE);

				dishHolder.star1Icon = (ImageView) convertView.findViewById(R.id.iv_star_1);
				dishHolder.star2Icon = (ImageView) convertView.findViewById(R.id.iv_star_2);
				dishHolder.star3Icon = (ImageView) convertView.findViewById(R.id.iv_star_3);
				dishHolder.star4Icon = (ImageView) convertView.findViewById(R.id.iv_star_4);
				dishHolder.star5Icon = (ImageView) convertView.findViewById(R.id.iv_star_5);
				dishHolder.maskView = convertView.findViewById(R.id.v_mask_item_activity_menulist2);
				dishHolder.likeLayout.setVisibility(View.VISIBLE);
				dishHolder.tagText.setVisibility(View.VISIBLE);
				dishHolder.tagText.setBackgroundDrawable(tagBackground);
				convertView.setTag(dishHolder);
				break;
			case 2:
				materialHolder = new MaterialHolder();
				convertView = View.inflate(activity, R.layout.item_material_normal, null);

				materialHolder.bottomDivider = convertView.findViewById(R.id.v_bottom_divider);
				materialHolder.bottomDividerTen = convertView.findViewById(R.id.v_bottom_divider10);
				materialHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				materialHolder.tagText = (TextView) convertView.findViewById(R.id.tv_tag);
				materialHolder.heatLevelIcon = (ImageView) convertView.findViewById(R.id.iv_heat_level);
				materialHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
				materialHolder.heatWordText = (TextView) convertView.findViewById(R.id.tv_heat_word);
				LinearLayout effectLayout = (LinearLayout) convertView.findViewById(R.id.ll_shicai_gongxiao);
				materialHolder.bottomDivider.setVisibility(View.VISIBLE);
				materialHolder.effectLayout = effectLayout;
				// The space left for effect tags: the screen width minus 122dp reserved beside
				// them. At 1080px and density 3 this is 1080 - 366 = 714px.
				materialHolder.tagStartX = screenWidth - DensityUtils.dipToPx(activity, 15 + 100 + 7);
				convertView.setTag(materialHolder);
				if (showTags) {
					materialHolder.tagText.setVisibility(View.VISIBLE);
				}
				convertView.setTag(materialHolder);
				break;
			case 3:
				shiliaoHolder = new ShiliaoHolder();
				convertView = View.inflate(activity, R.layout.item_shiliao_normal, null);

				shiliaoHolder.icon = (ImageView) convertView.findViewById(R.id.shiliao_icon_item_search_result);
				shiliaoHolder.nameText = (TextView) convertView.findViewById(R.id.shiliao_name_item_search_result);
				shiliaoHolder.descText = (TextView) convertView.findViewById(R.id.shiliao_desc_item_search_result);
				shiliaoHolder.jinjiText = (TextView) convertView.findViewById(R.id.shiliao_jinji_item_search_result);
				shiliaoHolder.shiyiText = (TextView) convertView.findViewById(R.id.shiliao_shiyi_item_search_result);
				shiliaoHolder.bottomDivider = convertView.findViewById(R.id.v_bottom_divider);
				shiliaoHolder.bottomDividerTen = convertView.findViewById(R.id.v_bottom_divider10);
				convertView.setTag(shiliaoHolder);
				break;
			// Any other type inflates nothing, so convertView stays null and every later switch
			// skips it.
			default:
				// deliberate not dealing with
				break;
			}
		} else {

			switch (itemType) {
			case 0:
				articleHolder = (ArticleHolder) convertView.getTag();
				break;
			case 1:
				dishHolder = (DishHolder) convertView.getTag();
				break;
			case 2:
				materialHolder = (MaterialHolder) convertView.getTag();
				break;
			case 3:
				shiliaoHolder = (ShiliaoHolder) convertView.getTag();
				break;
			default:
				// deliberate not dealing with
				break;
			}

		}

		// Binding runs for both new and recycled rows, so every view that varies must be set on
		// every call; otherwise a recycled row keeps the previous item's state.
		switch (itemType) {
		case 0:
			activity.imageLoader.loadImage(dataList.get(position).titlepic, articleHolder.icon);
			articleHolder.nameText.setText(dataList.get(position).title);
			articleHolder.descText.setText(dataList.get(position).smalltext);
			break;
		case 1:
			// Closes any panel and mask the recycled row showed for its earlier item.
			dishHolder.likedLayout.setVisibility(View.GONE);
			dishHolder.maskView.setVisibility(View.GONE);
			// List type 6 hides the like control; every other type shows it.
			if(this.listType==6){
				dishHolder.likeLayout.setVisibility(View.GONE);
			}else{
				dishHolder.likeLayout.setVisibility(View.VISIBLE);
			}

			// Rounds half up, so 3.5 gives 4 and 3.4 gives 3. 0 shows no star; any other result
			// outside 1..5 falls to the default branch and shows all five stars.
			int rate = (int) (dataList.get(position).rate + 0.5F);

			// All stars are hidden first so that the switch below only has to turn stars on.
			dishHolder.star1Icon.setVisibility(View.GONE);
			dishHolder.star2Icon.setVisibility(View.GONE);
			dishHolder.star3Icon.setVisibility(View.GONE);
			dishHolder.star4Icon.setVisibility(View.GONE);
			dishHolder.star5Icon.setVisibility(View.GONE);

			switch (rate) {
			case 0:
				break;
			case 1:
				dishHolder.star1Icon.setVisibility(View.VISIBLE);
				break;
			case 2:
				dishHolder.star1Icon.setVisibility(View.VISIBLE);
				dishHolder.star2Icon.setVisibility(View.VISIBLE);
				break;
			case 3:
				dishHolder.star1Icon.setVisibility(View.VISIBLE);
				dishHolder.star2Icon.setVisibility(View.VISIBLE);
				dishHolder.star3Icon.setVisibility(View.VISIBLE);
				break;
			case 4:
				dishHolder.star1Icon.setVisibility(View.VISIBLE);
				dishHolder.star2Icon.setVisibility(View.VISIBLE);
				dishHolder.star3Icon.setVisibility(View.VISIBLE);
				dishHolder.star4Icon.setVisibility(View.VISIBLE);
				break;
			case 5:
				dishHolder.star1Icon.setVisibility(View.VISIBLE);
				dishHolder.star2Icon.setVisibility(View.VISIBLE);
				dishHolder.star3Icon.setVisibility(View.VISIBLE);
				dishHolder.star4Icon.setVisibility(View.VISIBLE);
				dishHolder.star5Icon.setVisibility(View.VISIBLE);
				break;

			default:
				dishHolder.star1Icon.setVisibility(View.VISIBLE);
				dishHolder.star2Icon.setVisibility(View.VISIBLE);
				dishHolder.star3Icon.setVisibility(View.VISIBLE);
				dishHolder.star4Icon.setVisibility(View.VISIBLE);
				dishHolder.star5Icon.setVisibility(View.VISIBLE);
			}

			// The record is stored on the views so each click handler reads, at click time, the
			// item the row currently shows.
			dishHolder.likeClickView.setTag(info);
			dishHolder.unlikeClickView.setTag(info);

			dishHolder.likeClickView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closing any open panel before reporting keeps at most one panel open and
					// clears expandedView.
					hideActionPanel();
					DishInfo info = (DishInfo) v.getTag();
					if (actionListener != null)
						actionListener.onActionClick(info.id, 1);
				}
			});

			dishHolder.unlikeClickView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideActionPanel();
					DishInfo info = (DishInfo) v.getTag();
					if (actionListener != null)
						actionListener.onActionClick(info.id, 0);
				}
			});

			// The like control carries its own row's panel as its tag, so the click handler opens
			// the panel in that row rather than in another recycled row.
			dishHolder.likeLayout.setTag(dishHolder.likedLayout);
			dishHolder.likeLayout.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// Closes any other row's panel first, so a second click anywhere leaves only
					// the new panel open.
					hideActionPanel();
					expandedView = (View) v.getTag();
					expandedView.setVisibility(View.VISIBLE);
					// Slides the panel in from one panel-width to the right (x from 1.0 to 0 of
					// its own width) over 200 ms, with no vertical movement.
					TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
					translateAnimation.setDuration(200);
					translateAnimation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							
						}
					});
					expandedView.setAnimation(translateAnimation);
					
				}
			});

			dishHolder.dishName.setText(dataList.get(position).title);

			if (info != null) {
				if (info.is_video == 1) {
					dishHolder.videoIcon.setVisibility(View.VISIBLE);
				} else {
					dishHolder.videoIcon.setVisibility(View.GONE);
				}

				// The divider between step count and time is hidden unless both values are
				// present.
				dishHolder.divisionText.setVisibility(View.GONE);

				// With a step "5" and a time "10", the final branch shows "5步" and "10" with the
				// divider; with only one value, the other text is cleared and the divider stays
				// hidden.
				if (!CommonUtils.isBlank(info.step) || !CommonUtils.isBlank(info.mt)) {

					if (!CommonUtils.isBlank(info.step) && CommonUtils.isBlank(info.mt)) {
						dishHolder.stepText.setText(info.step + "步");
						dishHolder.timeText.setText("");
					} else if (CommonUtils.isBlank(info.step) && !CommonUtils.isBlank(info.mt)) {
						dishHolder.stepText.setText("");
						dishHolder.timeText.setText(info.mt);
					} else {
						dishHolder.stepText.setText(info.step + "步");
						dishHolder.timeText.setText(info.mt);
						dishHolder.divisionText.setVisibility(View.VISIBLE);
					}
				} else {
					dishHolder.stepText.setText("");
					dishHolder.timeText.setText("");
				}
				// is_fav takes precedence over is_see; with neither flag set, the tag is emptied
				// and hidden.
				if (info.is_fav==1) {
					dishHolder.tagText.setText("已收藏");
					dishHolder.tagText.setVisibility(View.VISIBLE);
				} else if(info.is_see==1){
					dishHolder.tagText.setText("已看过");
					dishHolder.tagText.setVisibility(View.VISIBLE);
				}else{
					dishHolder.tagText.setText("");
					dishHolder.tagText.setVisibility(View.GONE);
				}
				// Step text is always grey; time text is red only for list types 4 and 5.
				switch (this.listType){
					case 2:
					case 3:
						dishHolder.stepText.setTextColor(Color.parseColor("#999999"));
						dishHolder.timeText.setTextColor(Color.parseColor("#999999"));
						break;
					case 4:
					case 5:
						dishHolder.stepText.setTextColor(Color.parseColor("#999999"));
						dishHolder.timeText.setTextColor(Color.parseColor("#ff4c39"));
						break;
					default:
						dishHolder.stepText.setTextColor(Color.parseColor("#999999"));
						dishHolder.timeText.setTextColor(Color.parseColor("#999999"));
						break;
				}

				String flavorAndTechnology = CommonUtils.joinOrDefault(info.kouwei, info.gongyi);
				dishHolder.flavorText.setText(flavorAndTechnology);
				// The icon is shown only when the joined flavour text is non-null and non-empty.
				if (flavorAndTechnology != null && !"".equals(flavorAndTechnology)) {
					dishHolder.flavorIcon.setVisibility(View.VISIBLE);
				} else {
					dishHolder.flavorIcon.setVisibility(View.GONE);
				}

				activity.imageLoader.loadImage(dataList.get(position).titlepic, dishHolder.dishIcon);
			}

			break;
		case 2:
			imageLoader.loadImage(info.image, materialHolder.icon);

			// The choice depends on the size of the whole list, not the row's position: with more
			// than one item every row uses the second divider.
			if (dataList.size() > 1) {
				materialHolder.bottomDivider.setVisibility(View.GONE);
				materialHolder.bottomDividerTen.setVisibility(View.VISIBLE);
			} else {
				materialHolder.bottomDivider.setVisibility(View.VISIBLE);
				materialHolder.bottomDividerTen.setVisibility(View.GONE);
			}

			materialHolder.titleText.setText(info.title);
			// Writes dividerHeight into the first divider's existing layout params object.
			ViewGroup.LayoutParams params = materialHolder.bottomDivider.getLayoutParams();
			params.height = dividerHeight;
			materialHolder.heatWordText.setText(info.heat_word);

			// Tags from the recycled row's previous item are removed before new ones are added.
			materialHolder.effectLayout.removeAllViews();

			// A local copy, so each bind starts again from the holder's full width rather than
			// from what the last bind used up.
			int tagStartX = materialHolder.tagStartX;
			// At most two effect tags are added. Each is measured at its natural width and
			// subtracted from the remaining space, with 4dp added back. Starting from 714px at
			// density 3, a 300px tag leaves 714 - 300 + 12 = 426; a 500px second tag would leave
			// -62, so it is removed again.
			for (int i = 0; i < info.gongxiao.size() && i < 2; i++) {
				View effectTag = View.inflate(activity, R.layout.item_material_tag, null);
				effectTag.setBackgroundColor(Color.parseColor("#E8E8E8"));
				TextView tagTextView = (TextView) effectTag.findViewById(R.id.tv);
				tagTextView.setText(info.gongxiao.get(i));
				materialHolder.effectLayout.addView(effectTag);
				// The params exist only after addView, which is why the margin is set after the
				// tag is attached.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) effectTag.getLayoutParams();
				lp.rightMargin = DensityUtils.dipToPx(activity, 4);
				measureView(effectTag);
				tagStartX = tagStartX - effectTag.getMeasuredWidth() + DensityUtils.dipToPx(activity, 4);
				if (tagStartX <= 0) {
					materialHolder.effectLayout.removeView(effectTag);
				}
			}
			// Level 0 clears the icon a recycled row may still have; levels other than 0 to 3 leave
			// the icon and text color as the recycled row had them.
			switch (info.heat_level) {
			case 0:
				materialHolder.heatLevelIcon.setBackgroundResource(0);
				break;
			case 1:
				materialHolder.heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_low);
				materialHolder.heatWordText.setTextColor(Color.parseColor("#333333"));
				break;
			case 2:
				materialHolder.heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_mid);
				materialHolder.heatWordText.setTextColor(Color.parseColor("#333333"));
				break;
			case 3:
				materialHolder.heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_high);
				materialHolder.heatWordText.setTextColor(Color.parseColor("#333333"));
				break;
			}
			break;
		case 3:
			// The second divider is chosen by list size, as in material rows.
			imageLoader.loadImage(info.image, shiliaoHolder.icon);
			shiliaoHolder.nameText.setText(info.title);
			shiliaoHolder.descText.setText(info.caipu);
			shiliaoHolder.jinjiText.setText(info.jinji);
			shiliaoHolder.shiyiText.setText(info.shiyi);
			if (dataList.size() > 1) {
				shiliaoHolder.bottomDivider.setVisibility(View.GONE);
				shiliaoHolder.bottomDividerTen.setVisibility(View.VISIBLE);
			} else {
				shiliaoHolder.bottomDivider.setVisibility(View.VISIBLE);
				shiliaoHolder.bottomDividerTen.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Hides the open panel at once, with no animation, and forgets it, so calling it again does
	 * nothing until a panel is opened.
	 */
	public void hideActionPanel() {
		if (expandedView != null) {
			expandedView.setVisibility(View.GONE);
			expandedView = null;
		}
	}
	
	/**
	 * UNSPECIFIED on both axes lets the view report its natural size, unbounded by any parent; the
	 * material loop reads getMeasuredWidth from this.
	 */
	public  void measureView(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	public void setClickListener(OnItemClickListener l) {
		this.clickListener = l;
	}

	/**
	 * Cached views of a dish row, set once at inflation and reused for every item bound to that
	 * row.
	 */
	class DishHolder {
		ImageView dishIcon;
		TextView dishName;
		TextView stepText;
		TextView timeText;
		TextView flavorText;
		View flavorIcon;
		public RatingBar ratingBar;
		View bottomDivider;
		public TextView divisionText;
		public TextView tagText;
		public RelativeLayout likeLayout;
		public ImageView videoIcon;
		public ImageView star1Icon;
		public ImageView star2Icon;
		public ImageView star3Icon;
		public ImageView star4Icon;
		public ImageView star5Icon;
		View maskView;
		View stepTimeIcon;
		View likedLayout;
		View likeClickView;
		View unlikeClickView;
	}

	class ArticleHolder {
		ImageView icon;
		TextView nameText;
		TextView descText;
		View bottomDivider;
	}

	/**
	 * tagStartX is computed once at inflation from the screen width and read again on every bind.
	 */
	class MaterialHolder {
		ImageView icon;
		TextView titleText;
		TextView heatWordText;
		ImageView heatLevelIcon;
		LinearLayout effectLayout;
		public TextView tagText;
		int tagStartX;
		View bottomDivider;
		public View bottomDividerTen;
	}

	class ShiliaoHolder {
		ImageView icon;
		TextView jinjiText;
		TextView shiyiText;
		TextView nameText;
		TextView descText;
		View bottomDivider;
		public View bottomDividerTen;
	}

}
