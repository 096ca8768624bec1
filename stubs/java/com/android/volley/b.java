// Stands in for Volley's Cache under its shortened name: wraps the queue's served Cache.
package com.android.volley;

public class b {
	private final Cache cache;

	b(Cache cache) {
		this.cache = cache;
	}

	/** invalidate(key, fullExpire) */
	public void a(String key, boolean fullExpire) {
		cache.invalidate(key, fullExpire);
	}

	/** get(key); null when nothing is cached under the key */
	public a_2 a(String key) {
		Cache.Entry entry = cache.get(key);
		return entry == null ? null : new a_2(entry);
	}

	/** Stands in for Cache.Entry: a is its data. */
	public static class a_2 {
		public final byte[] a;

		a_2(Cache.Entry entry) {
			this.a = entry.data;
		}
	}
}
