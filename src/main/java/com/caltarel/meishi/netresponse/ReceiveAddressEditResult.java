/*
 * Address save answer whose only added field is the string obj.
 */
package com.caltarel.meishi.netresponse;

/**
 * obj is the id of the saved address.
 */
public class ReceiveAddressEditResult extends BaseResult {

	public String obj;
}
