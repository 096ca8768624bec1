/*
 * Plain holder that, unlike the answer types around it, does not extend BaseResult.
 */
package com.caltarel.meishi.netresponse;

/**
 * A shop banner entry: picture, title, the page it opens and its click tracking address.
 */
public class ShopEntry {

	public String title;
	public String photo;
	public String url;
	public String click_trackingURL;
}
