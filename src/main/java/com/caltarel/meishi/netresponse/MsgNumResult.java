/*
 * Holds three counts, all as strings, so they must be parsed before any arithmetic.
 */
package com.caltarel.meishi.netresponse;

public class MsgNumResult extends BaseResult {

	public String msg_num;
	public String packlist_num;
	public String order;
}
