package com.dramenia.util;

import org.json.JSONObject;

/**
 * Lenient reads from JSON objects.
 */
public final class JsonUtils {
	/**
	 * @return the value of the key as text, or null when it is absent or null
	 */
	public static String getString(JSONObject object, String key) {
		return object.isNull(key) ? null : object.optString(key);
	}
}
