/*
 * Extends UserInfo only to add the short keys i, n and p, so one type can hold either key style.
 */
package com.caltarel.meishi.mode;

/**
 * The author of a collected recipe or of a comment. It is handed on as a UserInfo (user_id,
 * user_name, avatar, if_v); collected menus fill the short keys instead: i the user id, n the
 * name, p the photo.
 */
public class RecipeUserInfo extends UserInfo {

	public String i;
	public String n;
	public String p;
}
