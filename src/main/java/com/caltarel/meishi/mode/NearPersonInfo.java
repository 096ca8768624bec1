/*
 * Plain holder pairing a UserInfo with a distance string and a linked item id.
 */
package com.caltarel.meishi.mode;

public class NearPersonInfo {

	public UserInfo user_info;
	public String distance;
	public String id;
	public String chakandesc;
	public String is_recipe;
}
