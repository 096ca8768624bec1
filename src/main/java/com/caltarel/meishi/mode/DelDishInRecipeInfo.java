package com.caltarel.meishi.mode;

import java.util.List;

/**
 * Dishes removed from one recipe collection: the collection's name and the dish ids.
 */
public class DelDishInRecipeInfo {
	public String name;
	public List<String> ids;
}
