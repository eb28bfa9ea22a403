package com.peldevia.utillibrary.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads fields out of JSON text and turns objects into JSON with Gson. Every reader takes
 * nullable text and gives its default instead of throwing when the text is not a JSON object,
 * the key is missing or the value is JSON null.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    private static JSONObject obj(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** The value as text (objects and arrays as their JSON), or null when missing or JSON null. */
    public static String getString(String json, String key) {
        JSONObject o = obj(json);
        if (o == null || key == null || o.isNull(key)) return null;
        return o.opt(key).toString();
    }

    public static String getString2(String json, String key) {
        return getString(json, key);
    }

    public static String getString3(String json, String key) {
        return getString(json, key);
    }

    /** Like getString, but "" instead of null. */
    public static String optString(String json, String key) {
        String value = getString(json, key);
        return value == null ? "" : value;
    }

    /** true for JSON true or the text "true"; anything else is false. */
    public static boolean getBoolean(String json, String key) {
        JSONObject o = obj(json);
        return o != null && key != null && o.optBoolean(key);
    }

    /** As getBoolean, but a missing key or unreadable text counts as true. */
    public static boolean getBooleanDefaultTrue(String json, String key) {
        JSONObject o = obj(json);
        return o == null || key == null || o.optBoolean(key, true);
    }

    /** Numbers and numeric text; the default when missing or not a number. */
    public static int getInt(String json, String key, int defaultValue) {
        JSONObject o = obj(json);
        return o == null || key == null ? defaultValue : o.optInt(key, defaultValue);
    }

    /** Numbers and numeric text; -1 when missing or not a number. */
    public static int getInt(String json, String key) {
        return getInt(json, key, -1);
    }

    /** Numbers and numeric text; 0 when missing or not a number. */
    public static int getInt2(String json, String key) {
        return getInt(json, key, 0);
    }

    public static int optInt(String json, String key) {
        return getInt(json, key, 0);
    }

    /** null when the key is missing or not a number. */
    public static Integer getIntOrNull(String json, String key) {
        JSONObject o = obj(json);
        if (o == null || key == null || o.isNull(key)) return null;
        int value = o.optInt(key, Integer.MIN_VALUE);
        return value == Integer.MIN_VALUE ? null : value;
    }

    public static String toJson(Object any) {
        if (any == null) return null;
        try {
            return GSON.toJson(any);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson3(Object any) {
        return toJson(any);
    }

    /** "" when the object can't be written. */
    public static String toJson4(Object any) {
        String json = toJson(any);
        return json == null ? "" : json;
    }

    public static String listToJson(List<?> list) {
        return toJson(list);
    }

    private static <T> T parse(String json, Type type) {
        if (json == null || json.isEmpty()) return null;
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson4(String json, Class<T> clazz) {
        return parse(json, clazz);
    }

    /** The TypeToken keeps generic arguments (List of Foo) that a Class would lose. */
    public static <T> T fromJson(String json, TypeToken<T> token) {
        return parse(json, token.getType());
    }

    /** An ArrayList of the token's item type, or null when the text is not such an array. */
    public static <T> ArrayList<T> fromJsonList(String json, TypeToken<? extends List<T>> token) {
        List<T> list = parse(json, token.getType());
        if (list == null || list instanceof ArrayList) return (ArrayList<T>) list;
        return new ArrayList<>(list);
    }

    public static <T> ArrayList<T> parseList(String json, TypeToken<? extends List<T>> token) {
        return fromJsonList(json, token);
    }

    /** An ArrayList of clazz items; empty when the text is not such an array. */
    public static <T> ArrayList<T> fromJsonToList(String json, Class<T> clazz) {
        ArrayList<T> list = parse(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
        return list == null ? new ArrayList<T>() : list;
    }

    /** Never null: unreadable text gives an empty object. */
    public static JSONObject toJsonObject(String json) {
        JSONObject o = obj(json);
        return o == null ? new JSONObject() : o;
    }

    public static JSONArray toJsonArray(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            return null;
        }
    }
}
