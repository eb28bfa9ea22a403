/*
 * Builds the vehicle-info order list: it turns an order's numeric status into a label, a color and
 * an action button, and routes a tap by status to the payment screen, a report web page or a
 * dialog. fetchOrderDetail reloads one order from the server, hands it to updateItem, then passes
 * it to handleStatus. deleteOrder runs its callback only once the server accepts the request.
 * Dialogs for refunded or closed orders hand the order on through EventBus, and the action code
 * decides what happens to the current screen. OrderViewBinder fills one list row's views from a
 * CarInfoOrder.
 */
package com.ralrevel.kotlin.modules.car_info

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.CarInfoOrder
import com.branerio.qqresult.QQResult
import com.branerio.qqresult.ResultListener
import com.branerio.qqresult.CancelListener
import com.branerio.qqresult.pair
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 车辆信息查询业务逻辑管理器
 * 处理订单状态更新、删除、支付启动等业务逻辑
 */
object CarInfoOrderManager {
    /**
     * Sent as the "type" extra to the payment screen. The private setter means only this object
     * can change it.
     */
    var queryType = "车辆信息查询"
        private set

    // 状态文本映射
    val statusTexts = mapOf(
        1 to "待支付",
        2 to "报告已出",
        3 to "查询中",
        -1 to "退款成功",
        -4 to "交易关闭"
    )

    // 状态颜色映射
    val statusColors = mapOf<Int, String>(
        1 to "#333333",
        2 to "#ff6600",
        3 to "#333333",
        -1 to "#999999",
        -4 to "#999999"
    )

    /**
     * 删除订单
     */
    fun deleteOrder(orders: String, mView: BaseView, f: () -> Unit) {
        // The request runs with a loading indicator tied to mView. A response that fails the
        // trueStatus check is dropped by the filter, so neither the message nor f runs for it.
        HttpUtil.Builder("pro/v2/order/delete")
            .Params("order_ids", orders)
            .Params("business_type", "27")
            .Obpost<String>().applySchedulersLifeLoading(mView).map {
            // Wraps the raw response string so its status, msg and data can be read.
            BaseModel(it)
        }.filter {
            it.trueStatus(mView.activity())
        }.subscribe({
            mView.showMessage(it.msg)
            // f runs only after the success message, so the caller can reload or trim its list.
            f()
        }, {
            // On a network or parse error, only the generic error is shown and f is not called.
            HttpUtil.showError(mView.activity())
            it.printStackTrace()
        })
    }

