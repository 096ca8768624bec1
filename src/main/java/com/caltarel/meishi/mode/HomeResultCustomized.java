/*
 * Serializable holder of a titled, timed group of recipes; serializing it needs each
 * HomeResultCustomizedRecipe in the list to be serializable too.
 */
package com.caltarel.meishi.mode;

import java.util.List;

public class HomeResultCustomized implements java.io.Serializable {
	public String title;
	public String time;
	public List<HomeResultCustomizedRecipe> recipes;
}
