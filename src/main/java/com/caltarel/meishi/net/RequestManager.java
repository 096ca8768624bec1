/*
 * Process-wide holder of the single Volley RequestQueue. getInstance creates it on the first call
 * using that call's context, which is kept from then on; contexts passed later are ignored.
 * Requests are tagged, by URL unless told otherwise, so cancelAll can drop them and detach their
 * listeners.
 */
package com.caltarel.meishi.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyLog;

public class RequestManager {
	public Context context;
	private static RequestManager instance;
	public static String TAG = RequestManager.class.getName();
	public static String DEFAULT_TAG = "DEFAULT HTTP REQUEST";
	public static RequestQueue requestQueue;

	private RequestManager(Context context) {
		this.context = context;
		requestQueue = Volley.newRequestQueue(context);
	}

	public static RequestManager getInstance(Context context) {
		if(instance == null){
			instance = new RequestManager(context);
		}
		return instance;
	}
	

	public Context getContext() {
		return context;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		addToRequestQueueWithTag(req, req.getUrl());
	}

	public <T> void addToRequestQueueWithTag(Request<T> req, String tag) {
		// set the default TAG if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag);

		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		if(requestQueue != null){
			requestQueue.add(req);
		}
		
	}
	

	/**
	 * Cancels every queued request whose tag equals tag; a null tag cancels nothing. For
	 * BaseResultRequest it also clears the ContextResponseListener's context and both listeners,
	 * so no later callback reaches the caller.
	 */
	public void cancelAll(final Object tag) {
		if (requestQueue != null && tag != null) {
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {

					if (request != null && request.getTag() != null && request.getTag().equals(tag)) {
						if (request instanceof BaseResultRequest) {
							if (((BaseResultRequest) request).getSuccessListener() != null && ((BaseResultRequest) request).getSuccessListener() instanceof ContextResponseListener) {
								((ContextResponseListener) ((BaseResultRequest) request).getSuccessListener()).clearContextRefrence();
							}
							((BaseResultRequest) request).clearListeners();
						}
						return true;
					}
					return false;
				}

			});
		}

	}

}
