package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.mode.HomeTopImgInfo;

import java.util.List;

/**
 * Health page reply: category classes, dishes, top banner images, and the raw reply text for
 * caching.
 */
public class HealthResult extends BaseResult {
	public List<classesInfo> classes;
	public List<DishInfo> list;
	public List<HomeTopImgInfo> top_imgs;
	/**
	 * The reply text, kept by the parser.
	 */
	public String health_cache;

	public static class classesInfo {
		public String id;
		public String title;
		/**
		 * An int flag rather than a boolean, so callers compare it with a number.
		 */
		public int is_select;
	}
}
