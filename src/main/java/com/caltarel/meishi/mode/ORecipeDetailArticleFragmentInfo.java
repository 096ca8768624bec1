/*
 * Content fragment with short string fields d, i and dt, double w and h, and title, time and
 * author text.
 */
package com.caltarel.meishi.mode;

public class ORecipeDetailArticleFragmentInfo {
	public String d;
	public String i;
	public double w;
	public double h;
	public String dt;
	
	public String title;
	public String create_time;
	public String user_name;
}
