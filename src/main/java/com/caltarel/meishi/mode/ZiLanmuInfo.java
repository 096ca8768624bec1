/*
 * Holder of a single title string and nothing else.
 */
package com.caltarel.meishi.mode;

/**
 * A sub-category name of the offline recipe database.
 */
public class ZiLanmuInfo {

	public String title;
}
