/*
 * Describes one item type of a BaseProviderMultiAdapter. It supplies the layout and view type,
 * inflates a BaseViewHolder from layoutId, and binds items through convert. It receives attach,
 * detach and click callbacks, which do nothing or return false unless overridden. After setAdapter
 * the adapter is held only weakly. The ids of child views meant to react to clicks or long clicks
 * are collected in two lists that callers read back through the getters.
 */
package com.chad.library.adapter.base.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.lang.ref.WeakReference

abstract class BaseItemProvider<T> {

    /**
     * Must be assigned before it is first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    /**
     * Weak so that this provider does not keep the adapter alive; each setAdapter call replaces
     * the earlier reference.
     */
    private var weakAdapter: WeakReference<BaseProviderMultiAdapter<T>>? = null

    fun setAdapter(adapter: BaseProviderMultiAdapter<T>){
        weakAdapter = WeakReference(adapter)
    }
    open fun getAdapter(): BaseProviderMultiAdapter<T>? {
        // Null before setAdapter(adapter) is called or after the adapter is collected.
        return weakAdapter?.get()
    }

    /**
     * item View的布局id
     */
    @get:LayoutRes
    abstract val layoutId: Int

    abstract val itemViewType: Int

    /**
     * 获得ViewHolder实例的一种方法
     */
    open fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(parent.getItemView(layoutId))

    open fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {}

    open fun onViewAttachedToWindow(holder: BaseViewHolder) {}

    open fun onViewDetachedFromWindow(holder: BaseViewHolder) {}

    abstract fun convert(helper: BaseViewHolder, item: T)

    open fun convert(helper: BaseViewHolder, item: T, payloads: List<Any>) {}

    /**
     * Created on first use without locking, so it expects access from a single thread; ids are
     * appended in call order and duplicates are kept.
     */
    private val clickViewIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) {
        ArrayList<Int>()
    }

    fun addChildClickViewIds(@IdRes vararg ids: Int) {
        for (viewId in ids) {
            clickViewIds.add(viewId)
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change this provider's ids.
     */
    fun getChildClickViewIds(): ArrayList<Int> {
        return clickViewIds
    }

    private val longClickViewIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) {
        ArrayList<Int>()
    }

    fun addChildLongClickViewIds(@IdRes vararg ids: Int) {
        for (viewId in ids) {
            longClickViewIds.add(viewId)
        }
    }

    fun getChildLongClickViewIds() = longClickViewIds

    open fun onClick(
        helper: BaseViewHolder,
        view: View,
        data: T,
        position: Int
    ) {
    }

    open fun onLongClick(
        helper: BaseViewHolder,
        view: View,
        data: T,
        position: Int
    ): Boolean {
        return false
    }

    open fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: T,
        position: Int
    ) {
    }

    open fun onChildLongClick(
        helper: BaseViewHolder,
        view: View,
        data: T,
        position: Int
    ): Boolean {
        return false
    }
}
