/*
 * Builds a Gson on first use that reads Int, Long, Float and Double, both boxed and primitive,
 * through NumberTypeAdapter. It also offers helpers that parse JSON text into objects,
 * collections, maps or single fields. The parsing helpers first check their input with the
 * String?.isNotBlank extension at the end of this object. They then go through parseJsonObject or
 * gson, and most of them return null instead of throwing when a step fails.
 */
package com.ralrevel.basic_utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Type
import kotlin.jvm.JvmStatic

object JsonUtils {

    /**
     * With these adapters a quoted number such as "12" still reads into a numeric field, and an
     * empty or unparseable value reads as null instead of failing the whole parse.
     */
    val gson: Gson by lazy {
        GsonBuilder()
                .registerTypeAdapter(
                        Long::class.java,
                        NumberTypeAdapter(NumberType.LONG)
                )
                .registerTypeAdapter(
                        Long::class.javaPrimitiveType,
                        NumberTypeAdapter(NumberType.LONG)
                )
                .registerTypeAdapter(
                        Float::class.java,
                        NumberTypeAdapter(NumberType.FLOAT)
                )
                .registerTypeAdapter(
                        Float::class.javaPrimitiveType,
                        NumberTypeAdapter(NumberType.FLOAT)
                )
                .registerTypeAdapter(
                        Double::class.java,
                        NumberTypeAdapter(NumberType.DOUBLE)
                )
                .registerTypeAdapter(
                        Double::class.javaPrimitiveType,
                        NumberTypeAdapter(NumberType.DOUBLE)
                )
                .registerTypeAdapter(
                        Int::class.java,
                        NumberTypeAdapter(NumberType.INT)
                )
                .registerTypeAdapter(
                        Int::class.javaPrimitiveType,
                        NumberTypeAdapter(NumberType.INT)
                )
                .create()
    }

    @JvmStatic
    fun toJson2(target: Any?): String? {
        return gson.toJson(target)
    }

    @JvmStatic
    fun hasKey(str: String?, key: String?): Boolean {
        // A key whose value is JSON null still counts as present, because JsonObject.get returns a
        // JsonNull element for it, not null.
        return if (str.isNotBlank() && key.isNotBlank()) {
            parseJsonObject(str)?.get(key) != null
        } else false
    }

