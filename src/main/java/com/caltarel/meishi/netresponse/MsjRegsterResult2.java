package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.UserInfo;

/**
 * Like the register reply, but the user arrives in obj, not user.
 */
public class MsjRegsterResult2 extends BaseResult {

	public UserInfo obj;
	public String user_json;
}
