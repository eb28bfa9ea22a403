/*
 * Callbacks the visitor presenter uses to fill the list, report failures and offer the contacted
 * list.
 */
package com.ralrevel.kotlin.modules.visitor

import com.ralrevel.kotlin.data.VisitorInfo
import com.peldevia.viewlibrary.mvp.BaseView

interface VisitorView : BaseView {
    fun showVisitors(data: ArrayList<VisitorInfo>, page: Int)
    fun showNetworkError()
    fun finishRefresh()
    fun isViewDetached(): Boolean
    fun showContactedDialog()

}
