package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.MyCommentListInfo;

import java.util.List;

/**
 * Reply with the user's comments and a more value kept as text.
 */
public class MyCommentListResult extends BaseResult {

	public List<MyCommentListInfo> comments;
	public String more;
}
