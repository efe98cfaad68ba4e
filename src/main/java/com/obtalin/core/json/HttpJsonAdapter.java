package com.obtalin.core.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns a server answer into the response class that the caller names.
 */
public class HttpJsonAdapter {

	private static final HttpJsonAdapter instance = new HttpJsonAdapter();

	private final Gson gson = new Gson();

	public static HttpJsonAdapter getInstance() {
		return instance;
	}

	/**
	 * Returns null when the text is not JSON of that shape.
	 */
	public <T> T get(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
