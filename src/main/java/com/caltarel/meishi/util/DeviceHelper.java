/*
 * Static helpers that read device details (model, OS version, device id, Android id, install
 * channel) and a WebView-based user agent that is cached in the "config" preferences.
 * uploadPushToken reads the stored push token and three push-category flags from the same
 * preferences and posts them with an optional Basic auth header. On the first successful upload it
 * stores default flags. The getters catch their own errors and return "" instead of throwing.
 */
package com.caltarel.meishi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 帮助获取手机设备相关信息
 * 
 */
public class DeviceHelper {

	/**
	 * 获取手机型
	 * 
	 * @return
	 */
	public static String getDeviceModel() {
		String deviceModel;
		try {
			// Encodes the model so it can be placed in a URL. The one-argument encode uses the
			// platform default charset.
			deviceModel = URLEncoder.encode(android.os.Build.MODEL);
		} catch (Exception e) {
			e.printStackTrace();
			deviceModel = "";
		}
		return deviceModel;
	}

	/**
	 * 获取os版本
	 * 
	 * @param context
	 * @return
	 */
	public static String getOsVersion(Context context) {
		String osVersion = "";
		// The release string is returned only when READ_PHONE_STATE is granted; otherwise the
		// result is "".
		if (hasPhoneStatePermission(context)) {
			osVersion = android.os.Build.VERSION.RELEASE;
		}
		return osVersion;
	}


	/**
	 * 重新获取deviceId
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId2(Context context) {
		// Returns "" for a null context, a missing permission, or a null id from TelephonyManager,
		// so callers never receive null from a non-null context.
		String deviceId = "";
		if (context != null) {
			if (hasPhoneStatePermission(context)) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = telephonyManager.getDeviceId();
			}
			if (deviceId == null) {
				deviceId = "";
			}
		}
		return deviceId;
	}

	public static boolean hasPhoneStatePermission(Context context) {
		// Asks the PackageManager whether this app's own package holds the permission.
		return context.getPackageManager().checkPermission(
				"android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 获取手机Android id
	 * 
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context) {
		String androidId = "";
		try {
			// Only a thrown exception resets the result to ""; the lookup itself can still return
			// null when no value is stored.
			androidId = Settings.System.getString(context.getContentResolver(),
					"android_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return androidId;
	}

	/**
	 * 获取ua信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserAgent(Context context) {
		// The first call builds the agent from a throwaway WebView's default string plus the app
		// version and caches it under DeviceHelper_UA. Later calls return the cached string, so a
		// version change is not picked up. Creating the WebView requires the UI thread.
		String userAgent = "";
		try {
			SharedPreferences sp = context.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			userAgent = sp.getString("DeviceHelper_UA", "");
			if (TextUtils.isEmpty(userAgent)) {
				WebView web = new WebView(context);
				web.layout(0, 0, 0, 0);
				WebSettings settings = web.getSettings();
				userAgent = settings.getUserAgentString()
						+ " recipebox model:android;Version:recipebox"
						+ CommonUtils.getVersionName(context) + ";";
				sp.edit().putString("DeviceHelper_UA", userAgent).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			userAgent = "";
		}
		return userAgent;
	}

	/**
	 * 获取渠道名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getChannelName(Context context) {
		String channelName = "";
		if (context != null) {
			try {
				// Reads the channel key from the application meta-data. If the manifest has no
				// meta-data bundle, the NullPointerException is caught and the result stays "".
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (appInfo != null) {
					channelName = appInfo.metaData.getString("UMENG_CHANNEL");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return channelName;
	}

	/**
	 * 上传推送设备token及推送开关设置
	 * 
	 * @param context
	 */
	public static void uploadPushToken(Context context){
		final SharedPreferences prefs = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String token = prefs.getString("umeng_push_device_token", "");
		// Nothing is sent while no push token has been stored.
		if(!TextUtils.isEmpty(token)) {
			// This is a short custom agent containing the app version and UILApplication's
			// deviceId, not the WebView string from getUserAgent.
			String ua = "Version:recipebox"
					+ CommonUtils.getVersionName(context) + ";udid:"
					+ UILApplication.getInstance().deviceId;
			HashMap<String, String> headers = new HashMap<>();
			try{
                // The Authorization header is added only when a user is logged in. It is built
                // from "email:password" encoded as UTF-8 and then Base64.
                if (UserSession.getInstance().userInfo != null) {
                    headers.put("Authorization",
                            "Basic "
                                    + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":"
                                    + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
                }
            } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HashMap<String, String> params = new HashMap<>();
			params.put("device_token", token);
			params.put("device_type", "android");
			final String privateMsgFlag = prefs.getString("access_push_private_msg",
					"");
			final String newsFlag = prefs.getString("access_push_news_operation",
					"");
			final String articleFlag = prefs.getString("access_push_article", "");
			String type = "";
			// When all three flags are empty the app has never saved them, so all categories are
			// sent. Otherwise the categories flagged "1" are joined in fixed order: private "1",
			// news "0", article "1" gives "1,3", and all "0" gives "".
			if(TextUtils.isEmpty(privateMsgFlag) && TextUtils.isEmpty(newsFlag) && TextUtils.isEmpty(articleFlag)) {
				type = "1,2,3";
			}else{
				if("1".equals(privateMsgFlag)){
					type += "1";
				}
				if("1".equals(newsFlag)) {
					type += TextUtils.isEmpty(type) ? "2" : ",2";
				}
				if("1".equals(articleFlag)) {
					type += TextUtils.isEmpty(type) ? "3" : ",3";
				}
			}
			params.put("type", type);

			String onOff;
			// on_off is "1" when any category is enabled or when none has been saved yet, matching
			// the "1,2,3" default above.
			if("1".equals(privateMsgFlag) || "1".equals(newsFlag) || "1".equals(articleFlag)
					|| (TextUtils.isEmpty(privateMsgFlag) && TextUtils.isEmpty(newsFlag) && TextUtils.isEmpty(articleFlag))){
				onOff = "1";
			}else{
				onOff = "0";
			}
			params.put("on_off", onOff);
			UILApplication.dataManager.request("https://api.recipebox.example/v5/submit_device_token.php?format=json", BaseResult.class, ua, headers, params, new ContextResponseListener(context, ""){

				@Override
				public void onBaseResponse(Object response) {
					// A code of 1 counts as success. On a first upload the defaults are stored as
					// "1", so later uploads send the explicit flags. The flags tested here are the
					// values read before the request was made.
					if(((BaseResult)response).code == 1){
						if(TextUtils.isEmpty(privateMsgFlag) && TextUtils.isEmpty(newsFlag) && TextUtils.isEmpty(articleFlag)) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("access_push_private_msg", "1");
							editor.putString("access_push_news_operation", "1");
							editor.putString("access_push_article", "1");
							editor.commit();
						}
					}else{
						LogUtils.log(getClass(), "上传失败");
					}
				}
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.log(getClass(), "上传出错");
                }

            });
		}
	}
}
