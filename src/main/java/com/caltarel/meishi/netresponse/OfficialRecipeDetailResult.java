/*
 * Official recipe detail answer: an info block with title, pic, share_w and href, the
 * ORecipeDetailData itself, its nav entries and the is_fav flag.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.ORecipeDetailData;
import com.caltarel.meishi.mode.ORecipeDetailNavInfo;

import java.util.List;

public class OfficialRecipeDetailResult extends BaseResult {

	public Info info;
	public ORecipeDetailData data;
	public List<ORecipeDetailNavInfo> nav;
	public int is_fav;

	public static class Info {
		public String title;
		public String pic;
		public String share_w;
		public String href;
	}
}
