package com.peldevia.utillibrary.gson

import com.google.gson.reflect.TypeToken
import com.peldevia.utillibrary.json.JsonUtils

/** Passes calls on to com.peldevia.utillibrary.json.JsonUtils. */
object GsonUtil {
    @JvmStatic fun <T> toList(json: String?, token: TypeToken<T>): T? = JsonUtils.fromJson(json, token)
    @JvmStatic fun getString(json: String?, key: String?): String? = JsonUtils.getString(json, key)
}
