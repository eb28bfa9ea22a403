package com.peldevia.utillibrary;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Another name for com.peldevia.utillibrary.json.JsonUtils; each method passes the call on. */
public class JsonUtils {
    public static String getString(String json, String key) { return com.peldevia.utillibrary.json.JsonUtils.getString(json, key); }
    public static String getString3(String json, String key) { return com.peldevia.utillibrary.json.JsonUtils.getString(json, key); }
    public static String getJsonString(String json, String key) { return com.peldevia.utillibrary.json.JsonUtils.optString(json, key); }
    public static String optString(String json, String key) { return com.peldevia.utillibrary.json.JsonUtils.optString(json, key); }
    public static boolean getBoolean(String json, String key) { return com.peldevia.utillibrary.json.JsonUtils.getBoolean(json, key); }
    public static boolean getBooleanDefaultTrue(String json, String key) { return com.peldevia.utillibrary.json.JsonUtils.getBooleanDefaultTrue(json, key); }
    /** null when the key is missing or not a number. */
    public static Integer getInt(String json, String key) { return com.peldevia.utillibrary.json.JsonUtils.getIntOrNull(json, key); }
    public static int getInt3(String json, String key) { return com.peldevia.utillibrary.json.JsonUtils.getInt(json, key); }
    public static String toJson(Object any) { return com.peldevia.utillibrary.json.JsonUtils.toJson(any); }
    public static String toJson4(Object any) { return com.peldevia.utillibrary.json.JsonUtils.toJson4(any); }
    public static String listToJson(List<?> list) { return com.peldevia.utillibrary.json.JsonUtils.listToJson(list); }
    public static <T> T fromJson(String json, Class<T> clazz) { return com.peldevia.utillibrary.json.JsonUtils.fromJson4(json, clazz); }
    public static <T> T fromJson5(String json, Class<T> clazz) { return com.peldevia.utillibrary.json.JsonUtils.fromJson4(json, clazz); }
    public static <T> ArrayList<T> fromJsonList(String json, TypeToken<? extends List<T>> token) { return com.peldevia.utillibrary.json.JsonUtils.fromJsonList(json, token); }
    public static <T> ArrayList<T> fromJsonToList(String json, Class<T> clazz) { return com.peldevia.utillibrary.json.JsonUtils.fromJsonToList(json, clazz); }
    public static JSONObject toJsonObject(String json) { return com.peldevia.utillibrary.json.JsonUtils.toJsonObject(json); }
}
