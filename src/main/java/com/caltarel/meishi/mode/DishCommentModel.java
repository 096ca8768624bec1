/*
 * Serializable model of a dish comment with its images, tags, like state and replies;
 * transformFrom builds one from a DishCommentListInfo.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;
import java.util.List;

public class DishCommentModel implements Serializable {
	public String comment_id;
	public UserInfo user_info;
	public String content;
	public String create_time;
	public String step;
	public List<TopicImageModel> imgs;
	public List<DishCommentTag> tags;
	public int is_zan;
	public int zan_num;
	public String recipe_id;
	public int img_num;

	public int reply_show_num;
	public int reply_total_num;
	public List<DishCommentReplyModel> reply_info;

	/**
	 * Copies only the id, content, create_time and three user fields, so images, tags and replies
	 * stay null and the counts stay zero.
	 */
	public static DishCommentModel transformFrom(DishCommentListInfo src) {
		DishCommentModel dst = new DishCommentModel();
		dst.comment_id = src.id;
		// A new UserInfo is built and filled field by field, and it stays null when the source has
		// no user_info.
		if (src.user_info != null) {
			dst.user_info = new UserInfo();
			dst.user_info.user_id = src.user_info.user_id;
			dst.user_info.avatar = src.user_info.avatar;
			dst.user_info.user_name = src.user_info.user_name;
		}
		dst.img_num = 0;
		dst.content = src.content;
		dst.create_time = src.create_time;
		return dst;
	}
}
