/*
 * Volley request that sends caller-supplied params and headers and turns the JSON body into a
 * BaseResult via ApiDispatcher. Empty-string and empty-object values are rewritten to null before
 * parsing. The response's cache headers are kept, so ApiClient can read the body back offline by
 * URL. Success and error listeners sit behind one lock, so clearListeners, called from
 * RequestManager.cancelAll, waits for any delivery in progress and stops later ones.
 */
package com.caltarel.meishi.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.api.ApiDispatcher;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class BaseResultRequest extends Request<BaseResult> {

	private final Gson gson = new Gson();
	private Response.Listener<BaseResult> successListener;
	private Response.ErrorListener errorListener;
	private final Map<String, String> params;
	private final Map<String, String> headers;
	private String url;
	private final Class<BaseResult> responseClass;
	private Lock lock = new ReentrantLock();
	/**
	 * Built lazily by getRetryPolicy: 20 s initial timeout, one retry, backoff multiplier 1.
	 */
	private RetryPolicy retryPolicy;

	public Response.Listener<BaseResult> getSuccessListener() {
		return successListener;
	}

	public void clearListeners(){
		lock.lock();
		successListener = null;
		errorListener = null;
		lock.unlock();
	}
	
	public BaseResultRequest(int method, String url, Class<BaseResult> clazz, Map<String, String> headers,
			Map<String, String> params, Response.Listener<BaseResult> listener, Response.ErrorListener errorListener) {
		// No error listener goes to the base class because deliverError is overridden to use
		// errorListener.
		super(method, url, null);
		this.responseClass = clazz;
		this.params = params;
		this.successListener = listener;
		this.errorListener = errorListener;
		this.url = url;
		this.headers = headers;
		// Installs this class's lazily built policy into the base request at construction.
		setRetryPolicy(getRetryPolicy());
	}

	public BaseResultRequest(int method, String url, Class<BaseResult> clazz,
			Response.Listener<BaseResult> listener, Response.ErrorListener errorListener) {
		this(method, url, null, null, listener, errorListener);
	}

	public BaseResultRequest(int method, String url, Class<BaseResult> clazz, Map<String, String> params,
			Response.Listener<BaseResult> listener, Response.ErrorListener errorListener) {
		this(method, url, clazz, null, params, listener, errorListener);
	}

	public BaseResultRequest(String url, Class<BaseResult> clazz, Response.Listener<BaseResult> listener, Response.ErrorListener errorListener) {
		this(0, url, clazz, null, null, listener, errorListener);
	}

	@Override
	public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null){
        	retryPolicy = new DefaultRetryPolicy(20 * 1000, 1, 1f);
        }
        return retryPolicy;
    }
	
    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
    	// Null params or headers fall back to Volley's defaults.
    	return params != null ? params : super.getParams(); 
    }

	@Override
	public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	// The Volley this code was written for keyed its cache by URL; ApiClient reads the cache by URL.
	@Override
	public String getCacheKey() {
		return getUrl();
	}

	@Override
	protected void deliverResponse(BaseResult response) {
		deliverResult(response);
	}

	protected void deliverResult(BaseResult response) {
		lock.lock();
		if (successListener != null) {
			successListener.onResponse(response);
		}
		lock.unlock();
	}

	@Override
	public void deliverError(VolleyError error) {
		lock.lock();
		if (errorListener != null) {
			errorListener.onErrorResponse(error);
		}
		lock.unlock();
	}

	@Override
	protected Response<BaseResult> parseNetworkResponse(NetworkResponse response) {
		Response<BaseResult> result = null;
		try {
			String jsonString = new String(response.data, "utf-8");
			// Example: {"a":"","b":{}} becomes {"a":null,"b":null}. Only an empty string directly
			// followed by a comma or closing brace is rewritten, and only an empty object directly
			// after a colon, with no spaces.
			jsonString =  jsonString.replace(":\"\",", ":null,");
			jsonString = jsonString.replace(":\"\"}", ":null}");
			jsonString = jsonString.replace(":{}", ":null");
			BaseResult baseResult = ApiDispatcher.dispatch(url, jsonString, responseClass);
			// Cache headers come from the response, so Volley stores the entry under getCacheKey,
			// the URL.
			result = Response.success(baseResult, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Any decode or parse failure becomes a ParseError, which Volley passes to
			// deliverError.
			e.printStackTrace();
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			result = Response.error(new ParseError(e));
		} catch (JSONException e) {
			e.printStackTrace();
			result = Response.error(new ParseError(e));
		}

		return result;
	}

}
