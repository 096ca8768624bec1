/*
 * Hot word record of three strings; MaterialHotWordsResult carries a list of them.
 */
package com.caltarel.meishi.mode;

/**
 * A hot ingredient word: i is its id, t its text, is_c its is_c flag.
 */
public class MaterialHotWordInfo {

	public String i;
	public String t;
	public String is_c;
}
