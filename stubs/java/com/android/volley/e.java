// Stands in for Volley's DefaultRetryPolicy under its shortened name.
package com.android.volley;

public class e extends DefaultRetryPolicy implements q {
	public e(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
	}

	@Override
	public int a() {
		return getCurrentTimeout();
	}

	@Override
	public int b() {
		return getCurrentRetryCount();
	}

	@Override
	public void a(VolleyError error) throws VolleyError {
		super.retry(error);
	}

}
