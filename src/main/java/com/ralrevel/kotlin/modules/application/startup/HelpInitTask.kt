/*
 * Initializes the offline check database through OfflineCheckDatabase and nothing else.
 */
package com.ralrevel.kotlin.modules.application.startup

import com.ralrevel.kotlin.help.OfflineCheckDatabase

/**
 * 离线检测数据库初始化
 */
class HelpInitTask : InitTask {
    override fun execute() {
        OfflineCheckDatabase.initDatabase()
    }
}
