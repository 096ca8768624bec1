/*
 * Serializable dish card with an int index, title, description, two picture addresses (titlepic
 * and titlepic_m), a jump target and tracking addresses.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

/**
 * A dish of the home page's meal-time (breakfast/lunch/...) block.
 */
public class NewHomeSancanInfo implements Serializable {

	public int index;
	public String title;
	public String descr;
	public String titlepic;
	public String titlepic_m;
	public ClickInfo jump;
	public String pv_trackingURL;
	public String click_trackingURL;
}
