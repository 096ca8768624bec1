package com.caltarel.meishi.netresponse;

/**
 * Empty BaseResult subclass, kept as its own result type.
 */
public class FollowResult extends BaseResult {
}
