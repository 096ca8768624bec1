/*
 * Holds an activity's header information and the works posted to it. Each work extends the topic
 * item base, and a work can be built empty or from an id alone.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.SocialShareInfo;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.UserInfo;

import java.util.ArrayList;

public class HuodongWorksListResult extends BaseResult {

	public HuodongInfo huodong_info;
	public ArrayList<WorksSimpleInfo> cook_list;

	public static class HuodongInfo{
		public TopicImageModel img;
		public int gid;
		public String smalltext;
		public String title;
		public TopicImageModel content_img;
		public String content_url;
		public int post_num;
		public String end_date;
		public SocialShareInfo share;
		public int can_do;
	}

	/**
	 * 作品
	 */
	public static class WorksSimpleInfo extends TopicColumnNetResult.TopicItemBase{
		/**
		 * Plain fields start at null or 0, and the id constructor sets only this one.
		 */
		public String id;
		public UserInfo user_info;
		public int zan_num;
		public int comment_num;
		public TopicImageModel img;
		public int is_zan;

		public WorksSimpleInfo(){

		}

		/**
		 * The argument is stored in id, not in a recipe_id field. For example, new
		 * WorksSimpleInfo("12") has id "12", zan_num 0 and user_info null.
		 */
		public WorksSimpleInfo(String recipe_id){
			this.id = recipe_id;
		}
	}
}
