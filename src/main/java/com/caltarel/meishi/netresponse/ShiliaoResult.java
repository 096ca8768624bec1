/*
 * Shiliao page answer: title, description, header_img and the ShiliaoTypesInfo list.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.ShiliaoTypesInfo;

import java.util.List;

public class ShiliaoResult extends BaseResult {

	public String title;
	public String description;
	public String header_img;
	public List<ShiliaoTypesInfo> list;
}
