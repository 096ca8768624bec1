// Stand-in for the umeng social SDK's RequestType under its short name g: holds the same constant.
package com.umeng.socialize.bean;

public final class g {
	public static final RequestType SOCIAL = RequestType.SOCIAL;

	private g() {
	}
}
