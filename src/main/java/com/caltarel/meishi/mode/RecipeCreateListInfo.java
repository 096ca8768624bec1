/*
 * Menu row for the add-to-menu list; is_selected is local selection state that starts false.
 */
package com.caltarel.meishi.mode;

/**
 * A user's recipe collection (menu) as listed when adding a dish to one; is_mine -2 and -3 mark
 * the default menus.
 */
public class RecipeCreateListInfo {

	public String recipe_id;
	public String recipe_name;
	public String recipe_create_time;
	public int is_mine;
	public boolean is_selected;
}