    /**
     * Looks up the class through T::class.java, so the type arguments of a generic T are erased;
     * generic targets such as List<Foo> go through parseCollection with typeOf.
     */
    @JvmStatic
    inline fun <reified T> fromJson3(json: String?): T? {
        if (json.isNotBlank()) {
            return try {
                gson.fromJson(json, T::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    /**
     * The type must describe a collection, such as typeOf<List<Foo>>(); malformed JSON gives null.
     */
    @JvmStatic
    fun <T> parseCollection(str: String?, type: Type): Collection<T>? {
        if (str.isNotBlank()) {
            return try {
                gson.fromJson(str, type)
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    @JvmStatic
    fun <K, V> parseMap(json: String?, type: Type): Map<K, V>? {
        if (json.isNotBlank()) {
            return try {
                return gson.fromJson(json, type)
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type of the reified T, for example
     * Map<String, Int>, so it can be passed to parseMap or parseCollection.
     */
    @JvmStatic
    inline fun <reified T> typeOf(): Type = object : TypeToken<T>() {}.type

    /**
     * Reads the array stored under fileName in a top-level object. A missing key gives null
     * through the let. A member that is not an array makes getAsJsonArray throw
     * ClassCastException, and the catch turns that into null.
     */
    @JvmStatic
    fun <T> parseCollectionField(json: String?, fileName: String?, type: Type): Collection<T>? {
        if (json.isNotBlank() && fileName.isNotBlank()) {
            try {
                parseJsonObject(json)?.getAsJsonArray(fileName)?.let { jsonArray ->
                    return gson.fromJson(jsonArray, type)
                }
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

    @JvmStatic
    fun getJsonArray(json: String?, key: String?): JsonArray? {
        if (json.isNotBlank() && key.isNotBlank()) {
            try {
                // Returns from getJsonArray itself, so a missing key gives null and a non-array
                // member ends in the catch below.
                parseJsonObject(json)?.apply {
                    return getAsJsonArray(key)
                }
            } catch (e: Exception) {
            }
        }
        return null
    }

    /**
     * Text whose root is not an object, such as "[1,2]" or "5", makes asJsonObject throw
     * IllegalStateException. That exception is caught here as null, the same way as malformed
     * text.
     */
    @JvmStatic
    fun parseJsonObject(json: String?): JsonObject? {
        if (json.isNotBlank()) {
            try {
                return JsonParser().parse(json).asJsonObject
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

    /**
     * asInt accepts a JSON number or numeric text. A JSON null member, non-numeric text or an
     * object makes it throw, which is swallowed and gives null.
     */
    fun getInt(json: String?, key: String?): Int? {
        if (json.isNotBlank() && key.isNotBlank()) {
            try {
                parseJsonObject(json)?.get(key)?.apply {
                    return asInt
                }
            } catch (e: Exception) {
            }
        }
        return null
    }

    /**
     * For a string or number element, asBoolean uses Boolean.parseBoolean on its text. So "yes" or
     * 1 gives false, not null.
     */
    fun getBoolean(json: String?, key: String?): Boolean? {
        if (json.isNotBlank() && key.isNotBlank()) {
            try {
                parseJsonObject(json)?.get(key)?.apply {
                    return asBoolean
                }
            } catch (e: Exception) {
            }
        }
        return null
    }

    /**
     * A number such as 5 comes back as "5". There is no catch here, so a JSON null member or an
     * object makes asString throw to the caller.
     */
    fun getString(json: String?, key: String?): String? {
        if (json.isNotBlank() && key.isNotBlank()) {
            parseJsonObject(json)?.get(key)?.apply {
                return asString
            }
        }
        return null
    }

    /**
     * Numeric text such as "2.5" also gives 2.5. As in getString, a conversion error from asDouble
     * reaches the caller.
     */
    fun getDouble(json: String?, key: String?): Double? {
        if (json.isNotBlank() && key.isNotBlank()) {
            parseJsonObject(json)?.get(key)?.apply {
                return asDouble
            }
        }
        return null
    }

    enum class NumberType {
        INT, LONG, FLOAT, DOUBLE
    }


    /**
     * write passes the value through as is. read applies the NumberType chosen when the adapter
     * was registered.
     */
    class NumberTypeAdapter(var numberType: NumberType) : TypeAdapter<Number>() {
        override fun write(out: JsonWriter, number: Number?) {
            out.value(number)
        }

        override fun read(jsonReader: JsonReader): Number? {
            return readNumber(jsonReader, numberType)
        }
    }

    /**
     * Consumes a JSON null token itself so the reader moves past it, then reads any number or
     * string as text. For INT, both 12 and "12" give 12, while 12.7 and "" give null because
     * toIntOrNull rejects them.
     */
    private fun readNumber(jsonReader: JsonReader, numberType: NumberType): Number? {
        return try {
            val nextString: String? = when {
                jsonReader.peek() == JsonToken.NULL -> {
                    jsonReader.nextNull()
                    null
                }
                else -> {
                    jsonReader.nextString()
                }
            }
            if (nextString.isNullOrEmpty()) return null
            when (numberType) {
                NumberType.LONG -> nextString.toLongOrNull()
                NumberType.FLOAT -> nextString.toFloatOrNull()
                NumberType.DOUBLE -> nextString.toDoubleOrNull()
                else -> nextString.toIntOrNull()
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The JvmName is needed because this member and the extension below would otherwise compile to
     * the same JVM signature.
     */
    @JvmName("isNotBlankOf")
    fun isNotBlank(str: String?): Boolean = str.isNotBlank()

    /**
     * Treats null, the exact text "null", and text made only of characters up to ' ' as blank. "
     * null " counts as not blank, because it is compared with "null" before trimming.
     */
    fun String?.isNotBlank(): Boolean {
        return !(null == this || "null" == this || 0 == this.trim { it <= ' ' }.length)
    }
}
