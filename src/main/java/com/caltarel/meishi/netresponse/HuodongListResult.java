/*
 * Holds one page of activity listings with a message count, a group name and the total number of
 * activities. Each item extends the topic item base, so it also carries a relateRow reference.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.TopicImageModel;

import java.util.ArrayList;

/**
 * Message is borrowed from the topic column result.
 */
public class HuodongListResult extends BaseResult {
	public TopicColumnNetResult.Message message;
	public Group_Info groups_info;
	public int total_num;
	public ArrayList<HuodongListItem> huodong_list;

	public static class HuodongListItem extends TopicColumnNetResult.TopicItemBase {
		public String huodong_id;
		public String period;
		public TopicImageModel img;
		public int huodong_type;
		public String end_date;
		public int post_num;
		public String smalltext;
	}

	public static class Group_Info{
		public String name;
	}
}
