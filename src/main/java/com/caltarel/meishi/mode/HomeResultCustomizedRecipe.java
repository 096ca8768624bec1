/*
 * Serializable recipe summary carrying id, title, title picture, an author UserInfo and an
 * is_recipe flag.
 */
package com.caltarel.meishi.mode;

public class HomeResultCustomizedRecipe implements java.io.Serializable {

	public String id;
	public String title;
	public String titlepic;
	public UserInfo user_info;
	public int is_recipe;
}
