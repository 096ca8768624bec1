/*
 * Q&A list answer that reuses GoodsDetailResult's QaInfo entry type.
 */
package com.caltarel.meishi.netresponse;

import java.util.List;

public class QaResult extends BaseResult {

	public List<GoodsDetailResult.QaInfo> qa_list;
}
