/*
 * Empty subclass of BaseResult; only the inherited fields exist on it.
 */
package com.caltarel.meishi.netresponse;

public class BuyHomeResult extends BaseResult {
}
