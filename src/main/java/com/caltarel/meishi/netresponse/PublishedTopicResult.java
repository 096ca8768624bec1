/*
 * A page of TopicData with the same three string totals as the recipe answer.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.TopicData;

import java.util.ArrayList;

public class PublishedTopicResult extends BaseResult {

	public ArrayList<TopicData> data;
	public String recipe_total;
	public String cook_total;
	public String topic_total;
}
