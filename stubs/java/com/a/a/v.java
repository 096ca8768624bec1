// Stands in for Gson's JsonSyntaxException under its shortened name; thrown by com.a.a.f for malformed JSON.
package com.a.a;

import com.google.gson.JsonParseException;

public class v extends JsonParseException {
	public v(Throwable cause) {
		super(cause);
	}
}
