/*
 * A page of WorksData plus the three string totals its sibling answers also carry.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.WorksData;

import java.util.ArrayList;

public class PublishedWorksResult extends BaseResult {

	public ArrayList<WorksData> data;
	public String recipe_total;
	public String cook_total;
	public String topic_total;
}
