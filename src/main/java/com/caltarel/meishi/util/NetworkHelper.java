/*
 * Decides whether traffic should go through a carrier WAP gateway, and with which host and port.
 * The constructor reads the preferred APN row when on mobile data, and falls back to the active
 * NetworkInfo's extra info if that read throws SecurityException. Both paths only write useProxy,
 * proxyHost and proxyPort, which the getters expose. The static methods answer simpler
 * connectivity questions without touching that state, and getNetworkTypeCode turns the result into
 * "1", "2" or "3".
 */
package com.caltarel.meishi.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

/**
 * 管理网络连接设置。</br>
 * 
 */
public class NetworkHelper {

	/**
	 * Gateway hosts that readApnProxy compares with the APN's trimmed proxy, and that both
	 * detection paths assign for the known WAP APN names.
	 */
	public static final String PROXY_HOST_WAP_172 = "10.0.0.172";
	public static final String PROXY_HOST_WAP_200 = "10.0.0.200";

	public static final String PROXY_PORT_WAP = "80";

	public static final String APN_CMWAP = "CMWAP";
	public static final String APN_UNIWAP = "UNIWAP";
	public static final String APN_3GWAP = "3GWAP";
	public static final String APN_CTWAP = "CTWAP";

	private static final String TAG = "ConnectManager";

	private static final boolean DEBUG = false;

	public static final int NET_TYPE_1 = 1;
	public static final int NET_TYPE_2 = 2;
	public static final int NET_TYPE_3 = 3;

	/**
	 * Stays false when there is no active network, since neither detection path then writes any
	 * field.
	 */
	private boolean useProxy = false;

	private String apn;

	private String proxyHost;

	private String proxyPort;

	/**
	 * Reading this provider can be refused; the constructor catches the SecurityException and
	 * switches to detectProxyFromActiveNetwork.
	 */
	public static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * 通过上下文构造对象，进行网络类型判断
	 * 
	 * @param ctx
	 */
	public NetworkHelper(Context ctx) {
		try {
			checkNetworkAndReadApn(ctx);
		} catch (SecurityException e) {
			// 无权读取APN设置时，改用当前活动网络信息判断
			detectProxyFromActiveNetwork(ctx);
		}
	}

