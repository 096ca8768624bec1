package com.caltarel.meishi.mode;

import java.util.List;

/**
 * A recipe collection (menu). lines_desc is not sent: the parsers split the title into up to
 * three display lines.
 */
public class CaidanInfo {
	public String id;
	public String title;
	public int type;
	public int tj_type;
	public String photo;
	public List<String> photos;
	public List<String> lines_desc;
	public String descr;
	public String desc;
	public RecipeUserInfo user_info;
	public String create_time;
	public int fav_num;
	public String recipe_num;
	public String f_s_type;
}
