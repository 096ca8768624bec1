/*
 * Tab holder that also stores the loaded lists and paging state. Both lists are null until the
 * screen fills them, so readers check the one that matches t before use.
 */
package com.caltarel.meishi.mode;

import java.util.List;

/**
 * A tab of an official recipe collection. w is its name, i its id and t its kind (1 a dish, 3 an
 * article, 2 and 4 a paged dish list). The lists, current_page and has_more are filled by the
 * screen as pages load; paging starts at page 1 with more to load.
 */
public class ORecipeDetailNavInfo {

	public String w;
	public String i;
	public int t;
	public List<ORecipeDetailData> dish_list;
	public List<ORecipeDetailArticleFragmentInfo> article_list;
	/**
	 * Initialised here rather than by the reply, so a freshly created tab can request its first
	 * page with no further setup.
	 */
	public int current_page = 1;
	public boolean has_more = true;
}
