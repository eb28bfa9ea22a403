package com.peldevia.utillibrary.json;

/** Another name for com.peldevia.utillibrary.json.JsonUtils; each method passes the call on. */
public class JsonUtil {
    public static String getString(String json, String key) { return JsonUtils.getString(json, key); }
    public static boolean getBoolean(String json, String key) { return JsonUtils.getBoolean(json, key); }
    public static int getInt(String json, String key) { return JsonUtils.getInt(json, key); }
}
