package com.caltarel.meishi.codec;

/**
 * Process-wide display switches: night mode, the ad strips, and the start-up flags that the splash
 * resets on each start.
 */
public class AppConfig {

	public static boolean nightMode;
	/** Cleared when the user closes the bottom ad of a recipe detail. */
	public static boolean showBottomAd = true;
	/** Cleared when the user closes the ad of an article. */
	public static boolean adVisible = true;

	public static final int COMMENT_TYPE = 1;

	public static boolean firstStartupFlag;
	public static boolean secondStartupFlag;
	public static boolean thirdStartupFlag;
	public static boolean fourthStartupFlag;
	public static boolean sixthStartupFlag;
}
