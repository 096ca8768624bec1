// Stand-in for the umeng social SDK's Sina Weibo SSO handler (short name c_2).
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class c_2 extends e {
	/** Request code the Sina sign-in screen answers with. */
	public static final int REQUEST_CODE = 5650;

	public c_2() {
		super(SHARE_MEDIA.SINA, REQUEST_CODE);
	}
}
