/*
 * Topic row with its counts kept as text, a list of images and a nested From naming the group.
 */
package com.caltarel.meishi.mode;

import java.util.List;

/**
 * A published topic; type 1 marks a time separator row made by the list screen.
 */
public class TopicData {

	/**
	 * Defaults to 0, so every row is an ordinary topic unless the list screen sets 1.
	 */
	public int type;
	public String tid;
	public String gid;
	public String summary;
	public String create_time;
	public String ding_num;
	public String comment_num;
	public List<TopicImageModel> imgs;
	public From from;

	/**
	 * The group the topic was posted in.
	 */
	public static class From {
		public String name;
		public String img;
	}
}
