/*
 * Seasonal ingredient record; heat_level is an int beside its text form heat_word, and gongxiao a
 * list of strings.
 */
package com.caltarel.meishi.mode;

import java.util.List;

/**
 * An ingredient in season: its picture, heat level/word and effects.
 */
public class SeasonMaterialInfo {

	public String id;
	public String title;
	public String image;
	public int heat_level;
	public String heat_word;
	public List<String> gongxiao;
}
