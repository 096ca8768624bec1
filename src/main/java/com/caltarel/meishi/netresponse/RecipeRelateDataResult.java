/*
 * Ingredient answer with separate zhuliao and fuliao lists, each of its own type.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.FuliaoInfo;
import com.caltarel.meishi.mode.ZhuliaoInfo;

import java.util.List;

public class RecipeRelateDataResult extends BaseResult {

	public List<ZhuliaoInfo> zhuliao;
	public List<FuliaoInfo> fuliao;
}
