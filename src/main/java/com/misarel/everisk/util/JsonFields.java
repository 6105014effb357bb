/*
 * Returns the raw value stored under a key, or the default when the object is null or lacks the
 * key; a stored JSONObject.NULL is returned as is.
 */
package com.misarel.everisk.util;

import org.json.JSONObject;

public final class JsonFields {

	public static <T> Object getJsonValue(JSONObject jsonObject, String key,
			T defaultValue) {
		if (jsonObject != null && jsonObject.has(key)) {
			return jsonObject.opt(key);
		}
		return defaultValue;
	}
}
