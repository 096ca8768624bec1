/*
 * Plain holder of one chosen filter as a key/value pair plus its ordinal position, with no
 * behaviour.
 */
package com.caltarel.meishi.mode;

/**
 * A filter chosen in the filter dialog: key is the request parameter ("mt", "step", "kw", "gy"),
 * index its place among the selected options.
 */
public class FilterOption {
	public String key;
	public String value;
	public int index;
}
