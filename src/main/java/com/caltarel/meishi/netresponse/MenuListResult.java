package com.caltarel.meishi.netresponse;

/**
 * Adds nothing to BaseResult; only inherited fields exist.
 */
public class MenuListResult extends BaseResult {
}
