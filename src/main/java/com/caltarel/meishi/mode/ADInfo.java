package com.caltarel.meishi.mode;

/**
 * One ad slot of the old ad reply, filled field by field in ResultParser.parseAd.
 */
public class ADInfo {
	public String ad_id;
	public String pos;
	public int is_gif;
	public int is_show;
	public int height;
	public String photo;
	public int click_type;
	public String click_obj;
	public String pv_trackingURL;
	public String click_trackingURL;
}
