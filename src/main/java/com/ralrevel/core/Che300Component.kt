/*
 * Abstract base for modules that Che300Core finds through ServiceLoader. Each instance records
 * itself in a shared map keyed by its runtime class as it is constructed. The core then calls
 * setParent, onCreate and getRouterTableRegistrar, in that order. setParent must be called exactly
 * once before core or any IBridge method is used, because those methods forward every call to the
 * parent.
 */
package com.ralrevel.core

import android.content.Context
import android.util.Log
import androidx.annotation.CallSuper
import androidx.annotation.Keep
import com.ralrevel.core.bridge.BridgeCall
import com.ralrevel.core.bridge.IBridge
import com.ralrevel.core.bridge.IComponentBridge
import com.ralrevel.core.interfaces.IImageBridge
import com.ralrevel.core.interfaces.IRouteBridge
import com.ralrevel.core.interfaces.IRouteTableRegistrar

@Keep
abstract class Che300Component : IBridge {
    init {
        // The key is the concrete subclass, so a second instance of the same class replaces the
        // first one in the map.
        componentMap[javaClass] = this
    }

    /**
     * A lateinit field, so a bridge method called before setParent throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var parent: IBridge

    private val logTag get() = javaClass.simpleName

    /**
     * 获取Core实例
     */
    val core: Che300Core
        get() {
            if (!::parent.isInitialized) {
                throw IllegalStateException("${javaClass.name}#parent 未正确初始化")
            }
            // The cast throws ClassCastException when the parent is some other IBridge.
            return parent as Che300Core
        }

    /**
     * 框架调用
     */
    @CallSuper
    open fun onCreate() {
        Log.i(logTag, "Component onCreate")
    }

    /**
     * 框架调用
     */
    fun setParent(parent: IBridge) {
        // Allows only one assignment, so a component cannot be moved to another parent.
        if (::parent.isInitialized) {
            throw IllegalStateException("${javaClass.name}#parent 已经初始化")
        }
        this.parent = parent
    }

    //region IBridge
    override fun addComponentBridge(key: String, bridge: IComponentBridge) {
        parent.addComponentBridge(key, bridge)
    }

    override fun removeComponentBridge(key: String) {
        parent.removeComponentBridge(key)
    }

    override fun findComponentBridge(key: String): BridgeCall? {
        return parent.findComponentBridge(key)
    }

    override fun getContext(): Context {
        return parent.getContext()
    }

    //endregion

    /**
     * 获取子模块路由表
     */
    open fun getRouterTableRegistrar(): IRouteTableRegistrar? = null

    companion object {
        /**
         * Looked up only by exact runtime class. Asking with a superclass or an interface gives
         * null.
         */
        private val componentMap: HashMap<Class<out Che300Component>, Che300Component> = HashMap()

        @Suppress("UNCHECKED_CAST")
        fun <T : Che300Component> findComponentByType(clazz: Class<T>): T? {
            // Gives null when no instance of that class has been constructed yet.
            return componentMap[clazz] as? T
        }

        val imageBridge: IImageBridge?
            get() = Che300Core.imageBridge

        val routeBridge: IRouteBridge?
            get() = Che300Core.routeBridge
    }
}
