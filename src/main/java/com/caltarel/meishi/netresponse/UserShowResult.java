/*
 * Answer holding an ArrayList of UserShowInfo in obj.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.UserShowInfo;

import java.util.ArrayList;

public class UserShowResult extends BaseResult {

	public ArrayList<UserShowInfo> obj;
}
