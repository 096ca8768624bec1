// Stand-in for the JSON helper the ad config code calls: parses JSON into a class with Gson.
package com.json.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonParser {
	private final Gson gson = new Gson();

	/** The parsed object, or null when the text is not JSON of that shape. */
	public <T> T parse(String json, Class<T> type) {
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
