package com.caltarel.meishi.mode;

import java.util.List;

/**
 * Comment tags delivered with the ad reply; commens is the JSON key as the server spells it.
 */
public class BaseDataTag {
	public String version;
	public List<DishCommentTag> commens;
	public List<DishCommentTag> editor_recommend_index;
	public List<DishCommentTag> guess_like_index;
}
