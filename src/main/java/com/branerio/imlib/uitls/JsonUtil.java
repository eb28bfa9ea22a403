package com.branerio.imlib.uitls;

import com.google.gson.Gson;

/** JSON form of IM message bodies. */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
