/*
 * Posts user feedback to the server, parsing replies as BaseResult and handing the caller's
 * listeners straight to UILApplication.dataManager. Both methods share the same endpoint and
 * logic: they add a Basic Authorization header from the current UserSession credentials when a
 * user is set, and pack the arguments with ApiRequestParams.buildFeedbackParams.
 */
package com.caltarel.meishi.action;

import com.android.volley.Response;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.util.ApiRequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class FeedbackRequests {

	public static final int FEEDBACK_TYPE_1 = 1;
	public static final int FEEDBACK_TYPE_2 = 2;
	public static final int FEEDBACK_TYPE_3 = 3;
	public static final int FEEDBACK_TYPE_4 = 4;

	/**
	 * Returns right after queuing the request, and the outcome arrives only through the given
	 * listeners. With no logged-in user the header is omitted; an encoding failure is printed and
	 * the request is still sent without it.
	 */
	public static void sendFeedback(int type, String content, String phone, int category, String data,
			ContextResponseListener listener, Response.ErrorListener errorListener){
		final String feedbackUrl = "https://api.cookbook.example/v5/feedback.php";
		Map<String, String> header = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				header.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession
										.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request(
				feedbackUrl,
				BaseResult.class,
				null,
				header,
				ApiRequestParams.buildFeedbackParams(type, content, phone, category, data),
				listener, errorListener);
	}
	
	/**
	 * Builds the same header, parameters and response class as sendFeedback, so the two calls send
	 * the same request.
	 */
	public static void sendFeedbackAlternate(int type, String content, String phone, int category, String data,
			ContextResponseListener listener, Response.ErrorListener errorListener) {
		final String url = "https://api.cookbook.example/v5/feedback.php";
		Map<String, String> map = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				map.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession
										.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request(
				url,
				BaseResult.class,
				null,
				map,
				ApiRequestParams.buildFeedbackParams(type, content, phone, category, data),
				listener, errorListener);
	}

}
