package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.MyCommentReplyInfo;

import java.util.List;

/**
 * Works comment reply like the topic one, but each entry also carries the work's title and
 * picture, beside its three ids, text and quote.
 */
public class MyWorksCommentResult extends BaseResult {

	public List<WorksCommentInfo> comments;
	public String more;

	public static class WorksCommentInfo {
		public String id0;
		public String id1;
		public String id2;
		public String title;
		public String img;
		public String comment;
		public MyCommentReplyInfo quote;
	}
}
