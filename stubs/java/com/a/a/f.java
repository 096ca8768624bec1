// Stands in for Gson (com.google.gson.Gson) under its shortened name; hands on to the served Gson.
package com.a.a;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class f {
	private final Gson gson = new Gson();

	/** fromJson(String, Class) */
	public <T> T a(String json, Class<T> classOfT) throws v {
		try {
			return gson.fromJson(json, classOfT);
		} catch (JsonSyntaxException e) {
			throw new v(e);
		}
	}

	/** fromJson(String, Type) */
	public <T> T a(String json, Type typeOfT) throws v {
		try {
			return gson.fromJson(json, typeOfT);
		} catch (JsonSyntaxException e) {
			throw new v(e);
		}
	}

	/** toJson(Object) */
	public String b(Object src) {
		return gson.toJson(src);
	}

	/** toJson(Object, Type) */
	public String b(Object src, Type typeOfSrc) {
		return gson.toJson(src, typeOfSrc);
	}
}
