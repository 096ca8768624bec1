/*
 * Banner picture, jump target and view and click tracking addresses, with no behaviour.
 */
package com.caltarel.meishi.mode;

/**
 * A shop banner of the recipe detail page.
 */
public class ShopInfo {

	public String photo;
	public ClickInfo jump;
	public String pv_trackingURL;
	public String click_trackingURL;
}
