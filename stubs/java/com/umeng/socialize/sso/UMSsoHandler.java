// Stand-in for the umeng social SDK's UMSsoHandler: a platform's single-sign-on handler, fed the sign-in screen's result.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class UMSsoHandler {
	private final SHARE_MEDIA platform;
	private final int requestCode;

	protected UMSsoHandler(SHARE_MEDIA platform, int requestCode) {
		this.platform = platform;
		this.requestCode = requestCode;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public int getRequestCode() {
		return requestCode;
	}

	/**
	 * Result of the platform's sign-in screen. No sign-in screen is ever started here (there is
	 * no platform client to sign in with), so there is never a pending sign-in to hand it to.
	 */
	public void a(int requestCode, int resultCode, Intent data) {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		a(requestCode, resultCode, data);
	}
}
