// Stand-in for the umeng social SDK's UMServiceFactory under its short name a_2 (a = getUMSocialService).
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

public class a_2 extends UMServiceFactory {
	public static UMSocialService a(String descriptor, RequestType type) {
		return getUMSocialService(descriptor, type);
	}
}
