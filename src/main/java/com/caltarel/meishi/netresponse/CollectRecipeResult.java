package com.caltarel.meishi.netresponse;

/**
 * Declares nothing of its own; it carries only what BaseResult holds.
 */
public class CollectRecipeResult extends BaseResult {
}
