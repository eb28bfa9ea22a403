/*
 * Defines one startup step: execute does the work, and isTestOnly is read again from the channel
 * ID on every access.
 */
package com.ralrevel.kotlin.modules.application.startup

import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.price.util.Util

interface InitTask {
    val isTestOnly: Boolean
        get() {
            val channelId = Util.getChannelId(DingjiaApplication.getInstance())
            return "fortest" == channelId || "taoche_fortest" == channelId
        }

    fun execute()
}
