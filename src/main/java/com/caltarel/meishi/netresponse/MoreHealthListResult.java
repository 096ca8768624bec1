package com.caltarel.meishi.netresponse;

/**
 * Declares nothing beyond the inherited BaseResult fields.
 */
public class MoreHealthListResult extends BaseResult {
}
