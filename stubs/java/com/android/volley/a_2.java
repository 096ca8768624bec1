// Stands in for Volley's AuthFailureError under its shortened name.
package com.android.volley;

public class a_2 extends AuthFailureError {
	public a_2(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
