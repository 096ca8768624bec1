// Stand-in for the umeng social SDK's UMSocialService: share content, sharing, platform sign-in and user look-up.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.utils.k;

import java.util.HashMap;
import java.util.Map;

/**
 * No sharing or sign-in service can be reached here. Shares end with {@link #NOT_INSTALLED} when
 * the platform's app is missing and {@link #CANCELLED} otherwise; sign-ins end cancelled. The end
 * callbacks arrive on the main thread after the start callback, as the SDK's do.
 */
public class UMSocialService {
	public static final int SUCCESS = 200;
	public static final int CANCELLED = 40000;
	public static final int NOT_INSTALLED = 40002;
	public static final int NOT_SIGNED_IN = -101;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, String> appWebSites = new HashMap<SHARE_MEDIA, String>();
	private String shareContent;
	private UMediaObject shareMedia;

	UMSocialService(SocializeEntity entity) {
		this.entity = entity;
	}

	public SocializeConfig c() {
		return config;
	}

	public SocializeConfig getConfig() {
		return c();
	}

	/** Text shared when a platform has no content of its own. */
	public void a(String content) {
		shareContent = content;
	}

	public void setShareContent(String content) {
		a(content);
	}

	/** Image or per-platform content to share. */
	public void a(UMediaObject media) {
		shareMedia = media;
	}

	public void setShareMedia(UMediaObject media) {
		a(media);
	}

	/** The link shown for the app on a platform. */
	public void a(SHARE_MEDIA platform, String url) {
		appWebSites.put(platform, url);
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		a(platform, url);
	}

	/** Shares the current content to the platform. */
	public void b(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		final int status = isClientInstalled(context, platform) ? CANCELLED : NOT_INSTALLED;
		if (listener == null) {
			return;
		}
		listener.a();
		post(new Runnable() {
			@Override
			public void run() {
				listener.a(platform, status, entity);
			}
		});
	}

	/** Signs in to the platform. */
	public void a(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		listener.b(platform);
		post(new Runnable() {
			@Override
			public void run() {
				listener.a(platform);
			}
		});
	}

	/** Removes the platform's sign-in. */
	public void a(Context context, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
		k.g(context, platform);
		if (listener == null) {
			return;
		}
		listener.a();
		post(new Runnable() {
			@Override
			public void run() {
				listener.a(SUCCESS, entity);
			}
		});
	}

	/** Looks up the signed-in user; no platform is ever signed in here. */
	public void a(Context context, final SocializeListeners.FetchUserListener listener) {
		if (listener == null) {
			return;
		}
		listener.a();
		post(new Runnable() {
			@Override
			public void run() {
				listener.a(NOT_SIGNED_IN, null);
			}
		});
	}

	private static void post(Runnable end) {
		new Handler(Looper.getMainLooper()).post(end);
	}

	private static boolean isClientInstalled(Context context, SHARE_MEDIA platform) {
		String pkg = platform.clientPackage;
		if (pkg == null) {
			return true;
		}
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
