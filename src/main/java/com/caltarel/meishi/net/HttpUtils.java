/*
 * Blocking HTTP helpers that run outside the Volley queue. execute sends either a GET with a
 * URL-encoded query or a POST with a UTF-8 form body through a new Apache HttpClient with 60 s
 * timeouts, and returns the body entity only for status 200, null otherwise; getContentLength and
 * getContentStream wrap it. postMultipart sends pairs as multipart/form-data over
 * HttpURLConnection and reads the reply as text through readStream. toJson and appendQueryParams
 * format pairs for bodies and query strings.
 */
package com.caltarel.meishi.net;

import android.text.TextUtils;

import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;

public class HttpUtils {
	private static final String TAG = HttpUtils.class.getSimpleName();
	public static final String BASE_URL = "http://203.0.113.10:9004";
	/**
	 * Values for the method argument of execute and requestString.
	 */
	public static final int GET_METHOD = 0x01;
	public static final int POST_METHOD = 0x02;

	/**
	 * Gives 0 for a non-200 status, and -1 when the server sends no length, as HttpEntity reports
	 * it.
	 */
	public static long getContentLength(String url, ArrayList<BasicNameValuePair> params,
			int method) throws Exception {
		long contentLength = 0;
		HttpEntity entity = execute(url, params, method);
		if (entity != null) {
			contentLength = entity.getContentLength();
		}
		return contentLength;
	}

	public static HttpEntity execute(String url, ArrayList<BasicNameValuePair> params,
			int method) throws IOException {

		// A new client for each call, so no connections or cookies carry over between calls.
		HttpClient client = new DefaultHttpClient();
		BasicHttpContext mBasicHttpContext = new BasicHttpContext();
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60 * 1000);
		client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 60 * 1000);
		StringBuilder sb = new StringBuilder(url);
		HttpUriRequest request = null;
		switch (method) {
		case GET_METHOD:
			// The '?' is added whenever a list is given; appendQueryParams then appends pairs only
			// if it has entries.
			if (params != null) {
				sb.append('?');
			}
			appendQueryParams(sb, params);
			request = new HttpGet(sb.toString());
			break;
		case POST_METHOD:
			HttpPost httpPost = new HttpPost(sb.toString());
			// An empty or null list sends the POST with no body.
			if (params != null && !params.isEmpty()) {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			}
			request = httpPost;
			break;
		default:
			break;
		}
		HttpEntity entity = null;
		HttpResponse response;
		response = client.execute(request, mBasicHttpContext);
		// Any status other than 200 yields null, the same as no body.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			entity = response.getEntity();
		}
		return entity;
	}

	/**
	 * The stream belongs to the caller, who must close it.
	 */
	public static InputStream getContentStream(String url,
			ArrayList<BasicNameValuePair> params, int method) throws IOException {
		InputStream stream = null;
		HttpEntity entity = execute(url, params, method);
		if (entity != null) {
			stream = entity.getContent();
		}
		return stream;
	}

	/**
	 * Only POST is handled, through postMultipart; any other method returns null with no network
	 * call.
	 */
	public static String requestString(String url, ArrayList<BasicNameValuePair> params,
			int method) throws IOException {
		String result = null;
		switch (method) {
		case POST_METHOD:
			result = postMultipart(url, params);
			break;
		default:
			break;
		}
		return result;
	}

	public static String postMultipart(String url, ArrayList<BasicNameValuePair> params)
			throws IOException {
		String result = null;
		// A fresh random boundary per request, so it is unlikely to occur inside any value.
		String BOUNDARY = UUID.randomUUID().toString(); // 数据分隔线
		URL uri = new URL(url);

		HttpURLConnection uRLConnection = (HttpURLConnection) uri.openConnection();
		uRLConnection.setReadTimeout(60 * 1000);
		uRLConnection.setConnectTimeout(60 * 1000);
		uRLConnection.setDoInput(true);
		uRLConnection.setDoOutput(true);
		uRLConnection.setUseCaches(false);
		uRLConnection.setRequestMethod("POST");
		uRLConnection.setRequestProperty("connection", "keep-alive");
		uRLConnection.setRequestProperty("Charsert", "UTF-8");
		uRLConnection.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary="
				+ BOUNDARY);
		DataOutputStream dos = null;
		StringBuilder sb = new StringBuilder();
		// Each pair becomes one part: boundary line, name header, text/plain UTF-8 type, blank
		// line, value. Example: (id, 7) gives --B, then Content-Disposition: form-data; name="id",
		// the type headers, a blank line and 7. A null or empty value sends an empty part; with
		// null params no body is written.
		if (params != null) {
			for (BasicNameValuePair entity : params) {
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"" + entity.getName() + "\"\r\n");
				sb.append("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
				sb.append("Content-Transfer-Encoding: 8bit" + "\r\n");
				sb.append("\r\n");
				sb.append(TextUtils.isEmpty(entity.getValue()) ? "" : entity.getValue());
				sb.append("\r\n");

			}
			// The closing boundary ends with -- to mark the last part.
			sb.append("--").append(BOUNDARY).append("--\r\n");
			dos = new DataOutputStream(uRLConnection.getOutputStream());
			dos.write(sb.toString().getBytes());
		}
		// 下面的http code为：200时表示连接成功

		if (uRLConnection.getResponseCode() == 200)// 服务器返回的响应码
		{
			// readStream closes this stream; a non-200 status leaves the result null.
			InputStream inputStream = uRLConnection.getInputStream();
			// 对应的字符编码转换
			result = readStream(inputStream);
		}
		if (dos != null) {
			dos.close();
		}
		if (uRLConnection != null) {
			uRLConnection.disconnect();
		}

		return result;
	}

	/**
	 * Joins the lines with no line breaks, so multi-line text comes back as one line; on a read
	 * error the partial text is discarded, and the stream is closed either way.
	 */
	static String readStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = null;
		try {
			r = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8 * 1024);
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}
		} catch (IOException e) {
			sb.delete(0, sb.length());
		} finally {
			closeQuietly(is);
		}
		return sb.toString();
	}

	/**
	 * Closes {@code closeable}, ignoring any checked exceptions. Does nothing
	 * if {@code closeable} is null.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns the raw body stream; the caller must close it.
	 */
	public static InputStream openUrlStream(String url) throws IOException {
		URL uri = new URL(url);
		java.net.URLConnection uRLConnection = uri.openConnection();
		return uRLConnection.getInputStream();
	}

	/**
	 * Writes the pairs as one flat JSON object of strings, for example [(a,1),(b,x)] gives
	 * {"a":"1","b":"x"}; a null or empty list writes nothing rather than {}.
	 */
	public static String toJson(ArrayList<BasicNameValuePair> params) throws IOException {
		StringWriter writer = new StringWriter();
		JsonWriter jsonWriter = new JsonWriter(writer);
		if (params != null && !params.isEmpty()) {
			jsonWriter.beginObject();
			for (BasicNameValuePair param : params) {
				jsonWriter.name(param.getName()).value(param.getValue());
			}
			jsonWriter.endObject();
			jsonWriter.close();
			writer.close();
		}
		return writer.toString();
	}

	/**
	 * Appends name=value pairs, each URL-encoded in UTF-8 and followed by '&', then drops the last
	 * '&'. Example: [(q, a b), (n, 1)] gives q=a+b&n=1. Returns the same builder for chaining.
	 */
	public static StringBuilder appendQueryParams(StringBuilder sb, ArrayList<BasicNameValuePair> params)
			throws UnsupportedEncodingException {
		if (params != null && params.size() > 0) {
			for (BasicNameValuePair param : params) {
				sb.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb;
	}

}
