/*
 * Navigation entry of the hot list, holding t, title, d and ip as given.
 */
package com.caltarel.meishi.mode;

public class HotHomeListInfo {
	public int t;
	public String title;
	public String d;
	public String ip;
}
