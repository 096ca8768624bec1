/*
 * Serializable recipe record covering details, favorite data, tags and heat. The last three fields
 * hold list display state: selection, last-row flag and adapter row type.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;
import java.util.List;

public class DishInfo implements Serializable{
	public String id;
	public String title;
	public String md;
	public float rate;
	public String gongyi;
	public String kouwei;
	public String step;
	public String shiliang;
	public String caipu;
	public String image;
	public String make_time;

	public String jinji;
	public String make_diff;
	public String shiyi;
	public String mt;
	
	//收藏相关
	public String smalltext;
	public String titlepic;
	
	public int is_recipe;
	public int is_see;
	public String recipe_name;
	public String commid;
	public String do_type;
    
    public int is_video;
	public int is_fav;	//菜谱是否收藏
	public List<String> gongxiao;
    
    public String sc_icon;
    public String sc_name;
    public String sc_id;
	/**
	 * heat_level starts at 0 and keeps that value until something assigns it.
	 */
	public int heat_level = 0;
	public String heat_word;
	
	
	public boolean is_selected;
	public boolean isLast = false;
	public int item_type; //ListAdapter item type
}
