package com.caltarel.meishi.publish;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One multipart/form-data POST: the text fields, then the files added to the list before
 * {@link #upload} runs (callers add parts after construction), over a connection opened when the
 * uploader is made (a bad address throws there). Runs on the calling thread and
 * signs the request with the user's e-mail and password (HTTP Basic). A 200 answer's body goes
 * to the callback; any other answer or a failed connection throws IOException.
 */
public class ImageUploadState {

	private static final int TIMEOUT_MS = 60 * 1000;

	private final Context context;
	private final String email;
	private final String password;
	private final String url;
	private final Map<String, String> params;
	private final List<FilePart> files;
	private final HttpURLConnection connection;

	public interface UploadCallback {
		void onResponse(String json);
	}

	/** A file sent under the form field name with its content type. */
	public class FilePart {
		final File file;
		final String contentType;
		final String name;

		public FilePart(String path, String contentType, String name) {
			this.file = new File(path);
			this.contentType = contentType;
			this.name = name;
		}
	}

	public ImageUploadState(Context context, String email, String password, String url,
			Map<String, String> params, List<FilePart> files) throws IOException {
		this.context = context;
		this.email = email;
		this.password = password;
		this.url = url;
		this.params = params;
		this.files = files;
		// a request signed with the user's credentials (see upload) goes over TLS only
		this.connection = (HttpURLConnection) new URL(TextUtils.isEmpty(email) ? url : url.replaceFirst("^http://", "https://")).openConnection();
	}

	public void upload(UploadCallback callback) throws IOException {
		String boundary = UUID.randomUUID().toString();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			connection.setRequestProperty("User-Agent", "model:android;Version:recipeapp" + versionName());
			if (!TextUtils.isEmpty(email)) {
				String credentials = email + ":" + (password == null ? "" : password);
				connection.setRequestProperty("Authorization", "Basic "
						+ Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
							+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
					out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes("UTF-8"));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (FilePart part : files) {
					out.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + part.name + "\"; filename=\""
							+ part.file.getName() + "\"\r\n"
							+ "Content-Type: " + part.contentType + "\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(part.file);
					try {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();

			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload to " + url + " answered " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			if (callback != null) {
				callback.onResponse(body.toString("UTF-8"));
			}
		} finally {
			connection.disconnect();
		}
	}

	private String versionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		} catch (RuntimeException e) {
			return "";
		}
	}
}
