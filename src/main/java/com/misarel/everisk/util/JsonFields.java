package com.misarel.everisk.util;

import com.fkp.andjni.JniLib;

import org.json.JSONObject;

public final class JsonFields {

	/**
	 * The default value's type is not checked against the stored value.
	 */
	public static <T> Object getJsonValue(JSONObject jsonObject, String key,
			T defaultValue) {
		return JniLib.cL(jsonObject, key, defaultValue, 219);
	}
}
