// Stands in for Volley's Volley (toolbox) under its shortened name.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.n;

public class t {
	/** Volley.newRequestQueue(context) */
	public static n a(Context context) {
		return new n(Volley.newRequestQueue(context));
	}
}
