/*
 * Feeds a pinned-section list whose rows are either recipe entries or section headings, chosen per
 * item by its type field (0 for a recipe, 1 for a heading). getView inflates or reuses the row for
 * that type and passes recipe rows to bindRecipe, which fills the texts, cover image, rating and
 * checkbox and attaches a click handler. The click handler, checkedItems and lastCheckBox work
 * together on selection: a click that checks a recipe clears the isCheck flag on every item
 * collected before it, so after that click only this recipe remains in checkedItems.
 * getCheckedItems hands that same list to the caller.
 */
package com.caltarel.meishi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.imageloader.view.RoundedCornerRecyclingImageView;
import com.caltarel.meishi.mode.TopicRecipesInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class TopicRecipesAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
	
	/**
	 * The constructor stores the caller's list itself, so appendItems and replaceItems change that
	 * list in place.
	 */
	List<TopicRecipesInfo> items;
	BaseActivity activity;
	int selectedPosition = 0;
	int columnCount = 4;
	/**
	 * Recipes whose isCheck flag is set; filled both while rows are bound and when a row is
	 * clicked.
	 */
	ArrayList<TopicRecipesInfo> checkedItems = new ArrayList<TopicRecipesInfo>(); 
	/**
	 * Checkbox of the row clicked most recently; the next click sets its state before toggling its
	 * own recipe.
	 */
	CheckBox lastCheckBox;

	public TopicRecipesAdapter(BaseActivity activity,
			List<TopicRecipesInfo> list,int columnCount) {
		super();
		this.activity = activity;
		this.items = list;
		this.columnCount = columnCount;
	}
	
	/**
	 * A null or empty batch returns early, leaving the list and the view as they are; otherwise
	 * the items go to the end and the list redraws.
	 */
	public void appendItems(List<TopicRecipesInfo> items, int limit) {
		if (items == null || items.size() == 0) {
			return;
		}
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Clearing comes first, so null or empty input leaves an empty list and still notifies, which
	 * empties the view.
	 */
	public void replaceItems(List<TopicRecipesInfo> items) {
		this.items.clear();
		if (items == null || items.size() == 0) {
			notifyDataSetChanged();
			return;
		}
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across inserts.
		return position;
	}

	class RecipeViewHolder {
		RoundedCornerRecyclingImageView coverImage;
		public ImageView videoIcon;
		LinearLayout titleLayout;
		TextView titleText;
		TextView nameText;
		TextView stepTimeText;
		TextView flavorText;
		RatingBar ratingBar;
		CheckBox selectBox;
	}
	
	class TitleViewHolder {
		TextView sectionTitle;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RecipeViewHolder recipeHolder = null;
		TitleViewHolder titleHolder = null;
		final TopicRecipesInfo recipe = items.get(position);
		
		
		// A new row is inflated for its view type and its holder cached as the tag.
		// getViewTypeCount reports two types, so a recycled convertView comes from the same type
		// and the tag cast in the else branch matches.
		if (convertView == null) {
			
			int type = getItemViewType(position);
			switch (type) {
				case 0:
					convertView = View.inflate(activity,  R.layout.item_topic_recipes, null);
					recipeHolder = new RecipeViewHolder();
					recipeHolder.coverImage = (RoundedCornerRecyclingImageView) convertView.findViewById(R.id.article_icon_item_search_result);
					recipeHolder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_has_video);
					recipeHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.title);
					recipeHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
					recipeHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
					recipeHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.dish_rate);
					recipeHolder.stepTimeText = (TextView) convertView.findViewById(R.id.tv_step_and_time);
					recipeHolder.flavorText = (TextView) convertView.findViewById(R.id.tv_kouwei_and_gongyi);
					recipeHolder.selectBox = (CheckBox) convertView.findViewById(R.id.cb_recipes);
					convertView.setTag(recipeHolder);
					break;
					
				case 1:
					convertView = View.inflate(activity, R.layout.item_topic_recipes_title, null);
					titleHolder = new TitleViewHolder();
					titleHolder.sectionTitle = (TextView) convertView.findViewById(R.id.title_name);
					convertView.setTag(titleHolder);
					break;
			}
		} else {
			
			int type = getItemViewType(position);
			switch (type) {
			case 0:
				recipeHolder = (RecipeViewHolder) convertView.getTag();
				break;
				
			case 1:
				titleHolder = (TitleViewHolder) convertView.getTag();
				break;
			}
		}
		
	
		// Both holders start as null and only the one for this type is set, so this switch must
		// use the same type as the one above.
		switch (getItemViewType(position)) {
		
		case 0:
			bindRecipe(convertView, recipeHolder, recipe,position);
					
			break;
			
		case 1:
			// Heading rows show the item's type_name as the section label.
			titleHolder.sectionTitle.setText(recipe.type_name);
			break;
		}
		return convertView;
	}

	/**
	 * Writes one recipe into a row holder and replaces the row's click handler, so the handler
	 * acts on the recipe now shown rather than one from a recycled row.
	 */
	private void bindRecipe(View view, RecipeViewHolder recipeViewHolder,
			final TopicRecipesInfo recipe,final int position) {
		
		recipeViewHolder.nameText.setText(CommonUtils.nullToEmpty(recipe.title));
		activity.imageLoader.loadImage(recipe.titlepic, recipeViewHolder.coverImage);
		// Rounds half up before setting the rating: rate 3.5 gives (int)4.0 = 4, and 3.4 gives 3.
		recipeViewHolder.ratingBar.setRating((int)(recipe.rate+0.5));
		// With step "8" and make_time "20" this shows "8步/20"; nullToEmpty turns a missing field
		// into a blank part instead of the text "null".
		recipeViewHolder.stepTimeText.setText(CommonUtils.nullToEmpty(recipe.step)+"步/"+CommonUtils.nullToEmpty(recipe.make_time));
		recipeViewHolder.flavorText.setText(CommonUtils.nullToEmpty(recipe.kouwei)+"/"+CommonUtils.nullToEmpty(recipe.gongyi));
		// Recipes already flagged in the data join checkedItems as they are bound, so the next
		// selection also clears them; the contains check keeps a recipe bound twice from being
		// added twice.
		if (recipe.isCheck && !checkedItems.contains(recipe)) {
			checkedItems.add(recipe);
		}
		if (recipe.is_video == 1){
			recipeViewHolder.videoIcon.setVisibility(View.VISIBLE);
		} else {
			recipeViewHolder.videoIcon.setVisibility(View.GONE);
		}
		// Set on every bind because a recycled row would otherwise show the previous recipe's
		// tick.
		recipeViewHolder.selectBox.setChecked(recipe.isCheck);
		final CheckBox checkBox = recipeViewHolder.selectBox;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the previously clicked box to this recipe's flag before the toggle; when a
				// different, unchecked recipe is clicked, this unticks the earlier box.
				if (lastCheckBox != null) {
					lastCheckBox.setChecked(recipe.isCheck);
				}
				recipe.isCheck = !recipe.isCheck;
				// Checking drains checkedItems, clearing each old item's flag, then adds this
				// recipe alone; unchecking only removes this recipe.
				if (recipe.isCheck) {
					// only one recipe stays selected at a time
					while(checkedItems.size() > 0){
						TopicRecipesInfo oldItem = checkedItems.remove(0);
						oldItem.isCheck = false;
					}
					checkedItems.add(recipe);
					recipe.isCheck = true;
					// A recipe under type_name "soups" at position 5 logs
					// "select_soupsitem_click_5".
					StatisticsHelper.logEvent(activity, "importRecipe", "select_"+recipe.type_name+"item_click_"+position);
				} else {
					checkedItems.remove(recipe);
				}
				checkBox.setChecked(recipe.isCheck);
				lastCheckBox = checkBox;
			}
		});
	}
	

	/**
	 * Returns the field itself, not a copy, so the caller sees later changes to the selection.
	 */
	public ArrayList<TopicRecipesInfo> getCheckedItems(){
		return checkedItems;
	}

	// section title rows (view type 1) are pinned
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The view type is the item's type field unchanged, so it must be 0 or 1 to fit the two
		// types reported below.
		return items.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
