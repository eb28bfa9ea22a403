/*
 * Handles accident-query orders: deleting them, fetching one order's detail and acting on its
 * status, opening payment or the report page, and binding list rows. loadDetail and pay call each
 * other, because a pending order opens the payment screen and the detail is reloaded when that
 * screen reports a result. statusTexts and statusColors are keyed by the same status codes that
 * loadDetail branches on and the row binder shows. Each network call shows loading on the given
 * BaseView and reaches its success block only when trueStatus passes on the response.
 */
package com.ralrevel.kotlin.modules.accident

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.gone
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.Accident
import com.branerio.qqresult.FinishListener
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.branerio.qqresult.pair
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ActivityStack
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * 事故查询订单
 */
object AccidentOrderManager {

    /**
     * id:确切数字和订单详情匹配
     * text:显示文字
     */
    val statusTexts: Map<Int, String> = mapOf(
            1 to "待支付",
            2 to "报告已出",
            -1 to "退款成功",
            3 to "查询中",
            -4 to "交易关闭"
    )

    /**
     * id:确切数字和订单详情匹配
     * color:显示颜色
     */
    val statusColors: Map<Int, Int> = mapOf(
            1 to R.color.gray_999999,
            2 to R.color.yellow_ff6600,
            -1 to R.color.gray_999999,
            3 to R.color.gray_333333,
            -4 to R.color.gray_999999
    )


    /**
     * Sent as business_type on each detail request, so the server returns the accident-query form
     * of the order.
     */
    val businessType: String = "25"

    //用于支付页面
    val accidentQueryType = "事故车查询"


    /**
     * orders is sent unchanged in the "orders" parameter, and f runs only after the server accepts
     * the delete. On a network or parse error a generic error is shown and f is never called.
     */
    fun deleteAccident(orders: String, mView: BaseView, f: () -> Unit) {
        //删除订单
        HttpUtil.Builder("pro/v1/accident/delete")
                .Params("orders", orders)
                .Obpost()
                .applySchedulersLifeLoading(mView).map { BaseModel(it) }.filter { it.trueStatus(mView.hostActivity) }.subscribe({
                    // Reached only for responses that passed the trueStatus filter, so the server
                    // message shown here comes from a successful delete.
                    mView.showMessage(it.msg)
                    f()
                }, {
                    HttpUtil.showError(mView.hostActivity)
                    it.printStackTrace()
                })
    }


    /**
     * value is the source label recorded in tracking events and passed on to pay. source decides
     * whether a closed order navigates back to the list, and refresh is handed on to pay for when
     * the payment screen finishes.
     */
    fun loadDetail(order_id: String, value: String, mView: BaseView, source: Int, refresh: () -> Unit = {}) {
        HttpUtil.Builder("pro/v2/order/detail")
                .Params("order_id", order_id)
                .Params("business_type", businessType)
                .Obget()
                .applySchedulersLifeLoading(mView).map { BaseModel(it) }.filter { it.trueStatus(mView.hostActivity) }.subscribe({
                    if (!it.trueStatus(mView.hostActivity)) {
                        return@subscribe
                    }
                    // status is read from the raw data apart from the Accident parse, and if that
                    // parse yields null the method ends without showing anything.
                    val status = JsonUtils.getInt2(it.data, "status")
                    val accident = JsonUtils.fromJson4(it.data, Accident::class.java) ?: return@subscribe

                    // Statuses 1 and 2 navigate and leave. -1, -4 and 3 fall through to the dialog
                    // below that shows the server's content text, and any other status does
                    // nothing.
                    when (status) {
                        1 -> {
                            //待支付状态
                            //上报
                            EventTracker(mView.hostActivity).addParam("来源", "事故车点击待支付订单").onEvent("进入事故车查询支付页")
                            // After payment returns a result, pay calls loadDetail again for this
                            // order, so a paid order then follows the status 2 or dialog path.
                            pay(order_id, value, mView, source, refresh)
                            return@subscribe
                        }
                        2 -> {
                            //已支付已出报告
                            EventTracker(mView.hostActivity).addParam("来源", value).onEvent("进入事故车查询报告页")
                            // A missing report_url still opens the page, with an empty url.
                            openReport(JsonUtils.getString2(it.data, "report_url") ?: "", mView)
                            return@subscribe
                        }

                        -1 -> {
                            //已退款
                        }

                        -4 -> {
                            //交易关闭
                        }
                        3 -> {
                            //查询中
                        }

                        else -> {
                            //其他不操作
                            return@subscribe
                        }
                    }

                    // Of the statuses that reach the dialog, only status 3 records the refresh
                    // event.
                    if (status == 3 || status == -1) {
                        //上报
                        if (status == 3) {
                            EventTracker(mView.hostActivity).addParam("来源", value).onEvent("事故车订单刷新")
                        }
                    }
                    // The cancel button is shown only for status -4, which also gets the "好的"
                    // button text. Statuses 3 and -1 show only "我知道了", whose listener does nothing
                    // for them.
                    DialogBuilder2(mView.hostActivity)
                            .hideTitleBar()
                            .setCancelButtonVisible(status == -4)
                            .setMessageGravity(Gravity.CENTER)
                            .setMessage(JsonUtils.getString2(it.data, "content") ?: "")
                            .setMessageColor(R.color.gray_666666)
                            .setMessageSize(15f)
                            .setSureColor(R.color.blue_2a8cff)
                            .setSureText2(if (status == -4) "好的" else "我知道了")
                            .setSureListener {
                                //交易关闭：发出订单事件，从列表来源时回到事故车列表
                                if (status == -4) {
                                    // A sticky post keeps the closed order available to a
                                    // subscriber that registers after this point, such as a list
                                    // screen started below.
                                    EventBus.getDefault().postSticky(accident)
                                    // With source 2, an AccidentActivity already in the stack is
                                    // reached by finishing the current screen; otherwise a new one
                                    // is started.
                                    if (source == 2) {
                                        if (ActivityStack.hasActivity(AccidentActivity::class.java)) {
                                            mView.hostActivity.finish()
                                        } else {
                                            mView.hostActivity.startActivity<AccidentActivity>()
                                        }
                                    }
                                }
                            }.create().show()


                }, {
                    HttpUtil.showError(mView.hostActivity)
                    it.printStackTrace()
                })
    }


