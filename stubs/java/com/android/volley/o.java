// Stands in for Volley's Response (and its ErrorListener a_2 / Listener b_2) under its shortened name; wraps the served Response.
package com.android.volley;

public class o<T> {
	final Response<T> response;

	private o(Response<T> response) {
		this.response = response;
	}

	/** Response.success(result, cacheEntry) */
	public static <T> o<T> a(T result, Cache.Entry cacheEntry) {
		return new o<T>(Response.success(result, cacheEntry));
	}

	/** Response.error(error) */
	public static <T> o<T> a(VolleyError error) {
		return new o<T>(Response.<T>error(error));
	}

	/** Response.ErrorListener */
	public interface a_2 extends Response.ErrorListener {
	}

	/** Response.Listener */
	public interface b_2<T> extends Response.Listener<T> {
	}
}
