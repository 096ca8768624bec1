package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.HotInfo;
import com.caltarel.meishi.mode.HotTitleInfo;

import java.util.ArrayList;

/**
 * Ranking reply: an int t, the tabs in nav and the current items in d.
 */
public class HotResult extends BaseResult {
	public int t;
	public ArrayList<HotTitleInfo> nav;
	public ArrayList<HotInfo> d;
}
