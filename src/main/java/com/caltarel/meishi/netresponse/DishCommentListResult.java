package com.caltarel.meishi.netresponse;

import java.util.List;

/**
 * Comment page reply reusing TopicDetailNetResult.Comment entries, with an int total.
 */
public class DishCommentListResult extends BaseResult {
	public List<TopicDetailNetResult.Comment> data;
	public int total;
}
