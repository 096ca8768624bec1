package com.caltarel.meishi.netresponse;

/**
 * Empty BaseResult subclass with no fields of its own.
 */
public class MyRecipeListResult extends BaseResult {
}
