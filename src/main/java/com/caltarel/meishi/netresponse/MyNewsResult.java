/*
 * Holds a page of chat messages, each with its sender's basic profile, plus a more marker.
 */
package com.caltarel.meishi.netresponse;

import java.util.ArrayList;

public class MyNewsResult extends BaseResult {

	private static final long serialVersionUID = 1L;
	
	public ArrayList<MyChatInfo> chat_list;
	public String more;

	public static class MyChatInfo{
        public String num;           //消息ID
        public String other_user_id; //对方用户ID
        public String content;       //消息内容
        public String time;          //消息时间
        /**
         * is_read and can_delete are strings, so compare them with "1" and "0" rather than with
         * numbers.
         */
        public String is_read;       //是否已读:1=已读，0=未读
        public int msg_type;         //消息类型
        public String can_delete;    //0表示不能删除 1表示可以删除
        public User_Info user_info;
    }
	
	/**
	 * User_Info is an inner, non-static class, so it needs an enclosing MyNewsResult to be
	 * created, unlike the static MyChatInfo.
	 */
	public class User_Info{
		public String user_id;
		public String user_name;
		public String avatar;
		public String if_v;
	}
}
