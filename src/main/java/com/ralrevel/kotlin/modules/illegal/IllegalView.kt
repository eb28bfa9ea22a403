/*
 * Callbacks the presenter uses to hand over list pages, signal load failures and confirm
 * deletions.
 */
package com.ralrevel.kotlin.modules.illegal

import com.ralrevel.price.data.Illegal
import com.peldevia.viewlibrary.mvp.BaseView

interface IllegalView : BaseView {

    fun showLists(isRefresh: Boolean, lists: List<Illegal.ListsBean>)

    fun onLoadFailed()

    fun onDeleteSucceeded()
}
