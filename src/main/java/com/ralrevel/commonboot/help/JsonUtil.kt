package com.ralrevel.commonboot.help

import com.google.gson.Gson

object JsonUtil {
    @JvmStatic
    fun <T> fromJson(json: String?, cls: Class<T>): T? = Gson().fromJson(json, cls)
}
