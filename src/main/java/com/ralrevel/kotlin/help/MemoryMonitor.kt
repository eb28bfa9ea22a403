package com.ralrevel.kotlin.help

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.util.Log

/** Logs the memory warnings the system sends the app, with the heap in use. */
object MemoryMonitor {
    private const val TAG = "MemoryMonitor"

    fun start(app: Application) {
        app.registerComponentCallbacks(object : ComponentCallbacks2 {
            override fun onTrimMemory(level: Int) {
                Log.w(TAG, "onTrimMemory level=$level used=${usedKb()}KB")
            }

            override fun onLowMemory() {
                Log.w(TAG, "onLowMemory used=${usedKb()}KB")
            }

            override fun onConfigurationChanged(newConfig: Configuration) {}
        })
    }

    private fun usedKb(): Long = Runtime.getRuntime().let { (it.totalMemory() - it.freeMemory()) / 1024 }
}
