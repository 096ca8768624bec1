package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.NearPersonInfo;

import java.util.List;

/**
 * Reply listing nearby people as NearPersonInfo entries in data.
 */
public class NearResult extends BaseResult {

	public List<NearPersonInfo> data;
}
