package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.CaidanInfo;

import java.util.List;

/**
 * Reply holder with a CaidanInfo list, its total count and an int is_have_vendor flag.
 */
public class CaidanListResult extends BaseResult {
	public List<CaidanInfo> data;
	public int total;
	public int is_have_vendor;
}
