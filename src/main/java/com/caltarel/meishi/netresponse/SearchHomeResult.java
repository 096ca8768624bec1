/*
 * Search home answer made of four lists: top and hot strings, and bottom and center info entries.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.SearchHomeBottomInfo;
import com.caltarel.meishi.mode.SearchHomeCenterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Built by the parser, which adds to the lists as it reads them.
 */
public class SearchHomeResult extends BaseResult {

	/**
	 * Each list starts empty, so the parser can add to it without creating it first.
	 */
	public List<String> top = new ArrayList<String>();
	public List<String> hot = new ArrayList<String>();
	public List<SearchHomeBottomInfo> bottom = new ArrayList<SearchHomeBottomInfo>();
	public List<SearchHomeCenterInfo> center = new ArrayList<SearchHomeCenterInfo>();
}
