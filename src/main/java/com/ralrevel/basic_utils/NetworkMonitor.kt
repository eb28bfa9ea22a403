/*
 * Provides one process-wide ConnectivityManager callback that passes onAvailable and onLost on to
 * at most one NetworkListener. The private constructor and synchronized lazy instance keep it to a
 * single object, which NetworkUtils registers and unregisters. Setting a new listener replaces the
 * previous one.
 */
package com.ralrevel.basic_utils

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class NetworkMonitor private constructor() : ConnectivityManager.NetworkCallback() {
    private var listener: NetworkListener? = null

    fun setNetworkListener(listener: NetworkListener) {
        this.listener = listener
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        listener?.onAvailable()
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        listener?.onLost()
    }

    companion object {
        val instance: NetworkMonitor by lazy(LazyThreadSafetyMode.SYNCHRONIZED, {
            NetworkMonitor()
        })
    }

}
