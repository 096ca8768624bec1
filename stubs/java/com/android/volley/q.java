// Stands in for Volley's RetryPolicy under its shortened name; the served RetryPolicy methods hand on to a()/b()/a(error).
package com.android.volley;

public interface q extends RetryPolicy {
	/** getCurrentTimeout() */
	int a();

	/** getCurrentRetryCount() */
	int b();

	/** retry(error) */
	void a(VolleyError error) throws VolleyError;

	@Override
	default int getCurrentTimeout() {
		return a();
	}

	@Override
	default int getCurrentRetryCount() {
		return b();
	}

	@Override
	default void retry(VolleyError error) throws VolleyError {
		a(error);
	}
}
