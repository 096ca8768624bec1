/*
 * Extends BaseResult with an obj list of found users. Each nested entry keeps its follow state as
 * text, so compare it with strings such as "1", not ints.
 */
package com.caltarel.meishi.mode;

import com.caltarel.meishi.netresponse.BaseResult;

import java.util.ArrayList;

/**
 * Users found by the friend search.
 */
public class SearchAddFocusListInfo extends BaseResult {

	public ArrayList<SearchAddFocusInfo> obj;

	/**
	 * type is the follow state: "0" not followed, "1" followed, "2" both ways.
	 */
	public static class SearchAddFocusInfo {
		public String user_id;
		public String user_name;
		public String user_photo;
		public String description;
		public String if_v;
		public String type;
	}
}
