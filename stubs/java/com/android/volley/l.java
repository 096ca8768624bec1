// Stands in for Volley's ParseError under its shortened name.
package com.android.volley;

public class l extends ParseError {
	public l(Throwable cause) {
		super(cause);
	}
}
