/*
 * Answer type with nothing added beyond BaseResult.
 */
package com.caltarel.meishi.netresponse;

public class WorksDetailResult extends BaseResult {
}
