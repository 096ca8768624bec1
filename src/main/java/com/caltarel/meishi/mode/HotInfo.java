/*
 * Plain holder for a listed item's recipe details. rate is numeric while most other attributes,
 * zan_num included, are strings, and icons holds a list of labels.
 */
package com.caltarel.meishi.mode;

import java.util.List;

public class HotInfo {
	public String icon;
	public String title;
	public String id;
	public String bcid;
	public String order;
	public int type;
	public String ft;
	public String owner_photo;
	public float rate;
	public String cook_time;
	public String kouwei;
	public String gongyi;
	public String zan_num;
	public String step;
	public String right_w;
	public int tj_type;
	public int is_recipe;
	public int is_video;
	
	
	public String sft;
	public int t;
	public List<String> icons;			//标签列表
}
