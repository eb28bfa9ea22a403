/*
 * Receives NetworkMonitor's connectivity events without the Network object that raised them.
 */
package com.ralrevel.basic_utils

interface NetworkListener {
    fun onLost()
    fun onAvailable()
}
