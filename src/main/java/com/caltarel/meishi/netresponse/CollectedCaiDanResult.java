package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.LocalRecipeInfo;

import java.util.List;

/**
 * Collected menus reply; total is text and data a LocalRecipeInfo list.
 */
public class CollectedCaiDanResult extends BaseResult {
	public String total;
	public List<LocalRecipeInfo> data;
}
