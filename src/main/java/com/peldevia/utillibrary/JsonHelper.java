package com.peldevia.utillibrary;


/** Another name for com.peldevia.utillibrary.json.JsonUtils; each method passes the call on. */
public class JsonHelper {
    public static String toJson(Object any) { return com.peldevia.utillibrary.json.JsonUtils.toJson4(any); }
    public static String getString(String json, String key) { return com.peldevia.utillibrary.json.JsonUtils.getString(json, key); }
    public static String getValue(String json, String key) { return com.peldevia.utillibrary.json.JsonUtils.getString(json, key); }
}
