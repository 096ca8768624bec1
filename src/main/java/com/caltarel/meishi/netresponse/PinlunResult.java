/*
 * Answer type with no fields of its own beyond BaseResult.
 */
package com.caltarel.meishi.netresponse;

public class PinlunResult extends BaseResult {
}
