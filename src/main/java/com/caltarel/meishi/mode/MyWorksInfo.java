/*
 * Work row whose counts (good_num, pl_num) and check_status are text, not numbers, so callers
 * parse them before comparing.
 */
package com.caltarel.meishi.mode;

/**
 * One published work in the user's list.
 */
public class MyWorksInfo {

	public String id;
	public String title;
	public String desc;
	public String photo;
	public String good_num;
	public String pl_num;
	public String check_status;
	public String reason;
}
