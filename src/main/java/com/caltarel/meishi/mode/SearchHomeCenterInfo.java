/*
 * Like the bottom entry but without a description: title, obj_type and image.
 */
package com.caltarel.meishi.mode;

public class SearchHomeCenterInfo {

	public String title;
	public String obj_type;
	public String img;
}
