/*
 * Stands in for the backend's database: the in-memory store of the API stand-in, seeded from the JSON files of
 * stubs/server/data (a file holding an array is a collection of objects with an "id", a file holding an object is
 * a named record). What the app posts is added here and shows in later answers.
 */
package com.caltarel.meishi.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Store {

	private static final Gson GSON = new Gson();
	private final Map<String, JsonElement> data = new HashMap<String, JsonElement>();

	public Store(File dir) throws IOException {
		File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
		if (files == null) {
			throw new IOException("no data folder: " + dir.getAbsolutePath());
		}
		for (File f : files) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			data.put(f.getName().substring(0, f.getName().length() - 5), JsonParser.parseString(text));
		}
	}

	/** The collection (live array; lock the store to change it), empty when there is none. */
	public synchronized JsonArray all(String collection) {
		JsonElement e = data.get(collection);
		if (e == null) {
			e = new JsonArray();
			data.put(collection, e);
		}
		return e.getAsJsonArray();
	}

	/** A named record (a data file holding an object). */
	public synchronized JsonObject record(String name) {
		JsonElement e = data.get(name);
		return e == null ? new JsonObject() : e.getAsJsonObject();
	}

	public synchronized JsonObject byId(String collection, String id) {
		for (JsonElement e : all(collection)) {
			if (id != null && id.equals(str(e.getAsJsonObject(), "id"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The items whose field equals value (as text). */
	public synchronized JsonArray where(String collection, String field, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : all(collection)) {
			if (value != null && value.equals(str(e.getAsJsonObject(), field))) {
				out.add(e);
			}
		}
		return out;
	}

	/** The items one of whose fields contains the keyword (all of them for an empty keyword). */
	public synchronized JsonArray search(String collection, String keyword, String... fields) {
		JsonArray out = new JsonArray();
		for (JsonElement e : all(collection)) {
			for (String f : fields) {
				String v = str(e.getAsJsonObject(), f);
				if (keyword == null || keyword.isEmpty() || (v != null && v.contains(keyword))) {
					out.add(e);
					break;
				}
			}
		}
		return out;
	}

	/** Adds item at the front (newest first), giving it the next id when it has none; returns it. */
	public synchronized JsonObject add(String collection, JsonObject item) {
		JsonArray items = all(collection);
		if (!item.has("id")) {
			long max = 0;
			for (JsonElement e : items) {
				try {
					max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), "id")));
				} catch (NumberFormatException ignored) {
				}
			}
			item.addProperty("id", String.valueOf(max + 1));
		}
		items.add(item);
		for (int i = items.size() - 1; i > 0; i--) {
			items.set(i, items.get(i - 1));
		}
		items.set(0, item);
		return item;
	}

	/** The user whose email (or user name) and password match, else null. */
	public synchronized JsonObject login(String name, String password) {
		for (JsonElement e : all("users")) {
			JsonObject u = e.getAsJsonObject();
			if ((name.equals(str(u, "email")) || name.equals(str(u, "user_name"))) && password.equals(str(u, "password"))) {
				return u;
			}
		}
		return null;
	}

	/** A member as text (null when missing or null). */
	public static String str(JsonObject o, String name) {
		JsonElement v = o == null ? null : o.get(name);
		return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
	}

	public static int num(JsonObject o, String name) {
		try {
			return Integer.parseInt(str(o, name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A Java value (JsonElement, String, Number, Boolean, null, List, Map, array) as JSON. */
	public static JsonElement json(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		}
		if (v instanceof JsonElement) {
			return (JsonElement) v;
		}
		if (v instanceof String) {
			return new JsonPrimitive((String) v);
		}
		if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		}
		if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		}
		return GSON.toJsonTree(v);
	}
}
