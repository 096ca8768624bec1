/*
 * Shopping list row that mixes material fields (name, type, count, bought flag) with dish fields
 * such as name, rate and cook time, plus an adapter item_type.
 */
package com.caltarel.meishi.mode;

public class ShoppingListInfo {
	public String material_id;
	public String material_name;
	public String material_type_name;
	public String material_count;
	public int bought;	//是否买了
	
	public String dish_kouwei;
	public String dish_name;
	public String titlepic;
	public float rate;
	public String is_c;
	public String cook_time;
	public int item_type; //ListAdapter item type
	public String cook_step;

	public String dish_id;
	public String cook_gongyi;		//菜谱工艺id
	public int is_video;			//菜谱视频
}
