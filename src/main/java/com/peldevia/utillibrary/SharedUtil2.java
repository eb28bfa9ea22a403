package com.peldevia.utillibrary;

import android.content.Context;

import com.ralrevel.price.util.SharedUtil;

/** The same "share" preferences file as com.ralrevel.price.util.SharedUtil, which does the work. */
public class SharedUtil2 {
    public static void putString(Context context, String key, String value) {
        SharedUtil.putString(context, key, value);
    }

    public static String getString(Context context, String key) {
        return SharedUtil.getString(context, key);
    }

    public static void putInt(Context context, String key, int value) {
        SharedUtil.putInt(context, key, value);
    }

    public static int getInt(Context context, String key) {
        return SharedUtil.getInt(context, key);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return SharedUtil.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedUtil.putBoolean(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return SharedUtil.getBoolean(context, key, defaultValue);
    }

    public static void remove(Context context, String key) {
        SharedUtil.remove(context, key);
    }

    /** Drops the key when it is stored. */
    public static void checkAll(Context context, String key) {
        if (SharedUtil.getDefaultSharedPreferences(context).contains(key)) SharedUtil.remove(context, key);
    }

    public static void clear(Context context) {
        SharedUtil.clear(context);
    }
}
