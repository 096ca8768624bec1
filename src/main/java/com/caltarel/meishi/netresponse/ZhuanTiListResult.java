/*
 * Answer type with no fields beyond those of BaseResult.
 */
package com.caltarel.meishi.netresponse;

public class ZhuanTiListResult extends BaseResult {
}
