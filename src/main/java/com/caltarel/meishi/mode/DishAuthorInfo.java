package com.caltarel.meishi.mode;

public class DishAuthorInfo {
	public String user_id;
	public String if_v;
	public String user_name;
	public String photo_40;
	public String author_cooking_level;
	public String time;
}
