/*
 * Top banner picture with a click type kept as text, a jump target and view and click tracking
 * addresses.
 */
package com.caltarel.meishi.mode;

public class HomeTopImgInfo {
	public String photo;
	public String click_type;
	public ClickInfo jump;
	public String pv_trackingURL;
	public String click_trackingURL;
}
