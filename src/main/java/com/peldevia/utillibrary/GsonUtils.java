package com.peldevia.utillibrary;


/** Another name for com.peldevia.utillibrary.json.JsonUtils; each method passes the call on. */
public class GsonUtils {
    public static String toJson4(Object any) { return com.peldevia.utillibrary.json.JsonUtils.toJson4(any); }
}
