/*
 * Favourites sync answer: SyncRecipeInfo entries to add, del_menu strings, and DelDishInRecipeInfo
 * items to remove.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.DelDishInRecipeInfo;
import com.caltarel.meishi.mode.SyncRecipeInfo;

import java.util.List;

public class RecipeCollectionSyncResult extends BaseResult {

	public List<SyncRecipeInfo> add_data;
	public List<String> del_menu;
	public List<DelDishInRecipeInfo> del_recipe;
}
