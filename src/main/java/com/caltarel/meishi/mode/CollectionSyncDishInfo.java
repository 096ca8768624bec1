package com.caltarel.meishi.mode;

/**
 * A favourite dish sent by the favourites sync.
 */
public class CollectionSyncDishInfo {
	public String id;
	public String timesep;
	public String title;
	public String titlepic;
	public String gongyi;
	public String kouwei;
	public String make_diff;
	public String make_time;
	public String smalltext;
	public String step;
	public int is_recipe;
	public int is_video;
	public float rate;
}
