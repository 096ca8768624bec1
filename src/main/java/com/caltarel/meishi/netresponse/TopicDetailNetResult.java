/*
 * Holds a topic detail page. The post carries its images, related recipes, counts and like users,
 * and the page adds the full comment list and the picked best comments. Comment is also used by
 * the activity work detail, and each comment can quote the one it replies to.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.SocialShareInfo;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.UserInfo;

import java.util.ArrayList;

public class TopicDetailNetResult extends BaseResult {

	public DetailInfo topic;
	public ArrayList<Comment> comment_list;
	/**
	 * best_comment shares the Comment type with comment_list, so the same display code can handle
	 * both.
	 */
	public ArrayList<Comment> best_comment; //精选评论

	public static class DetailInfo{
		public String pid; //点滴ID
		public int img_num;
		public TopicImageModel[] imgs;
		public RelateRecipe[] recipes;
		public String content;
		public String time; //发布时间
		public UserInfo user_info;
		public SocialShareInfo share;
		public int ding_num;
		public int comment_num;
		/**
		 * is_ding and is_cai are separate flags with their own counts, ding_num and cai_num.
		 */
		public int is_ding;
		public int cai_num;
		public int is_cai;
		public ArrayList<UserInfo> zan_users; //赞列表
	}

	public static class RelateRecipe{
		public String id;
		public String title;
		public String titlepic;
		public String author;
		public String step;
		public String make_time;
		public int rate;
		public int is_video; //0图文， 1视频
		public String kouwei;
		public String gongyi;
	}

	/**
	 * 回复某人的评论
	 */
	public static class Quote{
		public String user_name;
		public  String content;
	}

	/**
	 * Both lists here and HDWorksDetailResult's comment_list hold this type, so a field added here
	 * appears in all three.
	 */
	public static class Comment{
		public String comment_id;
		public String content;
		public UserInfo user_info;
		/**
		 * quote is set only for a reply, naming the user replied to and that comment's text.
		 */
		public Quote quote;
		public String create_time;
		public int ding_num;
		public int is_ding;
		public int img_num;
		public String zhiding;
		public String best_icon;
		public String floors;
		/**
		 * floors is a string and floors_num an int, and each is read on its own.
		 */
		public int floors_num;

        public int is_cai;
        public int cai_num;
	}
}
