/*
 * Serializable entry carrying a photo, click target fields, impression and click tracking URLs,
 * and a ClickInfo jump.
 */
package com.caltarel.meishi.mode;

public class NewHomeTop3Info implements java.io.Serializable {

	public String photo;
	public String is_recipe;
	public String aid;
	public String sft;
	public String click_type;
	public String click_obj_vendor;
	public String click_obj;
	public String pv_trackingURL;
	public String click_trackingURL;
	public ClickInfo jump;
}
