package com.caltarel.meishi.netresponse;

/**
 * Empty subclass of BaseResult, distinct only by its type.
 */
public class CollectedDishResult extends BaseResult {
}
