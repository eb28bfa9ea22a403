/*
 * Calls DataLoader.getInstance with the application only for its side effect; the returned
 * instance is discarded.
 */
package com.ralrevel.kotlin.modules.application.startup

import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.price.data.DataLoader

/**
 * 数据加载
 */
class DataLoaderTask : InitTask {
    override fun execute() {
        val app = DingjiaApplication.getInstance()
        DataLoader.getInstance(app)
    }
}
