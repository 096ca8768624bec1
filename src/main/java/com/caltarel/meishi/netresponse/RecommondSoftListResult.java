/*
 * Answer listing RecommendSoftInfo entries in obj and nothing more.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.RecommendSoftInfo;

import java.util.List;

public class RecommondSoftListResult extends BaseResult {

	public List<RecommendSoftInfo> obj;
}