    /**
     * 去支付
     */
    fun pay(orderId: String, value: String, mView: BaseView, source: Int, refresh: () -> Unit) {
        // Opens OrderSureActivity with the payment type label and order_id. The result listener
        // reloads this order's detail, and the finish listener calls the caller's refresh.
        QQResult.startActivityWith(mView.hostActivity, OrderSureActivity::class.java)
                .putAll(Bundle().pair(
                        "type" to accidentQueryType,
                        "order_id" to orderId
                )).startForResult(OnResultListener {
            loadDetail(orderId, value, mView, source, refresh)
        }, FinishListener {
            refresh()
        })
    }


    /**
     * The report address is passed to the web view screen under the "url" key.
     */
    fun openReport(report_url: String, mView: BaseView) {
        mView.hostActivity.startActivity<SimpleWebViewActivity>("url" to report_url)
    }


    /**
     * Fills one order row from an Accident, and uses mContext to resolve colors and dip sizes.
     */
    class AccidentItemBinder(val mContext: Context) {
        fun bind(holder: ViewHelper, item: Accident) {
            holder.setText(com.peldevia.amoycar.R.id.tv_name, item.title)
            holder.setText(R.id.tv_order_no, item.order_id)
            holder.setText(R.id.tv_vin, item.vin)
            holder.setText(R.id.tv_time, item.timestamp)
            holder.setText(R.id.tv_refund_msg, item.refund_msg ?: "")
            // The refund message flag is set only for refunded orders (-1) whose refund_msg is
            // non-empty.
            holder.setChecked(R.id.tv_refund_msg, item.status == -1 && !item.refund_msg.isNullOrEmpty())
            (holder.findView(R.id.tv_accident_query_status) as TextView).apply {
                // A status missing from both maps falls back to gray and to "未知状态：" followed by
                // the code, so status 5 shows that prefix and then 5.
                setTextColor(mContext.resources.getColor(statusColors[item.status] ?: R.color.gray_999999))
                text = statusTexts[item.status] ?: "未知状态：" + item.status
            }

            // The action area is flagged only for statuses 1, 3 and -1, which match the branches
            // below that give it a background.
            holder.setChecked(R.id.ll_accident_query_status, item.status == 1 || item.status == 3 || item.status == -1)
            //刷新图标
            holder.setChecked(R.id.iv_status_refresh, item.status == 3)

            (holder.findView(R.id.tv_status_refresh_des) as TextView).apply {
                // Status 3 shows "刷新", 1 shows "去支付", -1 shows "查询综合车况", and every other status
                // gets empty text.
                text = if (item.status == 3) "刷新"
                else if (item.status == 1) "去支付"
                else if (item.status == -1) "查询综合车况"
                else ""
                // Gray text for status 3 suits its unfilled outline; white text sits on the blue
                // fill used for 1 and -1.
                setTextColor(Color.parseColor(if (item.status == 3) "#666666" else if (item.status == 1) "#FFFFFF" else "#FFFFFF"))
                // A new drawable is built on each bind, with corners of 2dp converted to pixels
                // for the device.
                val bgStatus = GradientDrawable()
                bgStatus.cornerRadius = mContext.dip(2).toFloat()
                val view = holder.findView(R.id.ll_accident_query_status) as LinearLayout
                // 1 and -1 get a solid blue fill, 3 gets only a 1dp gray outline, and any other
                // status hides the action area.
                when (item.status) {
                    //待支付及已退款
                    -1, 1 -> {
                        bgStatus.setColor(Color.parseColor("#2A8CFF"))
                        view.background = bgStatus
                    }
                    //查询中，显示刷新
                    3 -> {
                        bgStatus.setStroke(view.context.dip(1), Color.parseColor("#CCCCCC"))
                        view.background = bgStatus
                    }
                    else -> view.gone()
                }
            }

        }
    }


}
