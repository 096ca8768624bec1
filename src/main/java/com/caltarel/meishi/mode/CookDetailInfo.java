package com.caltarel.meishi.mode;

import com.caltarel.meishi.netresponse.CookDetailResult;

/**
 * The "obj" of the dish detail reply: the dish itself and its related counts and comments.
 */
public class CookDetailInfo {
	public CookDetailResult detail;
	public DishCookDetailOtherInfo rel;
}
