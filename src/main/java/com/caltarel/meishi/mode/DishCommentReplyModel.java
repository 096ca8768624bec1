package com.caltarel.meishi.mode;

import java.io.Serializable;
import java.util.ArrayList;

public class DishCommentReplyModel implements Serializable {
	public String comment_id;
	public String recipe_id;
	public UserInfo user_info;
	public String user_name;
	public String content;
	public String create_time;
	public ArrayList<DishCommentReplyModel> reply_reply;
}
