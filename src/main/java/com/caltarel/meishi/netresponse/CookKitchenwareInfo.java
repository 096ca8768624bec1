package com.caltarel.meishi.netresponse;

/**
 * Does not extend BaseResult; a plain title and icon pair.
 */
public class CookKitchenwareInfo {
	public String title;
	public String icon;
}
