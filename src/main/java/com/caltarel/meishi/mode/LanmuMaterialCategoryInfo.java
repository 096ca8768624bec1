/*
 * Keeps content as raw JSON text, so readers must parse it themselves and handle either of its two
 * shapes.
 */
package com.caltarel.meishi.mode;

/**
 * One ingredient group of the category list (CategoryList.txt): its title and, as JSON text, what
 * LanmuMaterialListActivity shows for it (sub-groups {t, d[]} or a flat array of names).
 */
public class LanmuMaterialCategoryInfo {
	public String title;
	public String content;
}
