/*
 * Reply holder with a list of AssociateInfo entries in obj.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.AssociateInfo;

import java.util.List;

public class AssociateResult extends BaseResult {
	public List<AssociateInfo> obj;
}
