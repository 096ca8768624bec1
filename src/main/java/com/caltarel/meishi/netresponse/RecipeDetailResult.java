/*
 * Menu detail answer: an info block with name, descr, pic, href, share_w and the author, the
 * DishInfo list, total as a string and is_fav.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.mode.UserInfo;

import java.util.List;

public class RecipeDetailResult extends BaseResult {

	public Info info;
	public List<DishInfo> data;
	public String total;
	public int is_fav;

	public static class Info {
		public String name;
		public String descr;
		public String pic;
		public String href;
		public String share_w;
		/**
		 * Typed as Author, so it carries UserInfo's fields plus avatarUrl, nickname and userId.
		 */
		public Author user_info;
	}

	/**
	 * The recipe's author; the detail answer names its fields avatarUrl, nickname and userId.
	 */
	public static class Author extends UserInfo {
		public String avatarUrl;
		public String nickname;
		public String userId;
	}
}
