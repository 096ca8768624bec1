/*
 * Holds a topic column page: a message count, the group header and its topic posts. TopicItemBase
 * is the shared parent of topic posts, activity items and works, giving each a relateRow slot. A
 * post can also carry a SendResponseMode for its publishing type.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.ClickInfo;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.UserInfo;

import java.util.ArrayList;

public class TopicColumnNetResult extends BaseResult {

	public Message message;
	public GroupInfo groups_info;
	public ArrayList<TopicItem> topic_list;

	public static class Message{
		public int num; //消息条数
	}
	
	public static class GroupInfo{
		public int gid; //话题ID
		public String name; //话题名
		public String description; //话题描述
		public int topic_num; //话题下帖子数量
		public String img; //话题图片
	}
	
	public static class TopicItem extends TopicItemBase{
		public String time;
		public String zhiding; //是否置顶:0=>否，1=>是
		public String tid; //普通帖子id
		public UserInfo user_info;
		/**
		 * img_num and imgs are separate fields, so index by imgs.length rather than by img_num.
		 */
		public int img_num;
		public TopicImageModel[] imgs;
		public String summary;
		public FromInfo recipe_info;
		public ClickInfo jump; //跳转数据格式 	0=>无跳转，其他1=>跳到菜谱详情页，2=>跳到话题详情页，3=>跳到美食活动页，4=>跳到点滴详情页
		/**
		 * A nested SendResponseMode lets a post carry its publishing job alongside the server
		 * fields.
		 */
		public SendResponseMode mode; //发布类型
        public String pv_trackingURL; //曝光跟踪
        public String click_trackingURL; //点击跟踪
        public int can_delete; //1可以删除 0不可以删除
        public String sourceType;
        public int is_ding; //0=>未顶，1=>已顶
        public int comment_num;
        public int ding_num;
        public int gid; //所属话题ID
	}
	
	public static class FromInfo{
		public String title; //标题
		public ClickInfo from;
	}

	public static class TopicItemBase{
		/**
		 * relateRow is typed Object, so readers must cast it back to whatever type was stored in
		 * it.
		 */
		public Object relateRow; //参考的数据
	}
}
