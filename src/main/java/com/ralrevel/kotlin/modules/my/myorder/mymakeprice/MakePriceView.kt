/*
 * Callbacks the pricing-order presenter drives: order list pages, order detail, delete outcome,
 * and plain messages for errors or failed requests.
 */
package com.ralrevel.kotlin.modules.my.myorder.mymakeprice

import com.ralrevel.price.data.MakePriceOrderInfo
import com.ralrevel.price.data.ValuationSheetInfo
import com.peldevia.viewlibrary.mvp.BaseView

interface MakePriceView : BaseView {
    fun showOrders(isRefresh: Boolean, orders: ArrayList<MakePriceOrderInfo>)
    override fun showMessage(msg: String?)
    fun showOrderDetail(isSuccess: Boolean, data: ValuationSheetInfo)
    fun showDeleteResult(result: Boolean, msg: String)
}
