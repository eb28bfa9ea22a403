package com.peldevia.utillibrary.json;

/** Another name for com.peldevia.utillibrary.json.JsonUtils; each method passes the call on. */
public class JsonFieldUtil {
    public static String getString(String json, String key) { return JsonUtils.getString(json, key); }
}
