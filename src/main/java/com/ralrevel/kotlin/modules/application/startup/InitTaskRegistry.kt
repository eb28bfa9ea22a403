/*
 * Keeps startup tasks in registration order and runs them one by one on the calling thread.
 */
package com.ralrevel.kotlin.modules.application.startup

import com.ralrevel.kotlin.util.ignore

object InitTaskRegistry {
    private val tasks = mutableListOf<InitTask>()

    fun register(appConfig: InitTask): InitTaskRegistry {
        tasks.add(appConfig)
        return this
    }

    /**
     * The list is never cleared, so a second call reruns every task; an exception from one task
     * stops the tasks after it.
     */
    fun runAll() {
        tasks.forEach {
            "${it.javaClass.simpleName}被执行了".ignore()
            it.execute()
        }
    }
}
