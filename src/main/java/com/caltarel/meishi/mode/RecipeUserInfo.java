package com.caltarel.meishi.mode;

/**
 * The author of a collected recipe: i is the user id, n the name, p the photo.
 */
public class RecipeUserInfo {

	public String i;
	public String n;
	public String p;
}
