package com.ralrevel.kotlin.modules.message

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrevel.price.util.SharedUtil

/** A message category: its business key (type), the tracking parameter of its messages and its name. */
data class MessageConfig(val type: String = "", val key: String = "", val value: String = "", val name: String = "")

/** The message categories of the user, kept from the server's last unread-count answer. */
class MessageRepository {
    companion object {
        private const val CONFIGS_KEY = "message_configs"

        fun saveConfigs(context: Context, json: String) = SharedUtil.putString(context, CONFIGS_KEY, json)

        fun loadConfigs(context: Context): List<MessageConfig> {
            val json = SharedUtil.getString(context, CONFIGS_KEY)
            if (json.isNullOrEmpty()) return emptyList()
            return Gson().fromJson<List<MessageConfig>>(json, object : TypeToken<List<MessageConfig>>() {}.type) ?: emptyList()
        }

        /** The business keys of the known categories. */
        fun loadCategoryNames(context: Context): Set<String> = loadConfigs(context).map { it.type }.toSet()
    }
}
