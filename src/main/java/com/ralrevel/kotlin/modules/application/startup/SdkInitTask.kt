/*
 * Starts MemoryMonitor with the application instance; that is the whole task.
 */
package com.ralrevel.kotlin.modules.application.startup

import com.ralrevel.kotlin.help.MemoryMonitor
import com.ralrevel.kotlin.modules.application.DingjiaApplication

/**
 * 内存监控
 */
class SdkInitTask : InitTask {
    override fun execute() {
        val app = DingjiaApplication.getInstance()
        MemoryMonitor.start(app)
    }
}
