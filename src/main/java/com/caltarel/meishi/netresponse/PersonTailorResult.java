/*
 * Answer wrapping one PersonTailorInfo in obj; FilterResultActivity parses this type back from
 * stored JSON and reads obj.kouwei.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.PersonTailorInfo;

public class PersonTailorResult extends BaseResult {

	public PersonTailorInfo obj;
}
