package com.peldevia.utillibrary.json;

/** Another name for com.peldevia.utillibrary.json.JsonUtils; each method passes the call on. */
public class JsonHelper {
    public static String getString(String json, String key) { return JsonUtils.getString(json, key); }
    public static String getString2(String json, String key) { return JsonUtils.getString(json, key); }
    public static String listToJson(java.util.List<?> list) { return JsonUtils.listToJson(list); }
}
