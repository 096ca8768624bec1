/*
 * Sends the app's HTTP requests through the shared Volley queue held by RequestManager, and
 * answers from the cache when the device is offline. Every request overload funnels into the
 * Map-based request, which fills device and user headers, adds four common parameters and, for a
 * fixed set of endpoints, an MD5 signature under key vk, then queues a POST tagged by its address.
 * The GET helpers (requestCached and the WithPairs/WithHeaders variants) check network state and,
 * when offline, hand a Gson-parsed cache entry straight to the listener. requestManager and both
 * lists are static and set by the constructor, so an ApiClient must be built before any static
 * helper runs.
 */
package com.caltarel.meishi.net;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.codec.Md5Utils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DeviceIdProvider;
import com.caltarel.meishi.util.LocationInfo;
import com.caltarel.meishi.util.NetStateCache;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class ApiClient {
	/**
	 * Shared by every instance and by the static helpers; each constructor call replaces it with
	 * the newest manager.
	 */
	private static RequestManager requestManager;
	private static final String EMPTY_A = "";
	private static final Gson gson = new Gson();
	/**
	 * Endpoints whose requests get a vk signature; addSignature matches the address exactly as
	 * passed, so another scheme, host or query string on the same path is not signed.
	 */
	private static List<String> signedUrls = new ArrayList<String>();
	/**
	 * Keys left out of the signature, matching the four that addCommonParams adds, so location and
	 * format values never change vk.
	 */
	private static List<String> excludedParams = new ArrayList<String>();
	private static final String EMPTY_B = "";

	public ApiClient(RequestManager requestManager) {
		ApiClient.requestManager = requestManager;
		// Cleared before refilling so the endpoint list stays the same however many instances are
		// built.
		signedUrls.clear();
		signedUrls.add("http://api.recipes.example/v5/recipe.php");
		signedUrls.add("http://api101.recipes.example/v5/recipe_news.php");
		signedUrls.add("http://api.recipes.example/v5/shicai_detail.php");
		signedUrls.add("http://api.recipes.example/v5/shopping_cart_check_goods1.php");

		excludedParams.add("lat");
		excludedParams.add("lon");
		excludedParams.add("format");
		excludedParams.add("source");
	}

	/**
	 * Returns null when no manager is given, so callers must check the result before use.
	 */
	public static ApiClient create(RequestManager requestManager) {
		return requestManager != null ? new ApiClient(requestManager) : null;
	}

	@SuppressWarnings({ "rawtypes" })
	public void requestCached(String url, Class clazz, Response.Listener listener, 
			Response.ErrorListener errorListener) {
		// Built before the network check so both queueing branches can share it; offline with a
		// cache hit it is never queued.
		BaseResultRequest request = new BaseResultRequest(Request.Method.GET, url, clazz, null,
				null, listener, errorListener);
		// Marks the cached entry under this address as fully expired, so a queued request goes to
		// the network rather than being answered from cache, while the entry's bytes stay readable
		// for the offline branch below.
		RequestManager.requestQueue.getCache().invalidate(url, true);
		if (!NetStateCache.isNetworkConnected(requestManager.getContext())) {
			if (RequestManager.requestQueue.getCache().get(url) != null) {
				// Offline with a cached body: the bytes are decoded with the platform charset,
				// parsed into clazz, and the listener runs on the calling thread before this
				// method returns.
				String resultString = new String(
						RequestManager.requestQueue.getCache().get(url).data);
				if (resultString != null) {
					try {
						Object obj = gson.fromJson(resultString, clazz);
						listener.onResponse(obj);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Offline with no cached entry the request is still queued, so its failure reaches
				// errorListener through Volley.
				requestManager.addToRequestQueueWithTag(request, url);
			}
		} else {
			requestManager.addToRequestQueueWithTag(request, url);
		}
	}
	
	/**
	 * Static, so it relies on requestManager set by an earlier ApiClient construction; without
	 * one, requestManager.getContext() throws NullPointerException.
	 */
	public static void requestCachedWithPairs(String url, @SuppressWarnings("rawtypes") Class clazz, Response.Listener listener, 
			Response.ErrorListener errorListener, String[] keys, String[] values){
		requestCachedWithHeaders(url, clazz, null, listener, errorListener, keys, values);
	}
	
	public static void requestCachedWithHeaders(String url, @SuppressWarnings("rawtypes") Class clazz, Map headers, Response.Listener listener, 
			Response.ErrorListener errorListener, String[] keys, String[] values){
		Map params = new HashMap<String, String>();
		// keys and values pair up by index: values must be at least as long as keys, and a
		// repeated key keeps its last value. Example: keys {id, page} with values {7, 2} give
		// {id=7, page=2}.
		for (int i = 0; i < keys.length; i++) {
			params.put(keys[i], values[i]);
		}
		BaseResultRequest request = new BaseResultRequest(Request.Method.GET, url, clazz, headers,
				params, listener, errorListener);
		RequestManager.requestQueue.getCache().invalidate(url, true);
		if (!NetStateCache.isNetworkConnected(requestManager.getContext())) {
			if (RequestManager.requestQueue.getCache().get(url) != null) {
				String resultString = new String(
						RequestManager.requestQueue.getCache().get(url).data);
				if (resultString != null) {
					try {
						Object obj = gson.fromJson(resultString, clazz);
						listener.onResponse(obj);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
			} else {
				requestManager.addToRequestQueueWithTag(request, url);
			}
		} else {
			requestManager.addToRequestQueueWithTag(request, url);
		}
	}
	
	/**
	 * Same offline-cache flow as requestCachedWithHeaders, but called on an instance.
	 */
	public void requestWithHeaders(String url, @SuppressWarnings("rawtypes") Class clazz, Map headers, Response.Listener listener, 
			Response.ErrorListener errorListener, String[] keys, String[] values){
		Map params = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			params.put(keys[i], values[i]);
		}
		BaseResultRequest request = new BaseResultRequest(Request.Method.GET, url, clazz, headers,
				params, listener, errorListener);
		RequestManager.requestQueue.getCache().invalidate(url, true);
		if (!NetStateCache.isNetworkConnected(requestManager.getContext())) {
			if (RequestManager.requestQueue.getCache().get(url) != null) {
				String resultString = new String(
						RequestManager.requestQueue.getCache().get(url).data);
				if (resultString != null) {
					try {
						Object obj = gson.fromJson(resultString, clazz);
						listener.onResponse(obj);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
			} else {
				requestManager.addToRequestQueueWithTag(request, url);
			}
		} else {
			requestManager.addToRequestQueueWithTag(request, url);
		}
	}
	
	/**
	 * Like requestWithHeaders with no extra headers.
	 */
	public void requestWithPairs(String url, @SuppressWarnings("rawtypes") Class clazz, Response.Listener listener, 
			Response.ErrorListener errorListener, String[] keys, String[] values){
		Map params = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			params.put(keys[i], values[i]);
		}
		BaseResultRequest request = new BaseResultRequest(Request.Method.GET, url, clazz, null,
				params, listener, errorListener);
		RequestManager.requestQueue.getCache().invalidate(url, true);
		if (!NetStateCache.isNetworkConnected(requestManager.getContext())) {
			if (RequestManager.requestQueue.getCache().get(url) != null) {
				String resultString = new String(
						RequestManager.requestQueue.getCache().get(url).data);
				if (resultString != null) {
					try {
						Object obj = gson.fromJson(resultString, clazz);
						listener.onResponse(obj);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
			} else {
				requestManager.addToRequestQueueWithTag(request, url);
			}
		} else {
			requestManager.addToRequestQueueWithTag(request, url);
		}
	}

	/**
	 * Turns the pairs into a map (a repeated name keeps its last value) and passes it to
	 * dataManager for signing; a null or empty list returns EMPTY_A without that call.
	 */
	public static String encodeParams(List<BasicNameValuePair> params) {
		String result = EMPTY_A;
		if (params != null && params.size() > 0) {
			Map<String, String> map = new HashMap<String, String>();
			for (BasicNameValuePair nvp : params) {
				map.put(nvp.getName(), nvp.getValue());
			}
			return UILApplication.dataManager.computeSignature(map);
		}
		return result;
	}

	/**
	 * Builds vk: drops the excluded keys, sorts the rest, joins each key with its value, MD5-hexes
	 * that string, then MD5-hexes the fixed prefix followed by that first hash. Example: {b=2,
	 * a=1, lat=x} gives keys [a, b], string a1b2, h = md5Hex(a1b2), result md5Hex(prefix + h).
	 */
	private String computeSignature(Map<String, String> params) {
		String result = EMPTY_B;
		if (params != null && params.size() > 0) {
			// Copied into a list so removing excluded keys leaves the caller's map intact.
			ArrayList<String> keys = new ArrayList<String>(params.keySet());
			keys.removeAll(excludedParams);
			Collections.sort(keys);
			StringBuilder sb = new StringBuilder();
			for (String key : keys) {
				// A null value is appended as the text null by StringBuilder, and is signed that
				// way.
				sb.append(key).append(params.get(key));
			}
			String request = sb.toString();
			String encodedData = EMPTY_B;
			try {
				// When every key was excluded the inner hash is skipped and only the prefix is
				// hashed, so a map holding just the common parameters still gets a signature.
				if(request.length() > 0){
					encodedData = Md5Utils.md5Hex(request.getBytes("utf-8"));
				}
				String keyWithData = "SIGNATURE_SALT_PLACEHOLDER" + encodedData;
				encodedData = Md5Utils.md5Hex(keyWithData.getBytes("utf-8"));
				result = encodedData;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = EMPTY_B;
			}
		}else {
			result = EMPTY_B;
		}
		return result;
	}
	
	/**
	 * Cancels every queued request carrying this tag; request() tags by the address passed to it,
	 * so give that same address here.
	 */
	public void cancelRequest(String tag) {
		requestManager.cancelAll(tag);
	}

	/**
	 * Writes into the caller's map when one is given, so after request() that map also holds
	 * source, format, lat, lon and possibly vk; calling again overwrites them with current values.
	 */
	private Map<String, String> addCommonParams(String url, Map<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("source", "android");
		params.put("format", "json");
		params.put("lat", LocationInfo.latitude);
		params.put("lon", LocationInfo.longitude);
		return params;
	}

	private void addSignature(String url, Map<String, String> params) {
		// Signs only listed endpoints and keeps a vk the caller already set. It must run after
		// addCommonParams, whose entries make the map non-empty, and vk is put in after hashing so
		// it never feeds its own input.
		if (signedUrls.contains(url) && params != null && params.size() >= 1 && !params.containsKey("vk")) {
			String vk = computeSignature(params);
			// A signature that came back empty from a failed encoding leaves the map without vk.
			if (!TextUtils.isEmpty(vk)) {
				params.put("vk", vk);
			}
		}
	}

	/**
	 * Central path for every overload: fills headers, completes and signs params, then queues a
	 * POST. headers and params may be null; a headers map that is given gets written into.
	 */
	@SuppressWarnings({ "rawtypes", "deprecation" })
	public void request(String url, Class clazz, String tag, Map headers,
			Map<String,String> params, Response.Listener listener, 
			Response.ErrorListener errorListener) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		// set device id
		
		TelephonyManager tm = (TelephonyManager) UILApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		String udid = tm.getDeviceId();
		// getDeviceId can return null, so a UUID from DeviceIdProvider takes its place.
		if(udid == null){
			DeviceIdProvider dip=new DeviceIdProvider(UILApplication.getInstance());
			udid=dip.getDeviceUuid().toString();
		}
		// setup User-Agent header
        headers.put("User-Agent", "model:android;Version:recipeapp" + CommonUtils.getVersionName(UILApplication.getInstance()) + ";udid:" + udid);
		// setup Authorization header
		try {
			// Basic auth is added only for a signed-in user: email:password as UTF-8 bytes,
			// Base64-encoded.
			if (UserSession.getInstance().userInfo != null) {
				String usernameAndPassWord = UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password;
				headers.put("Authorization", "Basic " + Base64Encoder.encode(usernameAndPassWord.getBytes("utf-8")));
			}
		}catch (UnsupportedEncodingException  e){
			e.printStackTrace();
		}
		
		// The returned map is used because a null params is replaced by a new map inside
		// addCommonParams.
		params = addCommonParams(url, params);
		addSignature(url, params);
		// the user's credentials go over TLS only; callers cancel the request by the address they gave
		String sentUrl = headers.containsKey("Authorization") ? url.replaceFirst("^http://", "https://") : url;
		BaseResultRequest request = new BaseResultRequest(Request.Method.POST, sentUrl, clazz, headers,
				params, listener, errorListener);
		// 15 s timeout and one retry; with Volley's backoff multiplier of 1 the retry's timeout
		// grows to 30 s.
		request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15 * 1000, 1, 1f));
		requestManager.addToRequestQueueWithTag(request, url);
	}

	@SuppressWarnings("rawtypes")
	public void request(String url, Class clazz, String tag, Map headers,
			List<BasicNameValuePair> list, Response.Listener listener, 
			Response.ErrorListener errorListener) {
		// Pairs become a map, a repeated name keeping its last value; a null or empty list gives
		// an empty map, and the request still goes out with the common parameters.
		HashMap<String, String> params = new HashMap<String, String>();
		if (list != null && list.size() > 0) {
			for (BasicNameValuePair pair : list) {
				params.put(pair.getName(), pair.getValue());
			}
		}
		request(url, clazz, tag, headers, params, listener, errorListener);
	}

	@SuppressWarnings("rawtypes")
	public void request(String url, Class clazz, Map headers,
			List<BasicNameValuePair> list, Response.Listener listener,
			Response.ErrorListener errorListener) {
		request(url, clazz, null, headers, list, listener, errorListener);
	}
	
	@SuppressWarnings("rawtypes")
	public void request(String url, Class clazz, List<BasicNameValuePair> list,
			Response.Listener listener, Response.ErrorListener errorListener) {
		// Null becomes an empty list before delegating.
		list = list == null ? new ArrayList<BasicNameValuePair>() : list;
		request(url, clazz, null, null, list, listener,
				errorListener);
	}

	@SuppressWarnings("rawtypes")
	public void request(String url, Class clazz, Map headers,
			@SuppressWarnings("unchecked") Map params, Response.Listener listener,
			Response.ErrorListener errorListener) {
		request(url, clazz, null, headers, params, listener,
				errorListener);
	}

	@SuppressWarnings("rawtypes")
	public void request(String url, Class clazz, @SuppressWarnings("unchecked") Map params,
			Response.Listener listener, Response.ErrorListener errorListener) {
		// Null becomes an empty map before delegating.
		params = params == null ? new HashMap<String, String>() : params;
		request(url, clazz, null, null, params, listener, errorListener);
	}

	@SuppressWarnings("rawtypes")
	public void request(String url, Class clazz, String tag,
			List<BasicNameValuePair> list, Response.Listener listener, 
			Response.ErrorListener errorListener) {
		request(url, clazz, tag, null, list, listener, errorListener);
	}

	@SuppressWarnings("rawtypes")
	public void request(String url, Class clazz, String tag,
			@SuppressWarnings("unchecked") Map params, Response.Listener listener, 
			Response.ErrorListener errorListener) {
		request(url, clazz, tag, null, params, listener, errorListener);
	}

}
