// Stand-in for BaseRecyclerViewAdapterHelper's load-more module.
package com.chad.library.adapter.base.module

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus

/** Marker: an adapter implementing it gets a [BaseLoadMoreModule]. */
interface LoadMoreModule

/**
 * Asks the listener for more when the end of the list is shown, until loadMoreEnd(). The footer
 * (loadMoreView) shows the current status when one is set.
 */
class BaseLoadMoreModule(private val adapter: BaseQuickAdapter<*, *>) {
    private var listener: OnLoadMoreListener? = null
    var loadMoreView: BaseLoadMoreView? = null
        set(value) { field = value; adapter.notifyDataSetChanged() }
    var loadMoreStatus = LoadMoreStatus.Complete
        private set
    var isEnableLoadMore = false
        set(value) {
            val had = hasFooter()
            field = value
            if (had != hasFooter()) adapter.notifyDataSetChanged()
        }

    /** When false, reaching the end does not ask for more. */
    var isAutoLoadMore = true
    var isEnableLoadMoreIfNotFullPage = true

    fun setOnLoadMoreListener(listener: OnLoadMoreListener?) {
        this.listener = listener
        isEnableLoadMore = true
    }

    fun hasFooter() = isEnableLoadMore && listener != null && loadMoreView != null

    /** Called when the last position is bound. */
    fun autoLoadMore() {
        if (!isEnableLoadMore || !isAutoLoadMore || loadMoreStatus != LoadMoreStatus.Complete) return
        val l = listener ?: return
        loadMoreStatus = LoadMoreStatus.Loading
        l.onLoadMore()
    }

    private fun setStatus(status: LoadMoreStatus) {
        loadMoreStatus = status
        if (hasFooter()) adapter.notifyItemChanged(adapter.itemCount - 1)
    }

    fun loadMoreComplete() = setStatus(LoadMoreStatus.Complete)
    fun loadMoreEnd() = setStatus(LoadMoreStatus.End)
    fun loadMoreFail() = setStatus(LoadMoreStatus.Fail)
}
