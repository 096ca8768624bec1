/*
 * Answer holding a single ClickInfo in obj beside BaseResult's fields.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.ClickInfo;

public class SSOResult extends BaseResult {

	public ClickInfo obj;
}
