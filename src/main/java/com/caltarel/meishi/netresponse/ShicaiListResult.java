/*
 * Answer whose obj wraps the DishInfo list under recipes.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.DishInfo;

import java.util.List;

public class ShicaiListResult extends BaseResult {

	public ListData obj;

	public static class ListData {
		public List<DishInfo> recipes;
	}
}
