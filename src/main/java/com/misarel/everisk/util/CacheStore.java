/*
 * Stores strings, longs and JSON objects in a private SharedPreferences file named
 * "everisk_cache". Strings are encoded with SystemInfo.getPropertyValue before they are written
 * and decoded with SystemInfo.getCachedValue when read; if decoding gives null, the raw stored
 * text is returned. The long and JSON accessors convert through this string pair. The preferences
 * are opened in a static initializer, so Agent must already have a context when the class is first
 * used.
 */
package com.misarel.everisk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.misarel.everisk.Agent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a class for cache operations
 */
public class CacheStore {

    private static SharedPreferences preferences = null;

    static {
        // MODE_PRIVATE limits the file to this app's own user id.
        preferences = Agent.getContext().getSharedPreferences("everisk_cache",
                Context.MODE_PRIVATE);
    }

    public static String getCachedString(String key) {
        String result = null;
        try {
            synchronized (CacheStore.class) {
                if (preferences != null) {
                    // The empty default means a stored empty string reads back as null, the same
                    // as a missing key.
                    String stored = preferences.getString(key, "");
                    if (stored.length() != 0) {
                        String value = SystemInfo.getCachedValue(stored);
                        result = value != null ? value : stored;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading or decoding removes the key, so later reads return null
            // instead of failing again; this call also returns null.
            clearCache(key);
        }
        return result;
    }

    public static boolean putCachedString(String key, String value) {
        try {
            synchronized (CacheStore.class) {
                if (preferences == null) {
                    return false;
                }
                String encoded = SystemInfo.getPropertyValue(value);
                if (encoded != null) {
                    value = encoded;
                }
            }
            // apply commits to memory at once and writes to disk in the background, outside the
            // class lock.
            preferences.edit().putString(key, value).apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static JSONObject getCachedJson(String key) {
        String value = getCachedString(key);
        // Returns null both for a missing key and for text that is not a JSON object.
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean putCachedLong(String key, long value) {
        return putCachedString(key, String.valueOf(value));
    }

    public static boolean putCachedJson(String key, JSONObject value) {
        return putCachedString(key, value.toString());
    }

    public static long getCachedLong(String key, long defaultValue) {
        // Falls back to the default for a missing key or unparsable text, e.g. "abc".
        String value = getCachedString(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void clearCache(String key) {
        synchronized (CacheStore.class) {
            if (preferences != null) {
                preferences.edit().remove(key).apply();
            }
        }
    }
}
