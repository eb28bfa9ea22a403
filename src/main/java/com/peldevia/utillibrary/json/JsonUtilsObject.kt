package com.peldevia.utillibrary.json

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads fields out of JSON text and turns objects into JSON with Gson. Every reader takes
 * nullable text and gives its default instead of throwing when the text is not a JSON object,
 * the key is missing or the value is JSON null.
 */
object JsonUtils {
    private val gson = Gson()

    private fun obj(json: String?): JSONObject? = try {
        if (json.isNullOrEmpty()) null else JSONObject(json)
    } catch (e: Exception) {
        null
    }

    /** The value as text (objects and arrays as their JSON), or null when missing or JSON null. */
    @JvmStatic
    fun getString(json: String?, key: String?): String? {
        val o = obj(json) ?: return null
        if (key == null || !o.has(key) || o.isNull(key)) return null
        return o.opt(key).toString()
    }

    @JvmStatic
    fun getString2(json: String?, key: String?): String? = getString(json, key)

    @JvmStatic
    fun getString3(json: String?, key: String?): String? = getString(json, key)

    /** Like getString, but "" instead of null. */
    @JvmStatic
    fun optString(json: String?, key: String?): String = getString(json, key) ?: ""

    /** true for JSON true or the text "true"; anything else is false. */
    @JvmStatic
    fun getBoolean(json: String?, key: String?): Boolean = obj(json)?.optBoolean(key ?: "") ?: false

    /** As getBoolean, but a missing key or unreadable text counts as true. */
    @JvmStatic
    fun getBooleanDefaultTrue(json: String?, key: String?): Boolean = obj(json)?.optBoolean(key ?: "", true) ?: true

    /** Numbers and numeric text; -1 (or the given default) when missing or not a number. */
    @JvmStatic
    @JvmOverloads
    fun getInt(json: String?, key: String?, default: Int = -1): Int = obj(json)?.optInt(key ?: "", default) ?: default

    /** Numbers and numeric text; 0 when missing or not a number. */
    @JvmStatic
    fun getInt2(json: String?, key: String?): Int = getInt(json, key, 0)

    @JvmStatic
    fun optInt(json: String?, key: String?): Int = getInt(json, key, 0)

    @JvmStatic
    fun toJson(any: Any?): String? = try {
        if (any == null) null else gson.toJson(any)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun toJson3(any: Any?): String? = toJson(any)

    /** For Java callers that need text: "" when the object can't be written. */
    @JvmStatic
    fun toJson4(any: Any?): String = toJson(any) ?: ""

    @JvmStatic
    fun listToJson(list: List<*>?): String? = toJson(list)

    @JvmStatic
    fun <T> fromJson4(json: String?, clazz: Class<T>): T? = try {
        if (json.isNullOrEmpty()) null else gson.fromJson(json, clazz)
    } catch (e: Exception) {
        null
    }

    /** The TypeToken keeps generic arguments (List<Foo>) that a Class would lose. */
    @JvmStatic
    fun <T> fromJson(json: String?, token: TypeToken<T>): T? = try {
        if (json.isNullOrEmpty()) null else gson.fromJson<T>(json, token.type)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun <T> fromJsonList(json: String?, token: TypeToken<T>): T? = fromJson(json, token)

    @JvmStatic
    fun <T> parseList(json: String?, token: TypeToken<T>): T? = fromJson(json, token)

    /** An ArrayList of clazz items; empty when the text is not such an array. */
    @JvmStatic
    fun <T> fromJsonToList(json: String?, clazz: Class<T>): ArrayList<T> {
        val type = TypeToken.getParameterized(ArrayList::class.java, clazz)
        @Suppress("UNCHECKED_CAST")
        return (fromJson(json, type) as ArrayList<T>?) ?: ArrayList()
    }

    /** Never null: unreadable text gives an empty object. */
    @JvmStatic
    fun toJsonObject(json: String?): JSONObject = obj(json) ?: JSONObject()

    @JvmStatic
    fun toJsonArray(json: String?): JSONArray? = try {
        if (json.isNullOrEmpty()) null else JSONArray(json)
    } catch (e: Exception) {
        null
    }
}
