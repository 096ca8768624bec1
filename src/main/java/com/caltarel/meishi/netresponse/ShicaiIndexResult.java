/*
 * Answer listing ShicaiIndexInfo entries in obj beside BaseResult's fields.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.ShicaiIndexInfo;

import java.util.List;

public class ShicaiIndexResult extends BaseResult {

	public List<ShicaiIndexInfo> obj;
}
