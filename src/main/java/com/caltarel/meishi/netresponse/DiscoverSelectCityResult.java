package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.MCity;

import java.util.List;

/**
 * City list reply; city_all lists MCity entries, and cacheStr can stay null when that list is
 * empty.
 */
public class DiscoverSelectCityResult extends BaseResult {
	public List<MCity> city_all;
	/**
	 * The reply text, kept by the parser when city_all is not empty.
	 */
	public String cacheStr;
}
