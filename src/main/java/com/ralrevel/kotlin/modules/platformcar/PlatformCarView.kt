package com.ralrevel.kotlin.modules.platformcar

import com.ralrevel.price.data.PlatformCarInfo
import com.ralrevel.price.data.TagInfo
import com.peldevia.viewlibrary.mvp.BaseView

/**
 * 平台车View
 */
interface PlatformCarView : BaseView {
    // 显示标签列表
    fun showTags(tags: List<TagInfo>)
    
    // 显示车辆列表
    fun showCars(cars: List<PlatformCarInfo>, isLoadMore: Boolean, hasMoreData: Boolean, isEmpty: Boolean)
    
    // 显示空状态
    fun showEmptyState()
    
    /**
     * Retry state, kept separate from showEmptyState.
     */
    fun showRetry()
    
    fun setLoading(isLoading: Boolean)
    
    // 显示消息
    override fun showMessage(message: String)

    fun showToast(message: String)

    override fun hideLoading()
}
