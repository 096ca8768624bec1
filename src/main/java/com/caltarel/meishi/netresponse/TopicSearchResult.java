/*
 * Topic search answer: a list of found items, each with a type string, gid, tid, huodong_id and
 * display fields.
 */
package com.caltarel.meishi.netresponse;

import java.util.ArrayList;

public class TopicSearchResult extends BaseResult {

	public ArrayList<SearchAddFocusInfo> search_list;

	/**
	 * A found topic (type "1") or event (other types, with huodong_id).
	 */
	public static class SearchAddFocusInfo {
		public String type;
		public String gid;
		public String tid;
		public String huodong_id;
		public String title;
		public String img;
		public String user_name;
	}
}
