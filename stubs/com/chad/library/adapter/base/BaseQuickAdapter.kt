// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (only the members this app calls).
package com.chad.library.adapter.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * One item layout, data in a list, an optional empty view shown while the list is empty and an
 * optional load-more footer.
 */
abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(
        @LayoutRes private val layoutResId: Int,
        data: MutableList<T>? = null
) : RecyclerView.Adapter<VH>() {

    companion object {
        const val EMPTY_VIEW = 0x10000555
        const val LOAD_MORE_VIEW = 0x10000222
    }

    var data: MutableList<T> = data ?: arrayListOf()
        internal set

    lateinit var context: Context
        private set

    var recyclerView: RecyclerView? = null
        private set

    private var emptyLayout: FrameLayout? = null
    protected var onItemChildClickListener: OnItemChildClickListener? = null
        private set
    private val childClickViewIds = LinkedHashSet<Int>()

    val loadMoreModule: BaseLoadMoreModule by lazy {
        check(this is LoadMoreModule) { "Please implement LoadMoreModule first" }
        BaseLoadMoreModule(this)
    }

    private val hasLoadMore get() = this is LoadMoreModule && loadMoreModule.hasFooter()

    protected abstract fun convert(holder: VH, item: T)

    protected open fun convert(holder: VH, item: T, payloads: List<Any>) {}

    protected open fun getDefItemViewType(position: Int): Int = super.getItemViewType(position)

    @Suppress("UNCHECKED_CAST")
    protected open fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VH =
            BaseViewHolder(parent.getItemView(layoutResId)) as VH

    /** The empty view shows only while this is true. */
    var isUseEmpty = true
        set(value) { field = value; notifyDataSetChanged() }
    var animationEnable = false

    private fun showEmpty() = isUseEmpty && emptyLayout != null && data.isEmpty()

    override fun getItemCount(): Int {
        if (showEmpty()) return 1
        return data.size + if (hasLoadMore && data.isNotEmpty()) 1 else 0
    }

    override fun getItemViewType(position: Int): Int = when {
        showEmpty() -> EMPTY_VIEW
        position >= data.size -> LOAD_MORE_VIEW
        else -> getDefItemViewType(position)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        when (viewType) {
            EMPTY_VIEW -> {
                val layout = emptyLayout!!
                (layout.parent as? ViewGroup)?.removeView(layout)
                return BaseViewHolder(layout) as VH
            }
            LOAD_MORE_VIEW -> return BaseViewHolder(loadMoreModule.loadMoreView!!.getRootView(parent)) as VH
        }
        val holder = onCreateDefViewHolder(parent, viewType)
        bindViewClickListener(holder, viewType)
        return holder
    }

    protected open fun bindViewClickListener(viewHolder: VH, viewType: Int) {
        for (id in childClickViewIds) {
            viewHolder.itemView.findViewById<View>(id)?.setOnClickListener { v ->
                val position = viewHolder.adapterPosition
                if (position != RecyclerView.NO_POSITION) onItemChildClickListener?.onItemChildClick(this, v, position)
            }
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        when (holder.itemViewType) {
            EMPTY_VIEW -> return
            LOAD_MORE_VIEW -> {
                loadMoreModule.loadMoreView!!.convert(holder, position, loadMoreModule.loadMoreStatus)
                return
            }
        }
        if (this is LoadMoreModule && position == data.size - 1) loadMoreModule.autoLoadMore()
        convert(holder, data[position])
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty() || holder.itemViewType == EMPTY_VIEW || holder.itemViewType == LOAD_MORE_VIEW) {
            onBindViewHolder(holder, position)
            return
        }
        convert(holder, data[position], payloads)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        context = recyclerView.context
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    fun getItem(position: Int): T = data[position]

    fun getItemPosition(item: T?): Int = if (item != null && data.isNotEmpty()) data.indexOf(item) else -1

    /** Replaces the data with a copy of [list]. */
    open fun setList(list: Collection<T>?) {
        data = if (list == null) arrayListOf() else ArrayList(list)
        if (this is LoadMoreModule) loadMoreModule.loadMoreComplete()
        notifyDataSetChanged()
    }

    open fun addData(newData: Collection<T>) {
        data.addAll(newData)
        notifyDataSetChanged()
    }

    fun setEmptyView(emptyView: View) {
        val layout = emptyLayout ?: FrameLayout(emptyView.context).also { emptyLayout = it }
        layout.removeAllViews()
        (emptyView.parent as? ViewGroup)?.removeView(emptyView)
        layout.addView(emptyView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        notifyDataSetChanged()
    }

    fun addChildClickViewIds(@IdRes vararg viewIds: Int) {
        viewIds.forEach { childClickViewIds.add(it) }
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        onItemChildClickListener = listener
    }
}
