/*
 * Answer type that adds no fields of its own.
 */
package com.caltarel.meishi.netresponse;

public class SendDishCommentResult extends BaseResult {
}
