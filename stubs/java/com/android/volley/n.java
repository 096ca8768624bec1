// Stands in for Volley's RequestQueue under its shortened name: wraps the served queue.
package com.android.volley;

public class n {
	private final RequestQueue queue;

	public n(RequestQueue queue) {
		this.queue = queue;
	}

	/** add(request) */
	public <T> m<T> a(m<T> request) {
		queue.add(request);
		return request;
	}

	/** cancelAll(filter) */
	public void a(final a_2 filter) {
		queue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return request instanceof m && filter.a((m<?>) request);
			}
		});
	}

	/** getCache() */
	public b d() {
		return new b(queue.getCache());
	}

	/** Stands in for RequestQueue.RequestFilter. */
	public interface a_2 {
		boolean a(m<?> request);
	}
}
