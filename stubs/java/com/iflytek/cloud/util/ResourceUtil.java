// Stand-in for the iflytek speech SDK's ResourceUtil: builds the resource path string the engine parameters take.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {
	public enum RESOURCE_TYPE {
		assets, res, path
	}

	/** "fo|" marks a file resource (asset or file system path), "fr|" an app resource. */
	public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
		return (type == RESOURCE_TYPE.res ? "fr|" : "fo|") + path;
	}
}
