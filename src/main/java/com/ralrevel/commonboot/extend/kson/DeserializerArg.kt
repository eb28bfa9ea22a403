/*
 * Bundles a Gson element, its target type and a context. The context forwards to Gson's
 * deserialization context and adds a reified deserialize.
 */
package com.ralrevel.commonboot.extend.kson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

data class DeserializerArg(val json: JsonElement, val type: Type, val context: Context) {
    class Context(val gsonContext: JsonDeserializationContext) : JsonDeserializationContext {
        inline fun <reified T> deserialize(json: JsonElement): T {
            // The anonymous TypeToken subclass keeps T's full generic type, such as List<String>.
            val type = object : TypeToken<T>() {}.type
            // If isWildcard holds, only the raw class is passed to Gson. Otherwise the type from
            // removeTypeWildcards is used.
            val rawType = if (type is ParameterizedType && type.isWildcard) {
                type.rawType
            } else {
                type.removeTypeWildcards()
            }
            return this.gsonContext.deserialize(json, rawType)
        }

        override fun <T> deserialize(json: JsonElement, type: Type): T {
            return this.gsonContext.deserialize(json, type)
        }
    }
}
