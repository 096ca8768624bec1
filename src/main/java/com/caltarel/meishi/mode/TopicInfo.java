/*
 * Response body holding column, daren and activity lists, hot topics, a Message and promotion
 * strings. The nested types are static, so they can be created without a TopicInfo.
 */
package com.caltarel.meishi.mode;

import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.TopicColumnNetResult;

import java.util.List;

public class TopicInfo extends BaseResult {

	public List<ColumnInfo> column;
	public List<Daren> daren;
	public List<ActivitieInfo> activities2;
	public String sort;
	public String promo_code;
	public String earn_price;
	public Message message;
	/**
	 * Reuses the TopicItem type from TopicColumnNetResult rather than a nested type of its own.
	 */
	public List<TopicColumnNetResult.TopicItem> hot_topic;
	public String topic_cache;

	public static class ActivitieInfo {
		public String img;
		public String type;
		public String hid;
		public String tid;
		public String url; // Web地址
		public String gid;
		public String huodong_type; //活动类型
	}


	/**
	 * Carries string jump targets (cid, gid, go) and a ClickInfo jump, along with pv and click
	 * tracking URLs.
	 */
	public static class HotWordsInfo {
		public String tid;
		public String title;
		public String go;
		public String cid; //跳转菜谱分类
		public String gid; //跳转商品
		public String type;
		public String click_trackingURL;
		public String pv_trackingURL;
		public String hid;
		public ClickInfo jump;
		public String huodong_type; //活动类型
	}

	public static class Daren {
		public String avatar;
		public String user_id;
		public String user_name;
		public String descr;
	}

	public static class ColumnInfo {
		public String img;
		public String name;
		public String type;
		public String gid;
	}
	
	public static class Message {
		public String num;
		public String user_photo;
	}

}
