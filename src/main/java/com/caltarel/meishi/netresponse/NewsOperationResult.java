/*
 * Answer type adding no fields, so it carries only what BaseResult declares.
 */
package com.caltarel.meishi.netresponse;

public class NewsOperationResult extends BaseResult {
}
