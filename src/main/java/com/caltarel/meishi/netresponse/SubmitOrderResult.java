package com.caltarel.meishi.netresponse;

public class SubmitOrderResult extends BaseResult {

	/**
	 * obj is the cart order ID as a string, not a nested object.
	 */
	public String obj;//购物车订单ID
}
