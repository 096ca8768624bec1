// Stands in for Gson's JsonWriter (com.google.gson.stream.JsonWriter) under its shortened name.
package com.a.a.d;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;

public class d extends JsonWriter {
	public d(Writer out) {
		super(out);
	}

	/** beginObject() */
	public d d() throws IOException {
		beginObject();
		return this;
	}

	/** endObject() */
	public d e() throws IOException {
		endObject();
		return this;
	}

	/** name(String) */
	public d a(String name) throws IOException {
		name(name);
		return this;
	}

	/** value(String) */
	public d b(String value) throws IOException {
		value(value);
		return this;
	}
}
