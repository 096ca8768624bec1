package com.caltarel.meishi.codec;

import android.util.Base64;

/**
 * Base64 for the "Authorization: Basic ..." header: the standard alphabet with padding and no
 * line breaks, so "u:p" gives "dTpw".
 */
public class Base64Encoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

}
