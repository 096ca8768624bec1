package com.caltarel.meishi.netresponse;

/**
 * Home reply adding only home_cache to BaseResult.
 */
public class HomeResult extends BaseResult {
	/**
	 * The reply text, kept by the parser.
	 */
	public String home_cache;
}
