package com.ralrevel.kotlin.modules.application

import android.content.Context
import com.ralrevel.kotlin.modules.application.startup.HomeInitTask
import com.ralrevel.price.util.SharedUtil
import com.peldevia.utillibrary.NetworkUtil

/**
 * The startup steps that need the network, for a retry when the network comes back: device
 * registration and the online params, each done by HomeInitTask.
 */
object AppInitializer {

    /** Set once the online params have been received and stored. */
    @Volatile
    var onlineInfoLoaded = false

    /** Registered when this version (or a later one) was accepted by the server, as HomeInitTask checks. */
    fun isDeviceRegistered(): Boolean {
        val app = DingjiaApplication.getInstance()
        val versionCode = NetworkUtil.getVersionCode(app, 0)
        return versionCode != 0 && versionCode <= SharedUtil.getInt(app, "register_device")
    }

    fun registerDevice(context: Context) {
        HomeInitTask().registerDevice()
    }

    fun isOnlineInfoLoaded() = onlineInfoLoaded

    fun loadOnlineParams(context: Context) {
        HomeInitTask().syncOnlineParams()
    }
}
