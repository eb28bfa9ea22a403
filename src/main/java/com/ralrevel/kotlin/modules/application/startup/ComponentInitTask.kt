/*
 * Hands the application instance to AppInitializer2.init; this task does nothing else itself.
 */
package com.ralrevel.kotlin.modules.application.startup

import com.ralrevel.kotlin.modules.application.AppInitializer2
import com.ralrevel.kotlin.modules.application.DingjiaApplication

/**
 * UI 提供者初始化
 */
class ComponentInitTask : InitTask {
    override fun execute() {
        AppInitializer2.init(DingjiaApplication.getInstance())
    }
}
