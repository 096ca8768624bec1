/*
 * Holds a page of praise notices with an egg count and flag. Each notice names its sender through
 * a small user bean and can point at a recipe, a comment or a topic.
 */
package com.caltarel.meishi.netresponse;

import java.util.ArrayList;

public class PraiseResult extends BaseResult{

	private static final long serialVersionUID = 1L;
	
	public String egg_num;
	public String if_egg;
	public ArrayList<ChatListBean> chat_list;

	/** 后台给的是username,  avater */
	public static class UserInfoBean {

		public String user_id;
		public String user_name;
		public String avatar;
	}

	public static class ChatListBean {

		public String id;
		public String num;

		public String other_user_id;
		public String time;
		public String is_read;
		public String notice_id;
		/**
		 * gid is a string, so the zero test in the note is a comparison with "0", not a numeric
		 * one.
		 */
		public String gid;//Gid==0 -> 不是话题关注的用户  Gid!=0 -> 话题关注的用户
		public String msg_type;
		public String recipe_id;//菜的ID
		public String comment_id;//评论的ID
		public String tid;//话题的ID
		/**
		 * content arrives already worded, so it is shown as given.
		 */
		public String content;//文本内容  格式"携yyy菜谱亮相了";
		public String content_pre;//菜谱的图片
		public UserInfoBean user_info;//用户的信息 根据谁给我的
		public String f_s_type;
		public String can_delete;
		public String photo;
	}

}
