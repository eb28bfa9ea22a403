// Stand-in for BaseRecyclerViewAdapterHelper's BaseProviderMultiAdapter; the providers are the app's own
// copy of the item provider (com.chad.library.adapter.base.g.a_2).
package com.chad.library.adapter.base

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.g.a_2
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** Each view type is drawn by the provider registered for it; getItemType picks the type. */
abstract class BaseProviderMultiAdapter<T>(data: MutableList<T>? = null) : BaseQuickAdapter<T, BaseViewHolder>(0, data) {

    private val providers = SparseArray<a_2<T>>()

    protected abstract fun getItemType(data: List<T>, position: Int): Int

    open fun addItemProvider(provider: a_2<T>) {
        provider.a(this)
        providers.put(provider.c(), provider)
    }

    override fun getDefItemViewType(position: Int): Int = getItemType(data, position)

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val provider = providers.get(viewType) ?: throw IllegalStateException("ViewType: $viewType no such provider found")
        provider.context = parent.context
        return provider.a(parent, viewType).also { provider.a(it, viewType) }
    }

    override fun bindViewClickListener(viewHolder: BaseViewHolder, viewType: Int) {
        super.bindViewClickListener(viewHolder, viewType)
        val provider = providers.get(viewType) ?: return
        viewHolder.itemView.setOnClickListener { v ->
            val position = viewHolder.adapterPosition
            if (position != RecyclerView.NO_POSITION) provider.a(viewHolder, v, data[position], position)
        }
        viewHolder.itemView.setOnLongClickListener { v ->
            val position = viewHolder.adapterPosition
            position != RecyclerView.NO_POSITION && provider.b(viewHolder, v, data[position], position)
        }
        for (id in provider.e()) {
            viewHolder.itemView.findViewById<View>(id)?.setOnClickListener { v ->
                val position = viewHolder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                provider.c(viewHolder, v, data[position], position)
                onItemChildClickListener?.onItemChildClick(this, v, position)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: T) {
        providers.get(holder.itemViewType)?.a(holder, item)
    }

    override fun convert(holder: BaseViewHolder, item: T, payloads: List<Any>) {
        providers.get(holder.itemViewType)?.a(holder, item, payloads)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        providers.get(holder.itemViewType)?.a(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        providers.get(holder.itemViewType)?.b(holder)
    }
}
