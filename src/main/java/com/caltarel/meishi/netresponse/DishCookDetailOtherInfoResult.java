package com.caltarel.meishi.netresponse;

/**
 * Empty BaseResult subclass; nothing is declared here.
 */
public class DishCookDetailOtherInfoResult extends BaseResult {
}
