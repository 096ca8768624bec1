/*
 * Home answer holding a NewHomeTop2Info block and the home_cache string beside it.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.NewHomeTop2Info;

public class NewHomeResult2 extends BaseResult {

	public NewHomeTop2Info top2;
	public String home_cache;
}
