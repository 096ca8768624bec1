/*
 * Row record for a diet therapy page; item_type is an int, t and st plain strings.
 */
package com.caltarel.meishi.mode;

/**
 * A row of a diet therapy page: an entry (item_type 1, t its title, st its subtitle) or a blank
 * separator row (item_type 0).
 */
public class ShiliaoTypesInfo {

	public int item_type;
	public String t;
	public String st;
}
