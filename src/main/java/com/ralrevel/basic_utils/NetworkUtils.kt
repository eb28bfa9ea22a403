/*
 * Checks current connectivity and attaches or detaches the shared NetworkMonitor on the system
 * ConnectivityManager. Each call fetches the manager from the application context. Events reach a
 * listener only after registerListener, and unregisterListener stops them but keeps the last
 * listener set on the monitor.
 */
package com.ralrevel.basic_utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission

object NetworkUtils {

    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    fun isConnected(): Boolean {
        (AppContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.apply {
            // With no active network the result is false, and a missing ConnectivityManager also
            // leads to the false below.
            return activeNetworkInfo?.isConnected == true
        }
        return false
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    fun registerListener(listener: NetworkListener) {
        // A callback still registered from an earlier call is removed first, so it can be
        // registered again for the new listener.
        try {
            (AppContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.unregisterNetworkCallback(NetworkMonitor.instance)
        } catch (e: IllegalArgumentException) {
            // Not registered yet.
        }
        // The listener is set before registering, so the first callback the system delivers
        // already finds it.
        NetworkMonitor.instance.setNetworkListener(listener)
        // The builder is given no transport or capability, so the callback covers any network that
        // meets the builder's default capabilities.
        val networkRequest = NetworkRequest.Builder()
                .build()
        (AppContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.registerNetworkCallback(networkRequest, NetworkMonitor.instance)
    }

    /**
     * Call this only while the monitor is registered, since ConnectivityManager rejects an unknown
     * callback with IllegalArgumentException and nothing catches it here.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun unregisterListener() {
        (AppContext
                .getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                ?.unregisterNetworkCallback(NetworkMonitor.instance)
    }
}
