package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.MaterialHotWordInfo;

import java.util.List;

/**
 * Reply carrying the hot ingredient words as MaterialHotWordInfo entries.
 */
public class MaterialHotWordsResult extends BaseResult {

	public List<MaterialHotWordInfo> hot_words;
}
