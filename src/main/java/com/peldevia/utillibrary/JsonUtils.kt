package com.peldevia.utillibrary

import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import com.peldevia.utillibrary.json.JsonUtils as Json

// Names under which callers reach com.peldevia.utillibrary.json.JsonUtils; each passes the call on.

object JsonUtils {
    @JvmStatic fun getString(json: String?, key: String?): String? = Json.getString(json, key)
    @JvmStatic fun getString3(json: String?, key: String?): String? = Json.getString(json, key)
    @JvmStatic fun getJsonString(json: String?, key: String?): String = Json.optString(json, key)
    @JvmStatic fun optString(json: String?, key: String?): String = Json.optString(json, key)
    @JvmStatic fun getBoolean(json: String?, key: String?): Boolean = Json.getBoolean(json, key)
    @JvmStatic fun getBooleanDefaultTrue(json: String?, key: String?): Boolean = Json.getBooleanDefaultTrue(json, key)
    /** null when the key is missing or not a number. */
    @JvmStatic fun getInt(json: String?, key: String?): Int? = Json.toJsonObject(json).opt(key ?: "").let {
        (it as? Number)?.toInt() ?: (it as? String)?.toIntOrNull()
    }
    @JvmStatic fun getInt3(json: String?, key: String?): Int = Json.getInt(json, key)
    @JvmStatic fun toJson(any: Any?): String? = Json.toJson(any)
    @JvmStatic fun toJson4(any: Any?): String = Json.toJson4(any)
    @JvmStatic fun listToJson(list: List<*>?): String? = Json.listToJson(list)
    @JvmStatic fun <T> fromJson(json: String?, clazz: Class<T>): T? = Json.fromJson4(json, clazz)
    @JvmStatic fun <T> fromJson5(json: String?, clazz: Class<T>): T? = Json.fromJson4(json, clazz)
    @JvmStatic fun <T> fromJsonList(json: String?, token: TypeToken<T>): T? = Json.fromJson(json, token)
    @JvmStatic fun <T> fromJsonToList(json: String?, clazz: Class<T>): ArrayList<T> = Json.fromJsonToList(json, clazz)
    @JvmStatic fun toJsonObject(json: String?): JSONObject = Json.toJsonObject(json)
}

fun <T> String?.fromJson5(clazz: Class<T>): T? = Json.fromJson4(this, clazz)

object JsonUtil {
    @JvmStatic fun getString(json: String?, key: String?): String? = Json.getString(json, key)
    @JvmStatic fun getBoolean(json: String?, key: String?): Boolean = Json.getBoolean(json, key)
    @JvmStatic fun toJson(any: Any?): String? = Json.toJson(any)
    @JvmStatic fun <T> fromJsonList(json: String?, token: TypeToken<T>): T? = Json.fromJson(json, token)
    @JvmStatic fun toJsonObject(json: String?): JSONObject = Json.toJsonObject(json)
}

object JsonHelper {
    @JvmStatic fun toJson(any: Any?): String? = Json.toJson(any)
    @JvmStatic fun getString(json: String?, key: String?): String? = Json.getString(json, key)
    @JvmStatic fun getValue(json: String?, key: String?): String? = Json.getString(json, key)
}

object GsonUtil {
    @JvmStatic fun <T> parse(json: String?, clazz: Class<T>): T? = Json.fromJson4(json, clazz)
    @JvmStatic fun <T> parseList(json: String?, token: TypeToken<T>): T? = Json.fromJson(json, token)
}

object GsonUtils {
    @JvmStatic fun toJson4(any: Any?): String = Json.toJson4(any)
}
