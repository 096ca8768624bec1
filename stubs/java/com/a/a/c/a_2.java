// Stands in for Gson's TypeToken (com.google.gson.reflect.TypeToken) under its shortened name.
package com.a.a.c;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {
	private final Type type;

	protected a_2() {
		// the type argument of the anonymous subclass, canonicalized by Gson's own TypeToken
		Type superclass = getClass().getGenericSuperclass();
		if (!(superclass instanceof ParameterizedType)) {
			throw new IllegalStateException("Missing type parameter.");
		}
		type = TypeToken.get(((ParameterizedType) superclass).getActualTypeArguments()[0]).getType();
	}

	/** getType() */
	public final Type b() {
		return type;
	}
}
