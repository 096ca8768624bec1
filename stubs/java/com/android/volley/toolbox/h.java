// Stands in for Volley's HttpHeaderParser under its shortened name.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

public class h {
	/** parseCacheHeaders(response) */
	public static Cache.Entry a(NetworkResponse response) {
		return HttpHeaderParser.parseCacheHeaders(response);
	}
}
