package com.caltarel.meishi.netresponse;

import java.util.List;

/**
 * Reply with more hot topics as TopicColumnNetResult topic items.
 */
public class MoreHotTopicResult extends BaseResult {

	public List<TopicColumnNetResult.TopicItem> hot_topic;
}
