// Stands in for Volley's NetworkResponse under its shortened name: b is the response body.
package com.android.volley;

public class j extends NetworkResponse {
	public final byte[] b;

	public j(NetworkResponse response) {
		super(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
		this.b = response.data;
	}
}
