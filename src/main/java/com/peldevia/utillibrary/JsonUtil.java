package com.peldevia.utillibrary;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Another name for com.peldevia.utillibrary.json.JsonUtils; each method passes the call on. */
public class JsonUtil {
    public static String getString(String json, String key) { return com.peldevia.utillibrary.json.JsonUtils.getString(json, key); }
    public static boolean getBoolean(String json, String key) { return com.peldevia.utillibrary.json.JsonUtils.getBoolean(json, key); }
    public static String toJson(Object any) { return com.peldevia.utillibrary.json.JsonUtils.toJson(any); }
    public static <T> ArrayList<T> fromJsonList(String json, TypeToken<? extends List<T>> token) { return com.peldevia.utillibrary.json.JsonUtils.fromJsonList(json, token); }
    public static JSONObject toJsonObject(String json) { return com.peldevia.utillibrary.json.JsonUtils.toJsonObject(json); }
}
