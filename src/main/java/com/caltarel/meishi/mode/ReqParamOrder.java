/*
 * Order id and remark pair, sent as part of a payment request.
 */
package com.caltarel.meishi.mode;

/**
 * One order of a shop cart payment request, with the buyer's remark.
 */
public class ReqParamOrder {

	public String order_id;
	public String remark;
}
