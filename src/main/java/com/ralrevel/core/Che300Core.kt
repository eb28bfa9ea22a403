/*
 * Process-wide singleton that holds named component bridges and the merged route table. init loads
 * every Che300Component through ServiceLoader and attaches each one to this core. It then runs the
 * component's onCreate and adds its routes. The image and route bridges live in the same map as
 * the other bridges, under fixed keys. init reads ContextGetter's context and instance, so the
 * provider must already have been created.
 */
package com.ralrevel.core

import android.app.Application
import android.content.Context
import android.util.Log
import com.ralrevel.core.app.appType
import com.ralrevel.core.bridge.BridgeCall
import com.ralrevel.core.bridge.IBridge
import com.ralrevel.core.bridge.IComponentBridge
import com.ralrevel.core.interfaces.IImageBridge
import com.ralrevel.core.interfaces.IRouteBridge
import java.util.ServiceLoader

class Che300Core private constructor() :
    IBridge {

    /**
     * Holder object, so the instance is created by JVM class initialisation on the first
     * getInstance call.
     */
    private object Creator {
        internal val instance = Che300Core()
    }

    companion object {
        /**
         * These keys share the map with addComponentBridge, so adding "image_bridge" after
         * setImageBridge fails its require check.
         */
        private const val KEY_IMAGE_BRIDGE = "image_bridge"
        private const val KEY_ROUTE_BRIDGE = "route_bridge"
        private const val TAG = "Che300Core"

        @JvmStatic
        fun getInstance(): Che300Core = Creator.instance

        val imageBridge: IImageBridge?
            get() = getInstance().getImageBridge()

        val routeBridge: IRouteBridge?
            get() = getInstance().getRouteBridge()
    }

    private val tableMap: MutableMap<String, RoutePath> = HashMap()
    private val componentBridges: MutableMap<String, IComponentBridge> = HashMap()
    private val allComponents: MutableSet<Che300Component> = HashSet<Che300Component>()

    /**
     * Returns the backing map itself, so routes added later by init show up to any caller that
     * already holds it.
     */
    val routerTable: Map<String, RoutePath>
        get() = tableMap

    /**
     * Overwrites without the duplicate check that addComponentBridge does.
     */
    fun setImageBridge(iImageBridge: IImageBridge): Che300Core {
        componentBridges[KEY_IMAGE_BRIDGE] = iImageBridge
        return this
    }

    fun setRouteBridge(iRouteBridge: IRouteBridge): Che300Core {
        componentBridges[KEY_ROUTE_BRIDGE] = iRouteBridge
        return this
    }

    /**
     * Gives null when nothing is stored under the key or when the stored bridge is of another
     * type.
     */
    fun getImageBridge(): IImageBridge? = componentBridges[KEY_IMAGE_BRIDGE] as? IImageBridge

    fun getRouteBridge(): IRouteBridge? = componentBridges[KEY_ROUTE_BRIDGE] as? IRouteBridge

    //region IBridge
    override fun addComponentBridge(key: String, bridge: IComponentBridge) {
        // A duplicate key throws IllegalArgumentException, and the existing bridge is kept.
        require(!componentBridges.containsKey(key)) { "$key ComponentBridge 已存在" }
        componentBridges[key] = bridge

        Log.i(TAG, "addComponentBridge key: $key = $bridge")
    }

    override fun removeComponentBridge(key: String) {
        // remove returns the removed bridge, or null when the key was absent, and that value is
        // what gets logged.
        Log.i(TAG, "removeComponentBridge: ${componentBridges.remove(key)}")
    }

    override fun getContext(): Context {
        return ContextGetter.getContext()
    }
    //endregion

    /**
     * 初始化
     */
    fun init() {
        // Uses the loaded component set as the already-initialised flag, so the check trips only
        // after at least one component was loaded.
        if (allComponents.isNotEmpty()) {
            throw IllegalStateException("Che300Core 多次初始化")
        }
        Log.i(TAG, "AppType: ${appType.type}")

        (ContextGetter.getContext().applicationContext as Application)
            .registerActivityLifecycleCallbacks(ContextGetter.getInstance())
        try {
            // Providers are created lazily during iteration, and each one registers itself in
            // Che300Component's map as it is created.
            val serviceLoader = ServiceLoader.load(Che300Component::class.java)
            for (component in serviceLoader) {
                // The parent is set before onCreate so that onCreate can already use core and the
                // bridge methods.
                component.setParent(this)
                try {
                    // An exception in one onCreate is printed and skipped, so that component's
                    // routes are still merged and later components still load.
                    component.onCreate()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // putAll overwrites, so when two components register the same path, the later one
                // wins.
                component.getRouterTableRegistrar()?.getRouterTable()?.let {
                    tableMap.putAll(it)
                }
            }
            // Iterates the loader again. ServiceLoader serves its cached providers, so this adds
            // the same instances.
            allComponents.addAll(serviceLoader)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * A new BridgeCall wraps the stored bridge on each lookup. An unknown key gives null.
     */
    override fun findComponentBridge(key: String): BridgeCall? {
        return componentBridges[key]?.let { BridgeCall(it) }
    }
}
