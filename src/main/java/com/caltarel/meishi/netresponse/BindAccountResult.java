/*
 * Adds one BindingUserInfo, the element type of UserInfo.bindingItems, to the inherited status
 * fields.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.BindingUserInfo;

public class BindAccountResult  extends BaseResult {
    //绑定三方账号返回值
    public BindingUserInfo bindingItem;

}
