// Stand-in for the umeng social SDK's per-platform share content base: title a(String), text d, link b, media a(UMediaObject).
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
	public String title;
	public String text;
	public String targetUrl;
	public UMediaObject media;

	public void a(String title) {
		this.title = title;
	}

	public void b(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void d(String text) {
		this.text = text;
	}

	public void a(UMediaObject media) {
		this.media = media;
	}
}
