package com.chad.library.adapter.base.g

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.lang.ref.WeakReference

abstract class a_2<T> {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    /**
     * Held weakly so this object does not keep the adapter alive; reads yield null once it is
     * collected.
     */
    private var b: WeakReference<BaseProviderMultiAdapter<T>>? = null

    fun a(adapter: BaseProviderMultiAdapter<T>){
        b = WeakReference(adapter)
    }
    open fun b(): BaseProviderMultiAdapter<T>? {
        // Null before a(adapter) is called or after the adapter is collected.
        return b?.get()
    }

    /**
     * item View的布局id
     */
    @LayoutRes
    abstract fun d(): Int

    abstract fun c(): Int

    /**
     * 获得ViewHolder实例的一种方法
     */
    open fun a(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(parent.getItemView(d()))

    open fun a(viewHolder: BaseViewHolder, viewType: Int) {}

    open fun a(holder: BaseViewHolder) {}

    open fun b(holder: BaseViewHolder) {}

    abstract fun a(helper: BaseViewHolder, item: T)

    open fun a(helper: BaseViewHolder, item: T, payloads: List<Any>) {}

    /**
     * No locking, so both id lists are meant to be filled and read from one thread. Duplicate ids
     * are kept.
     */
    private val c: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) {
        ArrayList<Int>()
    }

    fun a(@IdRes vararg ids: Int) {
        for (viewId in ids) {
            c.add(viewId)
        }
    }

    /**
     * Returns the live list, so changes made by callers show up in later reads.
     */
    fun e(): ArrayList<Int> {
        return c
    }

    private val d: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) {
        ArrayList<Int>()
    }

    fun b(@IdRes vararg ids: Int) {
        for (viewId in ids) {
            d.add(viewId)
        }
    }

    fun f() = d

    open fun a(
        helper: BaseViewHolder,
        view: View,
        data: T,
        position: Int
    ) {
    }

    open fun b(
        helper: BaseViewHolder,
        view: View,
        data: T,
        position: Int
    ): Boolean {
        return false
    }

    open fun c(
        helper: BaseViewHolder,
        view: View,
        data: T,
        position: Int
    ) {
    }

    open fun d(
        helper: BaseViewHolder,
        view: View,
        data: T,
        position: Int
    ): Boolean {
        return false
    }
}
