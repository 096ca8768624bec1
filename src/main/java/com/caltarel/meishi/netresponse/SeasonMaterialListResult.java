/*
 * Answer listing SeasonMaterialInfo entries in obj, nothing else added.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.SeasonMaterialInfo;

import java.util.List;

public class SeasonMaterialListResult extends BaseResult {

	public List<SeasonMaterialInfo> obj;
}
