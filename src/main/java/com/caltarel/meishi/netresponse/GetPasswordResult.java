package com.caltarel.meishi.netresponse;

/**
 * Adds no fields; only BaseResult's inherited ones are present.
 */
public class GetPasswordResult extends BaseResult {
}
