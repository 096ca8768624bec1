package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.NutritionElementInfo;
import com.caltarel.meishi.mode.NutritionInfo;

import java.util.List;

/**
 * Ingredient detail reply with heat text, a nutrient list and effects; NutritionInfo is private
 * and set only through its setter.
 */
public class MaterialDetailResult extends BaseResult {

	public String heat;
	public String heat_word;
	public List<NutritionElementInfo> yyxx;
	public List<String> gongxiao;
	private NutritionInfo nutritionInfo;

	public void setNutritionInfo(NutritionInfo nutritionInfo) {
		this.nutritionInfo = nutritionInfo;
	}
}
