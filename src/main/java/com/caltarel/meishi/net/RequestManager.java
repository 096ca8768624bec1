package com.caltarel.meishi.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.m;
import com.android.volley.n;
import com.android.volley.toolbox.t;
import com.android.volley.VolleyLog;

public class RequestManager {
	public Context context;
	private static RequestManager instance;
	public static String TAG = RequestManager.class.getName();
	public static String DEFAULT_TAG = "DEFAULT HTTP REQUEST";
	public static n requestQueue;

	private RequestManager(Context context) {
		this.context = context;
		requestQueue = t.a(context);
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

	public <T> void addToRequestQueue(m<T> req) {
		addToRequestQueueWithTag(req, req.e());
	}

	public <T> void addToRequestQueueWithTag(m<T> req, String tag) {
		// set the default TAG if tag is empty
		req.a(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag);

		VolleyLog.d("Adding request to queue: %s", req.e());
		if(requestQueue != null){
			requestQueue.a(req);
		}
		
	}
	

	public void cancelAll(final Object tag) {
		if (requestQueue != null && tag != null) {
			requestQueue.a(new n.a_2() {

				@Override
				public boolean a(m<?> request) {

					if (request != null && request.b() != null && request.b().equals(tag)) {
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
