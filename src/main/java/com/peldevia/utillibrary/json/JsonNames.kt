package com.peldevia.utillibrary.json

import android.content.Context
import com.google.gson.reflect.TypeToken

// Other names under which callers reach JsonUtils; each only passes the call on.

object JsonHelper {
    @JvmStatic fun getString(json: String?, key: String?): String? = JsonUtils.getString(json, key)
    @JvmStatic fun getString2(json: String?, key: String?): String? = JsonUtils.getString(json, key)
    @JvmStatic fun listToJson(list: List<*>?): String? = JsonUtils.listToJson(list)
}

object JsonUtil {
    @JvmStatic fun getString(json: String?, key: String?): String? = JsonUtils.getString(json, key)
    @JvmStatic fun getBoolean(json: String?, key: String?): Boolean = JsonUtils.getBoolean(json, key)
    @JvmStatic fun getInt(json: String?, key: String?): Int = JsonUtils.getInt(json, key)
}

object JsonExt {
    @JvmStatic fun getJsonStringValue(json: String?, key: String?): String? = JsonUtils.getString(json, key)
    @JvmStatic fun getJsonBooleanValue(json: String?, key: String?): Boolean = JsonUtils.getBoolean(json, key)
}

object JsonFieldUtil {
    @JvmStatic fun getString(json: String?, key: String?): String? = JsonUtils.getString(json, key)
}

object JsonParser {
    @JvmStatic fun getString(json: String?, key: String?): String? = JsonUtils.getString(json, key)
    @JvmStatic fun getBoolean(json: String?, key: String?): Boolean = JsonUtils.getBoolean(json, key)
    @JvmStatic fun getValue(json: String?, key: String?): String? = JsonUtils.getString(json, key)
}

object ScreenUtils {
    @JvmStatic fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
    @JvmStatic fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}

/** a = screen width, b = screen height, in pixels. */
object ScreenUtils2 {
    @JvmStatic fun getScreenWidth(context: Context): Int = ScreenUtils.getScreenWidth(context)
    @JvmStatic fun a(context: Context): Int = ScreenUtils.getScreenWidth(context)
    @JvmStatic fun b(context: Context): Int = ScreenUtils.getScreenHeight(context)
}
