/*
 * Volley retry policy that grows the socket timeout on each retry and never retries 401 or 403
 * responses. Volley calls retry after a failed attempt. Returning lets the request run again with
 * getCurrentTimeout; throwing ends it with that error.
 */
package com.caltarel.meishi.net;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import org.apache.http.HttpStatus;

public class DefaultRetryPolicy implements RetryPolicy {
	/** The current timeout in milliseconds. */
	private int currentTimeoutMs;

	/** The current retry count. */
	private int retryCount;

	/** The maximum number of retries. */
	private final int maxRetries;

	/** The backoff multiplier for the policy. */
	private final float backoffMultiplier;

	/** The default socket timeout in milliseconds */
	public static final int DEFAULT_TIMEOUT_MS = 2500;

	/** The default number of retries */
	public static final int DEFAULT_MAX_RETRIES = 0;

	/** The default backoff multiplier */
	public static final float DEFAULT_BACKOFF_MULT = 1f;

	/**
	 * Constructs a new retry policy using the default timeout for socket connect attempts and the default number of
	 * retry attempts.
	 */
	public DefaultRetryPolicy() {
		this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
	}

	/**
	 * Constructs a new retry policy.
	 * 
	 * @param initialTimeoutMs
	 *            The initial timeout for the policy.
	 * @param maxNumRetries
	 *            The maximum number of retries.
	 * @param backoffMultiplier
	 *            Backoff multiplier for the policy.
	 */
	public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		currentTimeoutMs = initialTimeoutMs;
		maxRetries = maxNumRetries;
		this.backoffMultiplier = backoffMultiplier;
	}

	/**
	 * Returns the current timeout.
	 */
	@Override
	public int getCurrentTimeout() {
		return currentTimeoutMs;
	}

	/**
	 * Returns the current retry count.
	 */
	@Override
	public int getCurrentRetryCount() {
		return retryCount;
	}

	/**
	 * Returns the backoff multiplier for the policy.
	 */
	public float getBackoffMultiplier() {
		return backoffMultiplier;
	}

	/**
	 * Prepares for the next retry by applying a backoff to the timeout.
	 * 
	 * @param error
	 *            The error of the last attempt.
	 */
	@Override
	public void retry(VolleyError error) throws VolleyError {
		// Authorization failures (403/401) are never retried
		if (error != null && error.networkResponse != null) {
			if(error.networkResponse.statusCode == HttpStatus.SC_FORBIDDEN || error.networkResponse.statusCode == HttpStatus.SC_UNAUTHORIZED){
				throw error;
			}
		}
		
		retryCount++;
		// Timeout grows by timeout times multiplier, truncated to int: with 20000 ms and
		// multiplier 1 it goes 20000, 40000, 80000.
		currentTimeoutMs += (currentTimeoutMs * backoffMultiplier);
		// Allows maxRetries extra attempts. With maxRetries 1, the first failure gives count 1 and
		// a retry, and the second gives count 2 and throws. With the default 0, the first failure
		// already throws.
		if (!hasAttemptRemaining()) {
			throw error;
		}
	}

	/**
	 * Returns true if this policy has attempts remaining, false otherwise.
	 */
	protected boolean hasAttemptRemaining() {
		return retryCount <= maxRetries;
	}
}
