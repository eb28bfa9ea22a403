/*
 * Callbacks a car list screen implements: showing cars with a refresh flag, an error message, and
 * a filter result with tip, status and lexicon.
 */
package com.ralrevel.kotlin.modules.selfsupport.list

import com.ralrevel.price.data.selfsupport.SelfSupportCarInfo
import com.peldevia.viewlibrary.mvp.BaseView
import java.util.ArrayList

interface SelfSupportListView : BaseView {

    fun showCarList(isRefresh: Boolean, carList: ArrayList<SelfSupportCarInfo>)

    fun showErrorMessage(msg: String?)

    fun showFilterResult(tip: String, status: Boolean, lexicon: String)

    fun hideLoading4()
}
