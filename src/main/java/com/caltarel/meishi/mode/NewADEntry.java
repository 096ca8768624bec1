/*
 * Ad picture entry with an int click type, a jump target and view and click tracking addresses.
 */
package com.caltarel.meishi.mode;

/**
 * One picture of an ad slot; click_type 10 marks an entry that is not clickable.
 */
public class NewADEntry {

	public String photo;
	public int click_type;
	public ClickInfo jump;
	public String pv_trackingURL;
	public String click_trackingURL;
}
