/*
 * Callbacks the presenter uses to drive this list screen's refresh state, errors and loaded JSON.
 */
package com.ralrevel.kotlin.modules.tourists

import com.peldevia.viewlibrary.mvp.BaseView

interface TouristsListView : BaseView {
    fun stopRefreshing()
    fun onLoadError(code: Int)
    fun onDataLoaded(success: Boolean, data: String)
}
