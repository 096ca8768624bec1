/*
 * Plain recipe list entry in which rate and is_video are numeric and every other field is a
 * string.
 */
package com.caltarel.meishi.mode;

public class ListDishInfo {

	//JSON键值对应
	public String id;
	public String gongyi;
	public String step;
	public String kouwei;
	public String make_time;
	public float rate;
	public int is_video;
	public String titlepic;
	public String do_type;
	public String title;
	public String md;
	
}
