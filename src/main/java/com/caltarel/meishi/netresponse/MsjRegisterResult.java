package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.UserInfo;

/**
 * Registration reply holding user as a UserInfo plus the user_json text.
 */
public class MsjRegisterResult extends BaseResult {

	public UserInfo user;
	public String user_json;
}
