/*
 * Detail record holding text, rating, heat, author UserInfo and a list of content fragments.
 */
package com.caltarel.meishi.mode;

import java.util.List;

public class ORecipeDetailData {
	public String step;
	public String description;
	public String user_name;
	public float rate;
	public String smalltext;
	public String create_time;
	public int heat_level;
	public String heat_word;
	public String titlepic;
	public String id;
	/**
	 * is_recipe defaults to 2 whenever no other value is assigned.
	 */
	public int is_recipe=2;
	public String title;
	public int is_video;
	public String mt;
	public List<String> gongxiao;
	public List<ORecipeDetailArticleFragmentInfo> content;
	public UserInfo user_info;
	public String kouwei;
	public String gongyi;
	public String md;
	public String image;
	

}
