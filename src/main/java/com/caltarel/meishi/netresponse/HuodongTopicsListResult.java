package com.caltarel.meishi.netresponse;

/**
 * Event reply with HuodongWorksListResult's event info and an array, not a list, of topic items.
 */
public class HuodongTopicsListResult extends BaseResult {
	public HuodongWorksListResult.HuodongInfo huodong_info;
	public TopicColumnNetResult.TopicItem[] topic_list;
}
