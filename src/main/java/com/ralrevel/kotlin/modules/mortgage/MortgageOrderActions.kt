/*
 * Drives the list actions for mortgage status check orders: deleting orders, polling one order's
 * status, and routing the user by that status. checkOrderStatus fetches the latest order, and
 * showOrderStatus then opens payment, a dialog or the report page. From the retry dialogs,
 * dispatchOrderAction sends the order back over EventBus. Each call needs a BaseView for its host
 * activity, loading lifecycle and messages.
 */
package com.ralrevel.kotlin.modules.mortgage

import android.app.Activity
import android.os.Bundle
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.MortgageInfoOrder
import com.branerio.qqresult.QQResult
import com.branerio.qqresult.pair
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

object MortgageOrderActions {
    const val checkType = "抵押状态核验"

    const val businessCode = "28"

    /**
     * Keys match the status codes handled in showOrderStatus; status text for each code.
     */
    val statusTexts = mapOf(
        1 to "待支付",
        -1 to "退款成功",
        -4 to "交易关闭",
        3 to "查询中",
        2 to "报告已出"
    )

    /**
     * Colour resource for each status code, keyed like statusTexts.
     */
    val statusColors = mapOf(
        1 to R.color.gray333333,
        -1 to R.color._ff999999,
        -4 to R.color._ff999999,
        3 to R.color.gray333333,
        2 to R.color.yellowff6600
    )

    fun deleteOrders(orders: String, mView: BaseView, f: () -> Unit) {
        // The filter drops responses that fail trueStatus, so the message and f only run on
        // success. Network or parse errors go to the error branch.
        HttpUtil.Builder("pro/v1/car-mortgage/delete").Params("orders", orders).Obpost().applySchedulersLifeLoading(mView).map(ToModelMapper).filter {
            it.trueStatus(mView.hostActivity)
        }.subscribe({
            mView.showMessage(it.msg)
            f()
        }) {
            HttpUtil.showError(mView.hostActivity)
            it.printStackTrace()
        }
    }

    fun openOrderSure(orderId: String, value: String, mView: BaseView, refresh: () -> Unit) {
        // refresh runs on both launch callbacks, so the list reloads however the payment screen
        // closes.
        QQResult.forActivity(mView.hostActivity, OrderSureActivity::class.java).putExtras(Bundle().pair("type" to checkType, "order_id" to orderId)).launch({ refresh() }, { refresh() })
    }

    fun openReportPage(report_url: String, mView: BaseView) {
        AnkoInternals.internalStartActivity(mView.hostActivity, SimpleWebViewActivity::class.java, arrayOf("url" to report_url))
    }

    /**
     * value is passed on as the tracking source when the report page opens. action only matters
     * for the refunded and closed dialogs.
     */
    fun checkOrderStatus(item: MortgageInfoOrder, value: String, mView: BaseView, action: Int, refresh: () -> Unit = NoopAction) {
        HttpUtil.Builder("pro/v1/car-mortgage/get-order-status").Params("order_id", item.orderId).Obget().applySchedulersLifeLoading(mView).map(ToStatusModelMapper).filter {
            it.trueStatus(mView.hostActivity)
        }.subscribe({
            if (it.trueStatus(mView.hostActivity)) {
                // If the data does not parse to an order, the subscriber returns and nothing is
                // shown.
                val info = JsonUtils.fromJson4(it.data, MortgageInfoOrder::class.java)
                if (info.isNull()) {
                    return@subscribe
                }
                showOrderStatus(info!!, value, mView, action, refresh)
            }
        }) {
            HttpUtil.showError(mView.hostActivity)
            it.printStackTrace()
        }
    }

    private fun showOrderStatus(order: MortgageInfoOrder, source: String, mView: BaseView, action: Int, onSuccess: () -> Unit = NoopCallback) {
        // A status code not listed here does nothing.
        when (order.status) {
            1 -> {
                EventTracker(mView.hostActivity).put("来源", "抵押状态核验点击待支付订单").onEvent("抵押状态核验支付页")
                openOrderSure(order.orderId, "抵押核验点击待支付订单", mView, onSuccess)
            }
            -1 -> DialogBuilder2(mView.hostActivity).setCancelText("取消").setSureText("再次查询").setSureColor(R.color.blue_2a8cff).setMessage("该订单查询失败，费用已原路退回，是否再次查询？").hideTitleBar().setSureListener {
                dispatchOrderAction(mView.hostActivity, action, order)
            }.create().show()
            -4 -> DialogBuilder2(mView.hostActivity).setCancelText("取消").setSureText("确定").setSureColor(R.color.blue_2a8cff).setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？").hideTitleBar().setSureListener {
                dispatchOrderAction(mView.hostActivity, action, order)
            }.create().show()
            3 -> DialogBuilder2(mView.hostActivity).hideCancelButton().setSureText("确定").setSureColor(R.color.blue_2a8cff).setMessage("您查询的${order.vin}抵押状态核验数据正来赶来的路上，请耐心等待").hideTitleBar().create().show()
            2 -> {
                EventTracker(mView.hostActivity).put("来源", source).onEvent("进入抵押核验报告页")
                // A null reportUrl opens the web page with an empty url.
                openReportPage(order.reportUrl ?: "", mView)
            }
        }
    }

    // Hands the order back over the event bus; action 1 also closes the screen, other values reopen the query screen.
    private fun dispatchOrderAction(activity: Activity, action: Int, order: MortgageInfoOrder) {
        when (action) {
            1 -> {
                EventBus.getDefault().post(order)
                activity.finish()
            }
            2 -> EventBus.getDefault().post(order)
            else -> {
                // A sticky post keeps the order so that a subscriber registering after this call,
                // such as in the screen started next, can still receive it.
                EventBus.getDefault().postSticky(order)
                AnkoInternals.internalStartActivity(activity, MortgageQueryActivity::class.java, emptyArray())
                activity.finish()
            }
        }
    }
}
