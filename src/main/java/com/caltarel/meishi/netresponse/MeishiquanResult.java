package com.caltarel.meishi.netresponse;

/**
 * Declares no fields of its own beyond BaseResult.
 */
public class MeishiquanResult extends BaseResult {
}
