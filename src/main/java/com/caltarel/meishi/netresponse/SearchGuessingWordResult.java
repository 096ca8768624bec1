/*
 * Keyword suggestion answer: a list of SearchKeywordInfo entries in obj.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.SearchKeywordInfo;

import java.util.List;

public class SearchGuessingWordResult extends BaseResult {

	public List<SearchKeywordInfo> obj;
}
