/*
 * Ingredient list row with picture, heat level and word, and a list of effects.
 */
package com.caltarel.meishi.mode;

import java.util.List;

public class ListShicaiInfo {
	public String id;
	public String title;
	public String image;
	public List<String> gongxiao;
	public int heat_level;
	public String heat_word;
}
