/*
 * A page of RecipeData with the recipe, cook and topic totals kept as strings.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.RecipeData;

import java.util.ArrayList;

public class PublishedRecipeResult extends BaseResult {

	public ArrayList<RecipeData> data;
	public String recipe_total;
	public String cook_total;
	public String topic_total;
}
