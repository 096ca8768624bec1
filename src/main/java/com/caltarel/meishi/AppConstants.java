package com.caltarel.meishi;

import android.os.Environment;

/**
 * Process-wide constants: the app's folders on external storage, preference keys, order status
 * texts, and the display figures UILApplication records at start.
 */
public class AppConstants {

	/** The app's folder on external storage; the other folder names stand for the same place. */
	public static final String APP_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/meishij/";
	public static final String externalMeishijDir = APP_ROOT_PATH;
	public static final String externalAppDir = APP_ROOT_PATH;
	public static final String externalDataDir = APP_ROOT_PATH;
	public static final String externalStorageDir = APP_ROOT_PATH;
	public static final String externalCameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/";

	public static final String showVoiceKey = "show_voice";
	public static final String topicAreaKey = "topic_area";

	/** Screen width and height in pixels and density dpi, set by UILApplication.onCreate. */
	public static int netRetryCount;
	public static int syncRetryCount;
	public static int downloadRetryCount;
	/** Width of the quote drawable in pixels, set by UILApplication.onCreate. */
	public static int loadRetryCount;

	public static class OrderStatus {

		public static String getStatusText(int status) {
			switch (status) {
			case 1:
				return "待付款";
			case 2:
				return "待发货";
			case 3:
				return "已发货";
			case 4:
				return "已完成";
			case 5:
				return "退款中";
			case 10:
				return "已取消";
			default:
				return "";
			}
		}
	}
}
