/*
 * JSON getters that return a fallback instead of throwing when a key is missing or its value has
 * the wrong type. Strings fall back to an empty string, booleans to the given default, and objects
 * and arrays to null.
 */
package vn.belretro.app360.sdk.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    /**
     * The parent must be non-null: only JSONException is caught, so a null object still throws
     * NullPointerException.
     */
    public static String getString(JSONObject jsonObject, String key) {
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getString(key);
            } else {
                return "";
            }
        } catch (JSONException e) {
            return "";
        }
    }

    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getBoolean(key);
            } else {
                return defaultValue;
            }
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static JSONObject getJsonObject(JSONObject parent, String key) {
        try {
            if (parent.has(key)) {
                return parent.getJSONObject(key);
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray getJsonArray(JSONObject parent, String key) {
        try {
            if (parent.has(key)) {
                return parent.getJSONArray(key);
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }
}
