package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.CookDetailInfo;

/**
 * Reply whose obj holds one CookDetailInfo.
 */
public class NewCookDetailResult extends BaseResult {

	public CookDetailInfo obj;
}
