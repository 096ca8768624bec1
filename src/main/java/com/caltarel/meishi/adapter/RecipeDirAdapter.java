/*
 * Shows a checkable list of recipes and keeps selectedRecipes in step with each recipe's
 * is_selected flag. Every row uses this adapter as its click listener. A click flips the flag of
 * the recipe stored in the row's tag, updates selectedRecipes and calls notifyDataSetChanged,
 * which redraws the rows and enables the save button only while at least one recipe is selected.
 * addRecipe and getView also add already-selected recipes to selectedRecipes, skipping any it
 * already contains.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.RecipeCreateListInfo;

import java.util.ArrayList;
import java.util.List;

public class RecipeDirAdapter extends BaseAdapter implements View.OnClickListener {

	Context context;
	String sourceTag;
	private Button saveButton;

	/**
	 * saveButton may be null, in which case the button update is skipped.
	 */
	public RecipeDirAdapter(Context context, List<RecipeCreateListInfo> recipes, String sourceTag, Button saveButton) {
		super();
		this.context = context;
		this.recipes.addAll(recipes);
		this.sourceTag = sourceTag;
		this.saveButton = saveButton;
	}

	ArrayList<RecipeCreateListInfo> recipes = new ArrayList<RecipeCreateListInfo>();

	public ArrayList<RecipeCreateListInfo> selectedRecipes = new ArrayList<RecipeCreateListInfo>();

	@Override
	public int getCount() {
		return recipes.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	boolean selectable = true;

	boolean changed = false;

	public void addRecipe(RecipeCreateListInfo info) {
		recipes.add(info);
		if (info.is_selected) {
			if (selectedRecipes.contains(info) == false) {
				selectedRecipes.add(info);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		if (saveButton != null) {
			if (selectedRecipes.size() > 0) {
				saveButton.setSelected(true);
				saveButton.setClickable(true);
			} else {
				saveButton.setSelected(false);
				saveButton.setClickable(false);
			}
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		RecipeDirViewHolder holder;
		if (convertView == null) {
			holder = new RecipeDirViewHolder();
			convertView = View.inflate(context, R.layout.item_my_dish_dir_list, null);
			holder.rowView = convertView.findViewById(R.id.rl_item);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_dir_title);
			convertView.setTag(holder);
			// The listener is attached once per inflated row; the recipe it acts on comes from the
			// tag set on every bind below.
			holder.rowView.setOnClickListener(this);
		} else {
			holder = (RecipeDirViewHolder) convertView.getTag();
		}
		RecipeCreateListInfo recipe = recipes.get(position);
		// Set on each bind so a recycled row's click reaches its current recipe, not the one it
		// showed before.
		holder.rowView.setTag(recipe);
		holder.titleView.setText(recipe.recipe_name);
		if (recipe.is_selected) {
			holder.rowView.setBackgroundResource(R.color.color_6e);
			holder.checkIcon.setImageResource(R.drawable.checked);
			// 防止增加
			if (selectedRecipes.contains(recipe) == false) {
				selectedRecipes.add(recipe);
			}
		} else {
			holder.rowView.setBackgroundColor(Color.WHITE);
			holder.checkIcon.setImageResource(R.drawable.checker);
		}

		return convertView;
	}

	class RecipeDirViewHolder {
		View rowView;
		TextView titleView;
		ImageView checkIcon;
	}

	@Override
	public void onClick(View v) {
		RecipeCreateListInfo recipe = (RecipeCreateListInfo) v.getTag();
		if(recipe != null){
			if (recipe.is_selected) {
				StatisticsHelper.logEvent(context, "CookDetail", "unsave_recipe_click");
				// Unchecking removes by equality; checking appends without a contains check and
				// relies on the flag having been false.
				selectedRecipes.remove(recipe);
				recipe.is_selected = false;
			} else {
				StatisticsHelper.logEvent(context, "CookDetail", "save_recipe_click");
				selectedRecipes.add(recipe);
				recipe.is_selected = true;
			}
			this.notifyDataSetChanged();
		}
	}

}
