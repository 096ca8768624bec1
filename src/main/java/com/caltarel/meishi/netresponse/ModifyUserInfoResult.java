package com.caltarel.meishi.netresponse;

/**
 * Empty subclass of BaseResult used as its own result type.
 */
public class ModifyUserInfoResult extends BaseResult {
}
