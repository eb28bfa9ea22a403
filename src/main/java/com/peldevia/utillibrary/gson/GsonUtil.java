package com.peldevia.utillibrary.gson;

import com.google.gson.reflect.TypeToken;

/** Another name for com.peldevia.utillibrary.json.JsonUtils; each method passes the call on. */
public class GsonUtil {
    public static <T> T toList(String json, TypeToken<T> token) { return com.peldevia.utillibrary.json.JsonUtils.fromJson(json, token); }
    public static String getString(String json, String key) { return com.peldevia.utillibrary.json.JsonUtils.getString(json, key); }
}
