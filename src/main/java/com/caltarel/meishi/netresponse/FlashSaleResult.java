package com.caltarel.meishi.netresponse;

/**
 * Declares nothing beyond BaseResult.
 */
public class FlashSaleResult extends BaseResult {
}
