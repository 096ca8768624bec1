package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.HuodongInfo;

import java.util.List;

/**
 * Reply listing HuodongInfo events in huodongs.
 */
public class HuoDongResult extends BaseResult {
	public List<HuodongInfo> huodongs;
}