    /**
     * 处理订单状态点击事件
     */
    fun handleStatus(item: CarInfoOrder, value: String, mView: BaseView, action: Int, refresh: () -> Unit = {}) {
        // Only the five listed statuses have a branch. Any other value does nothing; for example,
        // status 6, which bindOperateButtons shows a refund message for.
        when (item.status) {
            1 -> {
                // 待支付状态
                EventTracker(mView.activity()).addParam("来源", "车辆信息核验点击待支付订单")
                    .track("进入车辆信息核验支付页")
                // refresh is passed through so the list reloads whether payment finishes or is
                // cancelled.
                startPayment(item.orderId, mView, refresh)
            }

            2 -> {
                // 报告已出
                EventTracker(mView.activity()).addParam("来源", value)
                    .track("进入车辆信息查询报告页")
                openReport(item.reportUrl,mView)
            }

            3 -> {
                // 查询中
                EventTracker(mView.activity()).addParam("来源", value)
                    .track("车辆信息查询订单刷新")
                // An information-only dialog with no cancel button. Server content wins; otherwise
                // a default text with the order id built in is shown.
                DialogBuilder2(mView.activity()).setCancelButtonVisible(false).setTitle("查询中")
                    .setSureText2("确定").setSureColor(R.color.blue_2a8cff)
                    .setMessage(item.content ?: "您查询的${item.orderId}维修保养数据正在赶来的路上，请耐心等待")
                    .create().show()
            }

            -1 -> {
                // For a refunded order, confirming "再次查询" hands the order and the caller's action
                // code to handleOrderAction.
                DialogBuilder2(mView.activity()).setCancelText("取消").setSureText2("再次查询")
                    .setSureColor(R.color.blue_2a8cff).setMessage(
                        item.content?:"该订单查询失败，费用已原路退回，是否再次查询？"
                    ).hideTitleBar().setSureListener {
                            handleOrderAction(mView.activity(), action, item)
                    }.create()
                    .show()
            }

            -4 -> {
                // A closed order gets the same confirm-then-handleOrderAction flow as a refunded
                // one.
                DialogBuilder2(mView.activity()).setCancelText("取消")
                    .setSureText2("确定").setSureColor(R.color.blue_2a8cff).setMessage(
                        item.content?: "因长时间未付款，交易已关闭，是否更新信息并重新查询？"
                    ).hideTitleBar().setSureListener {
                        handleOrderAction(mView.activity(), action, item)
                    }.create()
                    .show()
            }
        }
    }
    /**
     * Readable from outside, but settable only inside this object.
     */
    var businessType = "27"
        private set
    /**
     * 处理订单操作（重新查询或刷新）
     */
    private fun handleOrderAction(activity: Activity, action: Int, order: CarInfoOrder) {
        // Action codes: 1 posts the order and finishes the current activity; 2 only posts it, so
        // the screen stays; any other value, such as 0, posts it sticky, opens
        // CarInfoQueryActivity and finishes the current one.
        when (action) {
            1 -> {
                EventBus.getDefault().post(order)
                activity.finish()
            }
            2 -> {
                EventBus.getDefault().post(order)
            }
            else -> {
                // A sticky post stays on the bus. A subscriber that registers only after this call
                // can still receive the order; the plain posts above reach only subscribers
                // already registered.
                EventBus.getDefault().postSticky(order)
                // The intent has no extras, so the order reaches the new screen only through the
                // bus.
                AnkoInternals.internalStartActivity(activity, CarInfoQueryActivity::class.java, arrayOf())
                activity.finish()
            }
        }
    }

    /**
     * 获取订单详情
     */
    fun fetchOrderDetail(item: CarInfoOrder, value: String, mView: BaseView, action: Int, refresh: () -> Unit = {},updateItem: (CarInfoOrder) -> Unit) {
        // Uses GET with the same business type as delete. A response must pass both trueStatus and
        // its own status flag before the order is used.
        HttpUtil.Builder("pro/v2/order/detail")
                .Params("order_id", item.orderId)
                .Params("business_type", "27")
                .Obget<String>().applySchedulersLifeLoading(mView).map {
            BaseModel(it)
        }.filter {
            it.trueStatus(mView.activity())
        }.subscribe({
            if (it.status) {
                // A null parse result falls back to the caller's item, so updateItem and
                // handleStatus still run instead of the flow stopping. updateItem runs first, so
                // the caller holds the fresh order before any dialog or page opens.
                val data = JsonUtils.fromJson4(it.data, CarInfoOrder::class.java) ?: item
                updateItem(data)
                handleStatus(data, value, mView, action, refresh)
            } else {
                // With a false status, only the server message is shown; updateItem and
                // handleStatus are skipped.
                mView.showMessage(it.msg)
            }
        }, {
            HttpUtil.showError(mView.activity())
            it.printStackTrace()
        })
    }

    /**
     * 启动支付页面
     */
    fun startPayment(orderId: String, mView: BaseView, refresh: () -> Unit) {
        // Opens the payment screen with the query type and order id. Both the result callback and
        // the cancel callback call refresh, so the caller reloads either way.
        QQResult.forActivity(mView.activity(), OrderSureActivity::class.java).putExtras(
            Bundle().pair(
                arrayOf(
                    "type" to queryType,
                    "order_id" to orderId
                )
            )
        ).launch(ResultListener {
            refresh()
        }, CancelListener {
            refresh()
        })
    }
    /**
     * 打开报告页面
     */
    fun openReport(report_url: String, mView: BaseView) {
        // The report URL goes unchanged into the "url" extra of the web view screen.
        AnkoInternals.internalStartActivity(
            mView.activity(),
            SimpleWebViewActivity::class.java,
            arrayOf("url" to report_url)
        )
    }

