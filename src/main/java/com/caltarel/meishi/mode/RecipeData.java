/*
 * Plain recipe record in which rate, checked and if_del are strings, while type, is_recipe and
 * is_video are ints.
 */
package com.caltarel.meishi.mode;

public class RecipeData {
	
	public String id;
	public String user_recipe_id;
	public String step;
	public String if_del;
	public String rate;
	public String smalltext;
	public String create_time;
	public String checked_desc_w;
	public String gongyi;
	public String checked;
	public String titlepic;
	public String title;
	public int type;
	public String kouwei;
	public String make_time;
	public int is_recipe;
	public int is_video;
}
