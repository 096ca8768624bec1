package com.caltarel.meishi.testing;

import com.android.volley.RequestQueue;
import com.caltarel.meishi.net.RequestManager;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The addresses the app asks for while it is open: Volley's requests as they finish, and a URLConnection's
 * download through the response cache that it asks first.
 */
public final class AddressLog extends ResponseCache implements AutoCloseable {
	public final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
	private final ResponseCache before = ResponseCache.getDefault();
	private final RequestQueue.RequestFinishedListener<Object> finished = request -> urls.add(request.getUrl());

	public AddressLog() {
		ResponseCache.setDefault(this);
		RequestManager.requestQueue.addRequestFinishedListener(finished);
	}

	@Override
	public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
		urls.add(uri.toString());
		return null;
	}

	@Override
	public CacheRequest put(URI uri, URLConnection connection) {
		return null;
	}

	@Override
	public void close() {
		RequestManager.requestQueue.removeRequestFinishedListener(finished);
		ResponseCache.setDefault(before);
	}
}
