/*
 * Serializable review record; the nested image and reply types implement Serializable too, which
 * Java serialization needs for every object held in a field.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's review or question about a goods, with its pictures and the shop's reply.
 */
public class UserShowInfo implements Serializable {

	public UserInfo user_info;
	public String summary;
	public String time;
	public ArrayList<ShowImageInfo> imgs;
	public ReplyInfo reply_info;

	public static class ShowImageInfo implements Serializable {
		public String small;
		public String big;
	}

	public static class ReplyInfo implements Serializable {
		public String user_name;
		public String content;
	}
}
