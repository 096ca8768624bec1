package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.DishCommentModel;
import com.caltarel.meishi.mode.DishCommentReplyModel;

import java.util.List;

/**
 * Comment detail reply: obj holds the comment itself and its replies as DishCommentReplyModel
 * entries.
 */
public class NewDishCommentDetailResult extends BaseResult {

	public CommentDetail obj;

	public static class CommentDetail {
		public DishCommentModel comment;
		public List<DishCommentReplyModel> replies;
	}
}
