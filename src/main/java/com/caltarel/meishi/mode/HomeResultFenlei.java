/*
 * Serializable category tile of the home result: a title, an image and a ClickInfo jump target.
 */
package com.caltarel.meishi.mode;

public class HomeResultFenlei implements java.io.Serializable {
	public String title;
	public String image;
	public ClickInfo jump;
}
