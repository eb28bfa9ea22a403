/*
 * Wraps Gson and org.json so callers convert between objects and JSON text without handling
 * exceptions. Each call builds a fresh Gson with default settings. Failures become fallback values
 * instead of throws: null for conversions and parsed structures, and a per-getter default ("",
 * false, -1, 0.0) for single-key reads. As a result, a missing key cannot be told apart from a
 * stored value equal to that default.
 */
package com.ralrevel.price.util;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//进行json转换
public class JsonUtil {

    public static String toJson(Object entity) {
        String jsonStr = null;

        try {
            jsonStr = new GsonBuilder().create().toJson(entity);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return jsonStr;
    }

    /**
     * The Map and List overloads only affect which method the compiler picks. All three serialize
     * through the same Gson call.
     */
    public static String toJson(Map params) {
        String jsonStr = null;

        try {
            jsonStr = new GsonBuilder().create().toJson(params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return jsonStr;
    }

    public static String toJson(List<?> entities) {
        String jsonStr = null;

        try {
            jsonStr = new GsonBuilder().create().toJson(entities);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return jsonStr;
    }

    /**
     * Malformed JSON returns null. The token should describe a list type, since the result is
     * assigned to List<?> inside the try.
     */
    public static List<?> fromJson(String jsonStr, TypeToken token) {
        List<?> entities = null;

        try {
            entities = new GsonBuilder().create().fromJson(jsonStr, token.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return entities;
    }

    public static Object fromJson(String jsonStr, Class cls) {
        Object entity = null;

        try {
            entity = new GsonBuilder().create().fromJson(jsonStr, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return entity;
    }

    /**
     * Returns null when the text is not a JSON object, e.g. "[1]".
     */
    public static JSONObject toJSONObject(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static org.json.JSONArray toJSONArray(String json) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * A bad document or missing key gives "" rather than null. A JSON null value is returned as
     * JSONObject.NULL, not "".
     */
    public static Object getObject(String json, String key) {
        Object value = null;
        try {
            JSONObject object =
                    new JSONObject(json);
            value = object.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Non-string values are coerced to text, e.g. 5 becomes "5". A missing key or bad JSON leaves
     * "".
     */
    public static String getString(String json, String key) {
        String value = "";
        try {
            value = new JSONObject(json).getString(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * optBoolean does not throw for a missing key, so only unparseable JSON reaches the catch.
     * Both cases give false.
     */
    public static boolean getBoolean(String json, String key) {
        boolean value = false;
        try {
            value = new JSONObject(json).optBoolean(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Numeric strings are accepted and doubles are truncated, e.g. 3.9 gives 3. Any failure gives
     * -1, the same as a stored -1.
     */
    public static Integer getInt(String json, String key) {
        Integer value = -1;
        try {
            value = new JSONObject(json).getInt(key);
        } catch (JSONException e) {
            value = -1;
        }
        return value;
    }

    /**
     * Any failure gives 0.0, the same as a stored 0.
     */
    public static Double getDouble(String json, String key) {
        Double value = 0.0;
        try {
            value = new JSONObject(json).getDouble(key);
        } catch (JSONException e) {
            value = 0.0;
        }
        return value;
    }

}
