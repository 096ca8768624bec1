package com.caltarel.meishi.netresponse;

/**
 * Empty BaseResult subclass, distinct only by its type.
 */
public class MenuListLanmuResult extends BaseResult {
}
