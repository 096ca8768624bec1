package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.MyCommentReplyInfo;

import java.util.List;

/**
 * Topic comment reply: each entry has three ids, its text and the quoted comment; more is text,
 * not a boolean.
 */
public class MyTopicCommentResult extends BaseResult {

	public List<TopicCommentInfo> comments;
	public String more;

	public static class TopicCommentInfo {
		public String id0;
		public String id1;
		public String id2;
		public String comment;
		public MyCommentReplyInfo quote;
	}
}
