package com.caltarel.meishi.netresponse;

/**
 * Adds no fields to BaseResult, so only inherited ones exist.
 */
public class DoZanResult extends BaseResult {
}
