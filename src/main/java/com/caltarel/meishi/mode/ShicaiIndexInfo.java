/*
 * Ingredient group record; sids and total arrive as text and are not parsed here, and newses holds
 * DishInfo samples.
 */
package com.caltarel.meishi.mode;

import java.util.List;

/**
 * An ingredient group of the ingredient menu: its ingredient ids (sids), dish count and sample
 * dishes.
 */
public class ShicaiIndexInfo {

	public String title;
	public String sids;
	public String total;
	public String gongxiao;
	public List<DishInfo> newses;
}
