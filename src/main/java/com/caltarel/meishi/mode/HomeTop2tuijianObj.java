/*
 * One flat record shared by several kinds of recommended item. Fields for ingredients (gongxiao,
 * heat_level, heat_word), cooks (user_id, user_name, avatar, level) and menus (recipes) sit side
 * by side, so readers use only the fields that fit the item's kind.
 */
package com.caltarel.meishi.mode;

import java.util.List;

/**
 * One recommended item of the home page (ingredient, cook or menu); index is its place, set by
 * the adapter.
 */
public class HomeTop2tuijianObj {
	public String id;
	public String title;
	public String descr;
	public String image;
	public String photo;
	public String gongxiao;
	public int heat_level;
	public String heat_word;
	public String user_id;
	public String user_name;
	public String avatar;
	public String level;
	public List<String> recipes;
	public ClickInfo jump;
	public String click_trackingURL;
	public int index;
}
