package com.caltarel.meishi.mode;

/**
 * Tag of a related-dish view on the dish page; the dish id is read as dishId, i or id.
 */
public class ContentCookingParagraph {
	public String dishId;
	public String i;
	public String id;
}
