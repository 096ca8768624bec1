package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.DishCommentModel;

import java.util.List;

/**
 * Comment list reply with DishCommentModel entries and int counts of all, with-picture and helpful
 * comments.
 */
public class NewDishCommentListResult extends BaseResult {

	public List<DishCommentModel> obj;
	public int all_num;
	public int have_img_num;
	public int help_num;
}
