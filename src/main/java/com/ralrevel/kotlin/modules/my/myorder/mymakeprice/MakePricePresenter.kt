/*
 * Fetches pricing orders page by page, deletes orders and loads one order's valuation sheet,
 * passing each outcome to the MakePriceView. The list and detail requests are Rx chains: post the
 * request, switch schedulers, map the raw string to a BaseModel, then parse its data with
 * JsonUtils. Deletion uses the HTTP builder's success and error callbacks instead. The page
 * counter is the only state kept between calls.
 */
package com.ralrevel.kotlin.modules.my.myorder.mymakeprice

import android.annotation.SuppressLint
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.price.data.MakePriceOrderInfo
import com.ralrevel.price.data.ValuationSheetInfo
import com.ralrevel.price.util.NetSchedulersTransformer
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.JsonUtils

@SuppressLint("SimpleDateFormat")
class MakePricePresenter(val view: MakePriceView) {
    /**
     * Rows requested per page, sent as page_size.
     */
    val pageSize = 20
    /**
     * Next page to request; starts at 1 and advances only after a page parses.
     */
    var page = 1

    fun loadOrders(isRefresh: Boolean, status: String) {
        // The reset happens before the request, so a failed refresh still leaves page at 1.
        if (isRefresh) page = 1//下拉刷新
        HttpUtil.Builder("/pro/v2/estimate/pricing-order-list")
            .Params("page", "$page")
            .Params("page_size", "$pageSize")
            .Params("status", status)
            .Obpost()
            .applySchedulers()
            .map(ListModelMapper)
            .subscribe(
                {
                    // Empty data is reported as a network error, and page is not advanced.
                    if (it.data.isNullOrEmpty()) {
                        view.showMessage("网络异常")
                        return@subscribe
                    }
                    val orders: ArrayList<MakePriceOrderInfo>? =
                        JsonUtils.fromJsonList(
                            it.data,
                            MakePriceOrderListType()
                        ) as ArrayList<MakePriceOrderInfo>
                    if (orders != null) {
                        // Example: after a refresh and one further load, page is 3.
                        page++//记录页数
                        view.showOrders(isRefresh, orders)
                    } else {
                        view.showMessage(it.msg)
                    }
                },
                {
                    it.printStackTrace()
                    view.showMessage("网络异常")
                }
            )
    }


    fun deleteOrders(ordersKey: String) {
        HttpUtil.Builder("/pro/v1/order/delete")
            .Params("orders", ordersKey)
            .Params("type", "pricing")
            .Success { s ->
                val model = BaseModel(s)
                // status and msg come from the response string parsed by BaseModel.
                view.showDeleteResult(model.status, model.msg)
            }
            .Error {
                view.showDeleteResult(false, "网络异常")
            }
            .post()
    }


    fun loadOrderDetail(orderId: String) {
        HttpUtil.Builder("/pro/v1/estimate/order_detail")
            .Params("order_id", orderId)
            .Obpost()
            .compose(NetSchedulersTransformer.applySchedulers())
            .map(DetailModelMapper)
            .subscribe({
                // Stream errors are logged and reach the view as a network error message.
                if (it.status) {
                    // Only reached when status is true, so showOrderDetail is always given true
                    // here.
                    val data = JsonUtils.fromJson(it.data, ValuationSheetInfo::class.java) as ValuationSheetInfo
                    view.showOrderDetail(true, data)
                } else {
                    view.showMessage(it.msg)
                }
            }, {
                it.printStackTrace()
                view.showMessage("网络异常")
            })
    }
}
