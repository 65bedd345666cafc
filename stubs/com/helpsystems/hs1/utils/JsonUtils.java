/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 * JSON reading, handed on to Gson.
 */
package com.helpsystems.hs1.utils;

import com.google.gson.Gson;

public class JsonUtils {

	private static final Gson GSON = new Gson();

	private JsonUtils() {
	}

	public static <T> T fromJson(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}
}
