/*
 * Search word record that can only be built through its three-argument constructor, since no
 * no-argument constructor exists.
 */
package com.caltarel.meishi.mode;

/**
 * A search word: t is its text, id its category id; type "0" is a keyword, "1" a category.
 */
public class SearchKeywordInfo {

	public String id;
	public String t;
	public String type;

	/**
	 * Arguments run t, type, id, not the field order id, t, type; swapping two strings still
	 * compiles.
	 */
	public SearchKeywordInfo(String t, String type, String id) {
		this.t = t;
		this.type = type;
		this.id = id;
	}
}
