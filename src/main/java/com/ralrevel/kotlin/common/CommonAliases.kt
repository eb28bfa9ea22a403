package com.ralrevel.kotlin.common

import com.ralrevel.basic_utils.LogUtils

typealias DebugUtil = com.ralrevel.kotlin.util2.DebugUtil

typealias MessageHandler = com.ralrevel.kotlin.util2.MessageHandler

object LogUtil {
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun d(tag: String, msg: String?) {
        if (enabled) LogUtils.debug(tag, msg)
    }
}
