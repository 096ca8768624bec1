/*
 * Answer type that adds no fields to BaseResult.
 */
package com.caltarel.meishi.netresponse;

public class SearchResultByKeywords extends BaseResult {
}
