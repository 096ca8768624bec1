// Stand-in for the umeng social SDK's platform enum (SHARE_MEDIA), with the client package each platform's share needs.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("com.tencent.mm"),
	WEIXIN_CIRCLE("com.tencent.mm"),
	QQ("com.tencent.mobileqq"),
	SINA("com.sina.weibo"),
	TENCENT(null),
	DOUBAN(null),
	RENREN(null);

	/** Package of the app the share goes through; null for platforms shared over the web. */
	public final String clientPackage;

	SHARE_MEDIA(String clientPackage) {
		this.clientPackage = clientPackage;
	}
}
