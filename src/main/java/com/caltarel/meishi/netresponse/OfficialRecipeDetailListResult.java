/*
 * Answer whose data object wraps the list of ORecipeDetailData entries under recipe.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.ORecipeDetailData;

import java.util.List;

public class OfficialRecipeDetailListResult extends BaseResult {

	public ListData data;

	public static class ListData {
		public List<ORecipeDetailData> recipe;
	}
}
