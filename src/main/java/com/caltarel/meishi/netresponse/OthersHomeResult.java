/*
 * Another user's profile answer: identity and display strings, is_follow kept as a string, and
 * follow, fensi and recipe_num counts as ints.
 */
package com.caltarel.meishi.netresponse;

public class OthersHomeResult extends BaseResult {

	public User_Info user_info;

	public static class User_Info {
		public String user_id;
		public String user_name;
		public String if_v;
		public String avatar;
		public String signature;
		public String is_follow;
		public int follow;
		public int fensi;
		public int recipe_num;
	}
}
