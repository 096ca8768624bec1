/*
 * Holds the detail response for one activity work: the work itself, its author and its comment
 * list. The comment type is borrowed from the topic detail response.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.SocialShareInfo;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.UserInfo;

import java.util.ArrayList;

public class HDWorksDetailResult extends BaseResult {
	public WorksInfo cook;
	public UserInfo author_info;
	/**
	 * Comments use TopicDetailNetResult.Comment, so any change to that class changes how work
	 * comments are read here too.
	 */
	public ArrayList<TopicDetailNetResult.Comment> comment_list;

	public static class WorksInfo{
		public String recipe_id;
		public String content;
		public int type; //1、美食；2、心情；3、美文；4、视频
		/**
		 * Read video only when type is 4, since the note ties it to that case.
		 */
		public String video; //type==4时，参加活动视频地址
		public TopicImageModel img;
		public String tags;
		public int zan_num;
		public String create_time;
		public int is_zan; //1已赞， 0还未赞
		public ArrayList<UserInfo> zan_users; //赞列表
		public SocialShareInfo share;
	}
}
