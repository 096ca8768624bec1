package com.caltarel.meishi.netresponse;

/**
 * Declares no fields; only the inherited BaseResult ones are present.
 */
public class DelUserWorksResult extends BaseResult {
}
