// Stand-in for the yixia recorder's string helper (StringUtils, short name d).
package com.yixia.a.b;

public class d {
	/** Whether the text is null or empty. */
	public static boolean b(String text) {
		return text == null || text.length() == 0;
	}

	/** Whether the text is not empty. */
	public static boolean c(String text) {
		return !b(text);
	}
}
