/*
 * Holds shared string constants used as keys, so that code storing a value and code reading it use
 * the identical string.
 */
package com.caltarel.meishi.codec;

public class IntentExtras {
	public static final String recordTimeKey = "RECORD_TIME";
	public static final String mediaObjectKey = "extra_media_object";
	public static final String importImageKey = "extra_media_import_image";
    public static final String importVideoKey = "extra_media_import_video";
	public static final String importVideoOnlineKey = "extra_media_import_video_online";
	public static final String videoMultiKey = "extra_media_video_multi";
	public static final String isLogoutKey = "is_logout";
}
