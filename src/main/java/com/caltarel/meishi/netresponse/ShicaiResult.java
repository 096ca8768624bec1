/*
 * Answer listing ShicaiInfo entries in obj beside BaseResult's fields.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.ShicaiInfo;

import java.util.List;

public class ShicaiResult extends BaseResult {

	public List<ShicaiInfo> obj;
}
