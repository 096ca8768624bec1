/*
 * Shopping list ingredient row; ischeck starts false, so nothing is selected until the user picks
 * it, and is_c stays text.
 */
package com.caltarel.meishi.mode;

/**
 * An ingredient offered for the shopping list of a recipe. type 1 is a main ingredient (with
 * its id), 2 a seasoning, 3 a secondary ingredient; ischeck is the user's selection.
 */
public class shoppingItemInfo {

	public String id;
	public int type;
	public String title;
	public String unit;
	public String category;
	public String is_c;
	public boolean ischeck;
}
