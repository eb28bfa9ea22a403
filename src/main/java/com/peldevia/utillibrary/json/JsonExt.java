package com.peldevia.utillibrary.json;

/** Another name for com.peldevia.utillibrary.json.JsonUtils; each method passes the call on. */
public class JsonExt {
    public static String getJsonStringValue(String json, String key) { return JsonUtils.getString(json, key); }
    public static boolean getJsonBooleanValue(String json, String key) { return JsonUtils.getBoolean(json, key); }
}
