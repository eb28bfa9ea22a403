/*
 * Callbacks SellHelpPresenter uses to deliver a parsed detail, a submit outcome with its message,
 * or an error.
 */
package com.ralrevel.kotlin.modules.sellhelp

import com.ralrevel.price.data.sellhelp.SellHelpDetailInfo
import com.peldevia.viewlibrary.mvp.BaseView

interface SellHelpView : BaseView {

    fun showDetail(info: SellHelpDetailInfo?)

    fun showSubmitResult(stauts: Boolean, msg: String?)

    fun showErrorMessage(msg: String)
}
