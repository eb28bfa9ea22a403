package com.peldevia.utillibrary;

import com.google.gson.reflect.TypeToken;

/** Another name for com.peldevia.utillibrary.json.JsonUtils; each method passes the call on. */
public class GsonUtil {
    public static <T> T parse(String json, Class<T> clazz) { return com.peldevia.utillibrary.json.JsonUtils.fromJson4(json, clazz); }
    public static <T> T parseList(String json, TypeToken<T> token) { return com.peldevia.utillibrary.json.JsonUtils.fromJson(json, token); }
}
