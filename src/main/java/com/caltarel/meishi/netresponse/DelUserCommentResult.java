package com.caltarel.meishi.netresponse;

/**
 * Adds nothing to BaseResult; used as its own result type.
 */
public class DelUserCommentResult extends BaseResult {
}
