package com.caltarel.meishi.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.Cache;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.util.LocationInfo;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request layer: signing, the Basic header, the offline cache branch and the parse error path. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	/**
	 * The address whose requests are expected to carry the vk signature; other addresses on the
	 * same host are not signed.
	 */
	private static final String SIGNED_URL = "http://api.recipes.example/v5/recipe.php";

	/**
	 * Requests the fake network received, in order; polled by post() and by the offline test to
	 * prove nothing was sent.
	 */
	private final BlockingQueue<Request<?>> sent = new LinkedBlockingQueue<Request<?>>();
	/**
	 * Whatever reached the listener or the error listener, either a parsed result or a
	 * VolleyError.
	 */
	private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
	/**
	 * Volatile because the test thread sets it and the queue's network thread reads it.
	 */
	private volatile String body = "{\"code\":1,\"msg\":\"ok\"}";
	private RequestQueue queue;
	private Cache cache;
	private ApiClient client;

	private final Response.Listener<Object> listener = new Response.Listener<Object>() {
		@Override
		public void onResponse(Object response) {
			answers.add(response);
		}
	};
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			answers.add(error);
		}
	};

	private RequestQueue appQueue;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		// The client under test is created from this manager, after its queue has been swapped.
		RequestManager manager = RequestManager.getInstance(context);
		// the singleton outlives Robolectric's per-test application; a process has one
		manager.context = context;
		// the app's queue, with a network that records each request and answers with body
		cache = new DiskBasedCache(new File(context.getCacheDir(), "test-volley"));
		// its folder exists before a test writes to it, not only once the cache thread has started
		cache.initialize();
		// One network thread; every request gets a 200-style response holding the current body
		// bytes.
		queue = new RequestQueue(cache, new Network() {
			@Override
			public NetworkResponse performRequest(Request<?> request) {
				sent.add(request);
				return new NetworkResponse(body.getBytes());
			}
		}, 1, new ExecutorDelivery(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable command) {
				// Runs the delivery inline on the network thread, so answers land in the blocking
				// queue without idling the main looper.
				command.run();
			}
		}));
		queue.start();
		// Keeps the app's own queue so tearDown can put it back for later tests.
		appQueue = RequestManager.requestQueue;
		RequestManager.requestQueue = queue;
		client = ApiClient.create(manager);
		// The common parameters take lat and lon from these fields, as asserted below.
		LocationInfo.latitude = "39.9";
		LocationInfo.longitude = "116.4";
		// Starts each test logged out, so no Authorization header unless a test sets a user.
		UserSession.getInstance().userInfo = null;
	}

	@After
	public void tearDown() {
		queue.stop();
		RequestManager.requestQueue = appQueue;
		UserSession.getInstance().userInfo = null;
	}

	/**
	 * Returns the request the network saw, after waiting for its answer so the request has
	 * finished; null if nothing was sent within ten seconds.
	 */
	private BaseResultRequest post(String url, Map<String, String> params) throws Exception {
		client.request(url, BaseResult.class, null, null, params, listener, errorListener);
		BaseResultRequest request = (BaseResultRequest) sent.poll(10, TimeUnit.SECONDS);
		answers.poll(10, TimeUnit.SECONDS);
		return request;
	}

	/**
	 * Lowercase hex MD5; BigInteger with signum 1 keeps the value positive and %032x pads leading
	 * zeros, so a digest starting with byte 0x0f still gives 32 characters.
	 */
	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	public void signedUrlGetsVkOverSortedParamsWithoutTheCommonOnes() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "2");
		params.put("id", "42");
		// Sorted, the params are id=42 then page=2, giving the inner string "id42page2".
		Map<String, String> sentParams = post(SIGNED_URL, params).getParams();

		assertEquals("android", sentParams.get("source"));
		assertEquals("json", sentParams.get("format"));
		assertEquals("39.9", sentParams.get("lat"));
		assertEquals("116.4", sentParams.get("lon"));
		// keys sorted, each followed by its value; source, format, lat and lon left out
		assertEquals(md5("SIGNATURE_SALT_PLACEHOLDER" + md5("id42page2")), sentParams.get("vk"));
	}

	@Test
	public void otherUrlsAreNotSigned() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "42");
		Map<String, String> sentParams = post("http://api.recipes.example/v5/topic.php", params).getParams();

		assertEquals("42", sentParams.get("id"));
		assertFalse(sentParams.containsKey("vk"));
	}

	@Test
	public void loggedInUserSendsBasicAuthorization() throws Exception {
		UserInfo user = new UserInfo();
		user.email = "u";
		user.password = "p";
		UserSession.getInstance().userInfo = user;
		BaseResultRequest request = post(SIGNED_URL, new HashMap<String, String>());
		Map<String, String> headers = request.getHeaders();

		// The expected header for a user with email "u" and password "p".
		assertEquals("Basic dTpw", headers.get("Authorization"));
		assertTrue(headers.get("User-Agent").startsWith("model:android;"));
		// the credentials go over TLS, to the same place, still signed
		assertEquals("https://api.recipes.example/v5/recipe.php", request.getUrl());
		assertTrue(request.getParams().containsKey("vk"));
		// cancelRequest finds it by the address its caller gave
		assertEquals(SIGNED_URL, request.getTag());
	}

	@Test
	public void loggedOutUserSendsNoAuthorization() throws Exception {
		BaseResultRequest request = post(SIGNED_URL, new HashMap<String, String>());

		assertNull(request.getHeaders().get("Authorization"));
		assertEquals(SIGNED_URL, request.getUrl());
	}

	@Test
	public void offlineAnswersFromTheCacheWithoutTheNetwork() throws Exception {
		String url = "http://api.recipes.example/v5/recipe_list.php";
		Cache.Entry entry = new Cache.Entry();
		entry.data = "{\"code\":1,\"msg\":\"cached\"}".getBytes("utf-8");
		entry.responseHeaders = new HashMap<String, String>();
		// Stored under the plain address, the key requestCached is expected to look it up by.
		cache.put(url, entry);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity check report offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		client.requestCached(url, BaseResult.class, listener, errorListener);

		BaseResult result = (BaseResult) answers.poll(10, TimeUnit.SECONDS);
		assertEquals("cached", result.msg);
		// Half a second with no request at the fake network shows the answer came only from the
		// cache.
		assertNull(sent.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void malformedBodyReachesTheErrorListenerAsParseError() throws Exception {
		// Truncated JSON that Gson cannot finish parsing.
		body = "{\"code\":";
		client.request("http://api.recipes.example/v5/topic.php", BaseResult.class, null, null,
				new HashMap<String, String>(), listener, errorListener);

		Object answer = answers.poll(10, TimeUnit.SECONDS);
		assertTrue(String.valueOf(answer), answer instanceof ParseError);
	}

	@Test
	public void getParamsOfHttpUtilsReachTheServerAsGiven() throws Exception {
		com.caltarel.meishi.testing.StandInServer.start();
		java.util.ArrayList<org.apache.http.message.BasicNameValuePair> params = new java.util.ArrayList<org.apache.http.message.BasicNameValuePair>();
		params.add(new org.apache.http.message.BasicNameValuePair("keyword", "番茄 炒蛋&id=1"));
		HttpUtils.execute("http://api.recipes.example/v5/search.php", params, HttpUtils.GET_METHOD);

		// The trailing brace matches the end of the logged parameter block, so the whole value,
		// ampersand included, must arrive as one keyword.
		assertEquals(1, com.caltarel.meishi.testing.Screens.received("/v5/search.php", "keyword=番茄 炒蛋&id=1}"));
	}
}
