/*
 * Diet therapy ingredient row, like SeasonMaterialInfo but without an id.
 */
package com.caltarel.meishi.mode;

import java.util.List;

/**
 * An ingredient of a diet therapy list: its picture, heat level/word and effects.
 */
public class ShiliaoMaterialListInfo {

	public String title;
	public String image;
	public int heat_level;
	public String heat_word;
	public List<String> gongxiao;
}
