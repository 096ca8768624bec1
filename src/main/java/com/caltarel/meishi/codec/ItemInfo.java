/*
 * Plain data holder for one list item: its type, text, position, link and click analytics.
 */
package com.caltarel.meishi.codec;

public class ItemInfo {

	public int type;
	public String title;
	public String description;
	public int position;
	public String url;
	// analytics of a click on the view tagged with this item
	public String eventId, labelPrefix, label;
}
