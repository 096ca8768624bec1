// Stands in for Volley's Request under its shortened name: the served Request's hooks hand on to the short-named ones.
package com.android.volley;

import java.util.Map;

public abstract class m<T> extends Request<T> {

	public m(int method, String url, Response.ErrorListener listener) {
		super(method, url, listener);
	}

	/** setTag(tag) */
	public m<?> a(Object tag) {
		setTag(tag);
		return this;
	}

	/** getTag() */
	public Object b() {
		return getTag();
	}

	/** getUrl() */
	public String e() {
		return getUrl();
	}

	/** setRetryPolicy(policy) */
	public m<?> a(q policy) {
		setRetryPolicy(policy);
		return this;
	}

	/** getRetryPolicy() */
	public q v() {
		RetryPolicy policy = super.getRetryPolicy();
		return policy instanceof q ? (q) policy : null;
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		q policy = v();
		return policy != null ? policy : super.getRetryPolicy();
	}

	/** getParams() */
	protected Map<String, String> o() throws a_2 {
		try {
			return super.getParams();
		} catch (AuthFailureError e) {
			throw new a_2(e);
		}
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return o();
	}

	/** getHeaders() */
	public Map<String, String> j() throws a_2 {
		try {
			return super.getHeaders();
		} catch (AuthFailureError e) {
			throw new a_2(e);
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return j();
	}

	/** The Volley this code was written for keyed its cache by URL; ApiClient reads the cache by URL. */
	@Override
	public String getCacheKey() {
		return getUrl();
	}

	/** parseNetworkResponse(response) */
	protected abstract o<T> a(j response);

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		o<T> result = a(new j(response));
		return result == null ? null : result.response;
	}

	/** deliverResponse(response) */
	protected abstract void b(T response);

	@Override
	protected void deliverResponse(T response) {
		b(response);
	}

	/** deliverError(error) */
	public void b(VolleyError error) {
		super.deliverError(error);
	}

	@Override
	public void deliverError(VolleyError error) {
		b(error);
	}
}