	/**
	 * 读取代理信息
	 * 
	 * @param context
	 */
	private void readApnProxy(Context context) {
		// Only the first row is used. An explicit proxy equal to one of the two gateways turns the
		// proxy on and forces PROXY_PORT_WAP. Any other explicit proxy turns it off but keeps the
		// host and port as read. With no proxy set, the upper-cased APN name is matched: CMWAP,
		// UNIWAP or 3GWAP select the _172 gateway, and CTWAP selects the _200 gateway.
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(PREFERRED_APN_URI, new String[] { "_id", "apn",
				"proxy", "port" }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				int apnIdx = c.getColumnIndex("apn");
				int proxyIdx = c.getColumnIndex("proxy");
				int portIdx = c.getColumnIndex("port");
				apn = c.getString(apnIdx);
				proxyHost = c.getString(proxyIdx);
				proxyPort = c.getString(portIdx);
				if (proxyHost != null && proxyHost.length() > 0) { // 通过代理访问
					if (PROXY_HOST_WAP_172.equals(proxyHost.trim())) { // 172网关
						useProxy = true;
						proxyPort = PROXY_PORT_WAP;
					} else if (PROXY_HOST_WAP_200.equals(proxyHost.trim())) { // 200网管
						useProxy = true;
						proxyPort = PROXY_PORT_WAP;
					} else { // 其它类型
						useProxy = false;
					}
				} else { // 用户没有设置代理
					if (apn == null) { // 不存在apn
						useProxy = false;
					} else {
						String tmpApn = apn.toUpperCase();
						if (tmpApn.equals(APN_CMWAP) || tmpApn.equals(APN_UNIWAP)
								|| tmpApn.equals(APN_3GWAP)) {
							useProxy = true;
							proxyHost = PROXY_HOST_WAP_172;
							proxyPort = PROXY_PORT_WAP;
						} else if (tmpApn.equals(APN_CTWAP)) {
							useProxy = true;
							proxyHost = PROXY_HOST_WAP_200;
							proxyPort = PROXY_PORT_WAP;
						}
						// 其余apn不改变当前代理设置
					}
				}
			}
			c.close();
		}
	}

	/**
	 * 根据当前活动网络判断是否使用代理
	 * 
	 * @param context
	 */
	public void detectProxyFromActiveNetwork(Context context) {
		// Public so that getNetworkTypeCode can re-run it. The extra info must contain lowercase
		// "wap" and then match a name exactly: "cmwap" selects the _172 gateway, while "CMWAP"
		// contains no lowercase "wap" and so turns the proxy off. Network types other than WIFI
		// and MOBILE leave the fields unchanged.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo current = cm.getActiveNetworkInfo();
			if (current != null) {
				String typeName = current.getTypeName();
				if (typeName.equalsIgnoreCase("WIFI")) {
					useProxy = false;
				} else if (typeName.equalsIgnoreCase("MOBILE")) {
					String extra = current.getExtraInfo();
					if (extra == null || extra.indexOf("wap") <= -1) {
						useProxy = false;
					} else { // wap网络，进一步判断
						if (extra.equals("cmwap")
								|| extra.equals("uniwap")
								|| extra.equals("3gwap")) {
							useProxy = true;
							proxyHost = PROXY_HOST_WAP_172;
							proxyPort = PROXY_PORT_WAP;
						} else if (extra.equals("ctwap")) {
							useProxy = true;
							proxyHost = PROXY_HOST_WAP_200;
							proxyPort = PROXY_PORT_WAP;
						} else {
							// 其余暂时设置为不用代理
							useProxy = false;
						}
					}
				}
			}
		}

	}

	/**
	 * 判断网络类型，并读取代理信息
	 * 
	 * @param context
	 */
	private void checkNetworkAndReadApn(Context context) {
		// Wi-Fi means no proxy. Every other active network type is treated as mobile and goes to
		// the APN read.
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo current = cm.getActiveNetworkInfo();
		if (current != null) {
			String typeName = current.getTypeName();
			typeName = typeName.toLowerCase();
			if (typeName.equals("wifi")) { // wifi
				useProxy = false;
			} else { // mobile
				readApnProxy(context);
			}
		}
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @return 是否已连接或正在连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo current = cm.getActiveNetworkInfo();
		if (current == null) {
			return false;
		} else {
			// Also returns true while a connection is still being set up.
			return current.isConnectedOrConnecting();
		}
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager
				.getActiveNetworkInfo(); // 获取本地网络连接信息
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true whenever the active network is mobile and the telephony service exists. The
	 * network type call does not affect the result.
	 */
	public static boolean isMobileNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager
				.getActiveNetworkInfo(); // 获取本地网络连接信息
		if (activeNetInfo == null
				|| activeNetInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return false;
			} else {
				tm.getNetworkType();
				return true;
			}
		}

	}

	/**
	 * 判断是否使用代理
	 * 
	 * @return
	 */
	public boolean isUseProxy() {
		return useProxy;
	}

	/**
	 * 获取代理host
	 * 
	 * @return
	 */
	public String getProxyHost() {
		return this.proxyHost;
	}

	/**
	 * 获取代理端口
	 * 
	 * @return
	 */
	public String getProxyPort() {
		return this.proxyPort;
	}

	/**
	 * 获取网络类型 1-不使用代理 2-使用代理 3-wifi
	 * 
	 * @param context
	 * @return
	 */
	public String getNetworkTypeCode(Context context) {
        // Wi-Fi always gives "3". Otherwise the active network is checked again, overwriting what
        // the constructor found, and the code is "2" when a proxy is in use and "1" otherwise. An
        // exception during that check returns "1".
        String networkState = "1";
        if (NetworkHelper.isWifiConnected(context)) {
            networkState = "3";
		} else {
            try {
                detectProxyFromActiveNetwork(context);
            } catch (Exception e) {
                return networkState;
            }
            if (isUseProxy()) {
                networkState = "2";
            }else {
                networkState = "1";
            }
        }
        return networkState;
	}
}
