package com.ralrevel.kotlin.util.type

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * Type helpers for Gson: a parameterized type whose every argument is a bare wildcard (`List<*>`)
 * is read through its raw type; any other type is read with its wildcards replaced by their bounds.
 */
object TypeUtils {
    /** True when every type argument is a wildcard bounded only by its type variable's own bound. */
    @JvmStatic
    fun isWildcard(type: ParameterizedType): Boolean {
        val vars = (type.rawType as? Class<*>)?.typeParameters ?: return false
        return type.actualTypeArguments.withIndex().all { (i, arg) ->
            arg is WildcardType && arg.lowerBounds.isEmpty() &&
                (arg.upperBounds.all { it == Any::class.java } || vars.getOrNull(i)?.bounds?.contentEquals(arg.upperBounds) == true)
        }
    }

    /** The type with each wildcard argument replaced by its bound, at every depth. */
    @JvmStatic
    fun removeTypeWildcards(type: Type): Type = when (type) {
        is WildcardType -> removeTypeWildcards(type.lowerBounds.firstOrNull() ?: type.upperBounds.first())
        is GenericArrayType -> TypeToken.getArray(removeTypeWildcards(type.genericComponentType)).type
        is ParameterizedType -> TypeToken.getParameterized(type.rawType,
            *type.actualTypeArguments.map { removeTypeWildcards(it) }.toTypedArray()).type
        else -> type
    }

    @JvmStatic fun isWildcardType(type: ParameterizedType) = isWildcard(type)
    @JvmStatic fun hasWildcard(type: ParameterizedType) = isWildcard(type)
    @JvmStatic fun shouldUseRawType(type: ParameterizedType) = isWildcard(type)
    @JvmStatic fun useRawType(type: ParameterizedType) = isWildcard(type)
    @JvmStatic fun isRawTypeResolvable(type: ParameterizedType) = isWildcard(type)
    @JvmStatic fun isParameterized(type: ParameterizedType) = isWildcard(type)
    @JvmStatic fun isRawParameterized(type: ParameterizedType) = isWildcard(type)
    @JvmStatic fun isSimpleParameterized(type: ParameterizedType) = isWildcard(type)
    @JvmStatic fun isSupported(type: ParameterizedType) = isWildcard(type)
    @JvmStatic fun removeWildcards(type: Type) = removeTypeWildcards(type)
    @JvmStatic fun stripWildcards(type: Type) = removeTypeWildcards(type)
    @JvmStatic fun normalizeType(type: Type) = removeTypeWildcards(type)
    @JvmStatic fun normalize(type: Type) = removeTypeWildcards(type)
    @JvmStatic fun resolveType(type: Type) = removeTypeWildcards(type)
    @JvmStatic fun getRawType(type: Type) = removeTypeWildcards(type)
    @JvmStatic fun getRawClass(type: Type) = removeTypeWildcards(type)
    @JvmStatic fun getType(type: Type) = removeTypeWildcards(type)
    @JvmStatic fun toRawType(type: Type) = removeTypeWildcards(type)

    /** The Gson type of T: the raw type for `X<*>`, else T with its wildcards removed. */
    inline fun <reified T> typeOf(): Type {
        val type = object : TypeToken<T>() {}.type
        return if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
    }
}

object JsonUtils {
    fun jsonOf() = JsonObject()
}


inline fun <reified T> typeToken(): Type = TypeUtils.typeOf<T>()

inline fun <reified T> Gson.fromJson(json: String?): T = fromJson(json, typeToken<T>())

inline fun <reified T> String.fromJson(): T = Gson().fromJson(this)

fun jsonObjectOf() = JsonObject()

fun ParameterizedType.isWildcard() = TypeUtils.isWildcard(this)
@JvmName("isWildcardOf")
fun isWildcard(type: ParameterizedType) = TypeUtils.isWildcard(type)
fun ParameterizedType.isWildcardType() = TypeUtils.isWildcard(this)
@JvmName("isWildcardTypeOf")
fun isWildcardType(type: ParameterizedType) = TypeUtils.isWildcard(type)
fun ParameterizedType.hasWildcard() = TypeUtils.isWildcard(this)
@JvmName("hasWildcardOf")
fun hasWildcard(type: ParameterizedType) = TypeUtils.isWildcard(type)
fun ParameterizedType.hasWildcards() = TypeUtils.isWildcard(this)
@JvmName("hasWildcardsOf")
fun hasWildcards(type: ParameterizedType) = TypeUtils.isWildcard(type)
fun ParameterizedType.shouldUseRawType() = TypeUtils.isWildcard(this)
@JvmName("shouldUseRawTypeOf")
fun shouldUseRawType(type: ParameterizedType) = TypeUtils.isWildcard(type)
fun Type.removeTypeWildcards() = TypeUtils.removeTypeWildcards(this)
@JvmName("removeTypeWildcardsOf")
fun removeTypeWildcards(type: Type) = TypeUtils.removeTypeWildcards(type)
fun Type.removeWildcards() = TypeUtils.removeTypeWildcards(this)
@JvmName("removeWildcardsOf")
fun removeWildcards(type: Type) = TypeUtils.removeTypeWildcards(type)
fun Type.stripWildcards() = TypeUtils.removeTypeWildcards(this)
@JvmName("stripWildcardsOf")
fun stripWildcards(type: Type) = TypeUtils.removeTypeWildcards(type)
fun Type.normalizeType() = TypeUtils.removeTypeWildcards(this)
@JvmName("normalizeTypeOf")
fun normalizeType(type: Type) = TypeUtils.removeTypeWildcards(type)
fun Type.resolveType() = TypeUtils.removeTypeWildcards(this)
@JvmName("resolveTypeOf")
fun resolveType(type: Type) = TypeUtils.removeTypeWildcards(type)
