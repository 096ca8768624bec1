/*
 * Plain holder for one extra start image: a link, tracking URLs, and show, start and end times
 * kept as strings.
 */
package com.caltarel.meishi.mode;

public class NextImg {

	public String image;
	public String href;
	public String pv_trackingURL;
	public String click_trackingURL;
	public String show_time;
	public String start_time; 
	public String end_time;
}
