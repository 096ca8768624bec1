package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.HotHomeListInfo;

import java.util.List;

/**
 * Reply holding the hot list's navigation entries in navs.
 */
public class HotHomeListResult extends BaseResult {
	public List<HotHomeListInfo> navs;
}
