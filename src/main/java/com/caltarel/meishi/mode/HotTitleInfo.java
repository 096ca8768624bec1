/*
 * Ranking tab holder that carries its own paging state, so each tab pages on its own.
 */
package com.caltarel.meishi.mode;

import java.util.ArrayList;

/**
 * A ranking tab; current_page, has_more and list are the tab's loaded state.
 */
public class HotTitleInfo {
	public int t;
	public String title;
	public int current_page;
	public boolean has_more;
	/**
	 * Null until the tab's first page is stored, since nothing initialises it.
	 */
	public ArrayList<HotInfo> list;
}
