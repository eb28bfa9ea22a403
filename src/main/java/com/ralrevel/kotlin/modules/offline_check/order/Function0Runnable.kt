/*
 * Adapts a no-argument Kotlin function to a Runnable by invoking it.
 */
package com.ralrevel.kotlin.modules.offline_check.order

internal class Function0Runnable (private val callback : Function0<Unit>) : Runnable{
    override fun run() {
        callback.invoke()
    }
}
