package com.caltarel.meishi.netresponse;

/**
 * Creation reply returning cook_my_id as text.
 */
public class CreateResult extends BaseResult {
	public String cook_my_id;
}
