/*
 * Plain holder of a comment entry with three ids, floor, title, image, text and a quoted
 * MyCommentReplyInfo.
 */
package com.caltarel.meishi.mode;

public class MyCommentListInfo {

	public String id0;
	public String id1;
	public String id2;
	public String floor;
	public String is_recipe;
	public String img;
	public String title;
	public String pub_time;
	public String comment;
	public MyCommentReplyInfo quote;
}
