/*
 * Declares the callbacks a peer-circle presenter uses to push list items, unread counts, tags, and
 * loading, empty, error or toast states to its screen.
 */
package com.ralrevel.kotlin.modules.peer_circle

import com.ralrevel.price.data.PeerCircleItem
import com.ralrevel.price.data.PeerTag
import com.peldevia.viewlibrary.mvp.BaseView

interface PeerCircleView : BaseView {
    fun showCircleItems(list: List<PeerCircleItem>, hasRecommend: Boolean, isNeedChange: Boolean)
    fun showUnreadCount(count: Int)
    fun showErrorMessage(msg: String)
    fun showTags(tags: List<PeerTag>)
    fun hideLoading2()
    fun showEmptyMessage(msg: String)
    fun showToast(msg: String)
    fun refreshList()
}
