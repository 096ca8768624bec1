// Stand-in for the umeng social SDK's SocializeConfig (what UMSocialService.c()/getConfig() returns): SSO handlers, follows, toasts.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.e;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
	private final Map<SHARE_MEDIA, e> ssoHandlers = new LinkedHashMap<SHARE_MEDIA, e>();
	private final Map<SHARE_MEDIA, List<String>> follows = new HashMap<SHARE_MEDIA, List<String>>();
	private boolean toastsShown = true;

	/** Registers a platform's SSO handler (one per platform; a later one replaces it). */
	public void a(e handler) {
		ssoHandlers.put(handler.getPlatform(), handler);
	}

	/** The registered handler that answers the given request code, or null. */
	public e a(int requestCode) {
		for (e handler : ssoHandlers.values()) {
			if (handler.getRequestCode() == requestCode) {
				return handler;
			}
		}
		return null;
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return a(requestCode);
	}

	/** Accounts on the platform that a sign-in should follow. */
	public void a(SHARE_MEDIA platform, String... uids) {
		List<String> list = follows.get(platform);
		if (list == null) {
			list = new ArrayList<String>();
			follows.put(platform, list);
		}
		list.addAll(Arrays.asList(uids));
	}

	/** Turns off the SDK's own toasts. */
	public void p() {
		// Only this flag changes, and nothing in this stub reads it, so calling this has no effect
		// here, unlike the SDK, where it stops the SDK's own toasts.
		toastsShown = false;
	}
}
