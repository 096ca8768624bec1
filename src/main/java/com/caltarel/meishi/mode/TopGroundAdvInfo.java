/*
 * Full-screen ad record; show_time is an int number of seconds and stays 0 unless set.
 */
package com.caltarel.meishi.mode;

/**
 * The full-screen ad: its image, target address, the page it shows on and for how many seconds.
 */
public class TopGroundAdvInfo {

	public String img;
	public String url;
	public String show_page;
	public int show_time;
	public String pv_trackingURL;
	public String click_trackingURL;
}
