/*
 * Registry of component bridges keyed by string. Top-level helpers look up bridges through the
 * core singleton and look up components by class.
 */
package com.ralrevel.core.bridge

import android.content.Context
import androidx.annotation.Keep
import com.ralrevel.core.Che300Component
import com.ralrevel.core.Che300Core

@Keep
interface IBridge {
    fun getContext(): Context
    fun addComponentBridge(key: String, bridge: IComponentBridge)

    /**
     * Instantiates clazz with its no-arg constructor. If that fails, the error is printed and
     * nothing is registered. A null key defaults to the class's simple name.
     */
    fun addComponentBridge(key: String? = null, clazz: Class<out IComponentBridge>) {
        val bridge = try {
            clazz.newInstance()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return
        addComponentBridge(key ?: clazz.simpleName, bridge)
    }

    fun removeComponentBridge(key: String)
    fun findComponentBridge(key: String): BridgeCall?
}

fun findComponentBridge(name: String): BridgeCall? {
    return Che300Core.getInstance().findComponentBridge(name)
}

inline fun <reified T : Che300Component> findComponent(): T? {
    return Che300Component.findComponentByType(T::class.java)
}
