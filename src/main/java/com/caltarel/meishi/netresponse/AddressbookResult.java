/*
 * Reply holder listing matched contacts; is_follow is text while is_msjuser is an int, so the two
 * flags are compared in different ways.
 */
package com.caltarel.meishi.netresponse;

import java.util.List;

public class AddressbookResult extends BaseResult {
	public List<MatchInfo> data;

	/**
	 * One address book entry matched against the users; is_follow is "0", "1" or "2".
	 */
	public static class MatchInfo {
		public String user_id;
		public String user_name;
		public String avatar;
		public String if_v;
		public String binding_id;
		public String binding_name;
		public String is_follow;
		public int is_msjuser;
	}
}
