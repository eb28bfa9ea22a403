/*
 * Reacts to connectivity changes: whenever a network becomes available it posts NetAvailableEvent
 * and runs device registration and online-parameter loading only if AppInitializer reports them
 * not yet done, and when a network is lost it shows a short toast.
 */
package com.ralrevel.kotlin.listener

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.widget.Toast
import com.ralrevel.kotlin.modules.application.AppInitializer
import com.ralrevel.price.event.NetAvailableEvent
import org.greenrobot.eventbus.EventBus

class NetworkStateCallback(private val appContext: Context) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network?) {
        super.onAvailable(network)
        // 网络状态ok后做的一些操作
        EventBus.getDefault().post(NetAvailableEvent())
        // Each step is checked separately, so a later reconnect repeats only whichever step is
        // still pending.
        if (!AppInitializer.isDeviceRegistered()) {
            AppInitializer.registerDevice(appContext)
        }
        if (!AppInitializer.isOnlineInfoLoaded()) {
            AppInitializer.loadOnlineParams(appContext)
        }
    }

    override fun onLost(network: Network?) {
        super.onLost(network)
        val toast = Toast.makeText(appContext, "网络已断开连接", Toast.LENGTH_SHORT)
        toast.show()
    }
}