    /**
     * 订单 ViewBinder - 处理数据展示逻辑
     */
    class OrderViewBinder(val mContext: Context) {

        /**
         * 绑定订单基本信息
         */
        fun bindOrder(holder: ViewHelper, item: CarInfoOrder) {
            holder.setText(com.peldevia.amoycar.R.id.tv_name, item.title)
            holder.setText(R.id.tv_id, "车牌号 ${item.plateNum}")
            holder.setText(R.id.tv_chejiahao, item.vin)
            holder.setText(com.peldevia.amoycar.R.id.tv_date, item.timestamp)
            // tv_new's checked state follows isNewClear.
            holder.setChecked(R.id.tv_new, item.isNewClear)
        }

        /**
         * 绑定订单操作按钮和状态
         */
        fun bindOperateButtons(holder: ViewHelper, item: CarInfoOrder) {
            // Each view is looked up as View and then cast, so the layout must hold these widget
            // types under these ids.
            val tvStatus = holder.findView<View>(R.id.tv_status) as TextView
            val llOperate = holder.findView<View>(R.id.ll_operate) as LinearLayout
            val tvOperate = holder.findView<View>(R.id.tv_operate) as TextView
            val vOperate = holder.findView<View>(R.id.v_operate)

            // 处理退款信息显示
            val tvRefundMsg = holder.findView<View>(R.id.tv_refund_msg) as TextView
            tvRefundMsg.text = item.refundMsg
            // Shown only for status 6 with a non-blank message. Since statusTexts has no entry for
            // 6, that row's label is the unknown-status fallback.
            tvRefundMsg.showOrGone(!item.refundMsg.isNullOrBlank() && item.status == 6)

            // 设置状态文本和颜色
            tvStatus.text = statusTexts[item.status] ?: "未知状态：${item.status}"
            // An unmapped status falls back to white text.
            tvStatus.setTextColor(Color.parseColor(statusColors[item.status] ?: "#ffffff"))

            // 设置按钮样式
            val gradientDrawable = GradientDrawable()
            // A new drawable is made on every bind, with a 2dp corner radius converted to pixels.
            gradientDrawable.cornerRadius = mContext.dip(2).toFloat()

            // Only pending payment (1) and querying (3) get a visible button, matching the
            // statuses handleStatus handles without a confirmation dialog.
            when (item.status) {
                1 -> {
                    // 待支付
                    llOperate.showView()
                    vOperate.goneView()
                    // Pending payment: a blue fill and blue border, white text, and vOperate
                    // hidden.
                    gradientDrawable.setStroke(mContext.dip(1), Color.parseColor("#2a8cff"))
                    gradientDrawable.setColor(Color.parseColor("#2a8cff"))
                    llOperate.setBackgroundDrawable(gradientDrawable)
                    tvOperate.text = "去支付"
                    tvOperate.textColor = Color.parseColor("#ffffff")
                }

                3 -> {
                    // 查询中
                    llOperate.showView()
                    // Querying: a white fill, a gray border, gray text, and vOperate shown.
                    vOperate.showView()
                    gradientDrawable.setStroke(mContext.dip(1), Color.parseColor("#cccccc"))
                    gradientDrawable.setColor(Color.parseColor("#ffffff"))
                    llOperate.setBackgroundDrawable(gradientDrawable)
                    tvOperate.text = "刷新"
                    tvOperate.textColor = Color.parseColor("#666666")
                }

                else -> {
                    // Every other status hides the whole button container.
                    llOperate.goneView()
                }
            }
        }
    }
}
