/*
 * Answer listing UserFollowInfo entries under follow_list.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.UserFollowInfo;

import java.util.List;

public class UserFollowListResult extends BaseResult {

	public List<UserFollowInfo> follow_list;
}
