// Stand-in for the umeng social SDK's UMSsoHandler under its short name e (what the config's a(int) returns).
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class e extends UMSsoHandler {
	protected e(SHARE_MEDIA platform, int requestCode) {
		super(platform, requestCode);
	}
}
