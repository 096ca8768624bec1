/*
 * Search home entry with title, obj_type, image and description, all strings.
 */
package com.caltarel.meishi.mode;

public class SearchHomeBottomInfo {

	public String title;
	public String obj_type;
	public String img;
	public String desc;
}
