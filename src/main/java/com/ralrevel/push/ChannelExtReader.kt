/*
 * Reads the ext payload of a push message from a Bundle or Intent. The source is chosen by the
 * first DebugUtil check that passes: an Intent extra, a field of a serialized push message object
 * read by reflection, a Bundle string, or every Bundle entry rebuilt as one JSON object. With no
 * match the result is empty. The other functions test strings and objects for emptiness.
 */
package com.ralrevel.push

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.ralrevel.kotlin.util.DebugUtil
import org.json.JSONException
import org.json.JSONObject

object ChannelExtReader {
    /**
     * 获取ext
     */
    fun extractExt(bundle: Bundle, intent: Intent): String {
        var extContent = ""
        if (DebugUtil.isIntentExtChannel()) {
            extContent = intent.getStringExtra("ext") ?: ""
        } else if (DebugUtil.isXiaomiChannel()) {
            val miPushMessage = Class.forName("com.xiaomi.mipush.sdk.MiPushMessage")
            val message = bundle.getSerializable("key_message")
            val extraField = miPushMessage.getDeclaredField("extra")
            extraField.isAccessible = true
            // The private extra field holds the message's key-value map; exceptions from these
            // reflective lookups reach the caller.
            val extras: Map<String, String> = extraField[message] as HashMap<String, String>
            extContent = extras["ext"] ?: ""
        } else if (DebugUtil.isBundleExtChannel()) {
            if (isNotNullObject(bundle["ext"])) {
                extContent = bundle["ext"] as String
            }
        } else if (DebugUtil.isBundleKeysChannel()) {
            val keySet = bundle.keySet()
            var result = "{"
            for (key in keySet) {
                result += JSONObject.quote(key) + ":" + jsonValueText(bundle.get(key)) + ","
            }
            if (result.endsWith(",")) {
                result = result.substring(0, result.length - 1)
            }
            // Values that were themselves JSON objects are written unquoted, e.g. key a with value {"x":"1"}
            // becomes "a":{"x":"1"}.
            result += "}"
            // Parsing and printing again yields the JSON text, e.g. entries a=b and n=1 end up as
            // "a":"b" and "n":"1", since every value that is not an object is quoted as text.
            val jsonObject = JSONObject(result)
            extContent = jsonObject.toString()
        }
        Log.e("ChannelReflect", "extContent:$extContent")
        return extContent
    }

    private fun jsonValueText(value: Any?): String {
        // A null value becomes the text null and is then quoted like any other string.
        val text = value.toString()
        if (text.startsWith("{")) {
            try {
                return JSONObject(text).toString()
            } catch (e: JSONException) {
            }
        }
        return JSONObject.quote(text)
    }

    /**
     * 是否非空对象
     */
    fun isNotNullObject(obj: Any?) :Boolean{
        return (obj != null)
    }

    fun isBlankOrNull(str: String?) : Boolean{
        // The literal text "null" also counts as blank.
        return (str == null || str.isBlank() || str == "null" || str == "")
    }

    fun isNotBlankOrNull(str: String?) : Boolean{
        return !isBlankOrNull(str)
    }
}
