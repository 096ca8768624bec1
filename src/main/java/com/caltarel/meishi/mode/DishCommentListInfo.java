package com.caltarel.meishi.mode;

/**
 * One comment of a dish; reply_info is the comment it answers.
 */
public class DishCommentListInfo {
	public String id;
	public int type;
	public String floor;
	public String content;
	public String create_time;
	public String zan_num;
	public RecipeUserInfo user_info;
	public DishCommentListInfo reply_info;
}
