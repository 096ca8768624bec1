/*
 * Answer type with nothing added beyond BaseResult.
 */
package com.caltarel.meishi.netresponse;

public class SendQuestionResult extends BaseResult {
}
