/*
 * Adds no fields to BaseResult; it serves only as its own result type.
 */
package com.caltarel.meishi.netresponse;

public class AppUserNumberResult extends BaseResult {
}
