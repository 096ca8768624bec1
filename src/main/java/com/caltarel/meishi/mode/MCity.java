/*
 * Serializable city record whose three fields are all strings; DiscoverSelectCityResult returns a
 * list of them.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

/**
 * A city of the city list: its region code, its name and the pinyin it is grouped under.
 */
public class MCity implements Serializable {

	public String region_code;
	public String region;
	public String pinyin;
}
