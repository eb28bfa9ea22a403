/*
 * Sends the delete and order-detail requests for these vehicle-condition orders. Based on the
 * returned status, it sends the user to payment, a message dialog, the report web page or the
 * query screen. It also binds order rows in a list. Each request is built with HttpUtil, scheduled
 * against the BaseView and parsed into a BaseModel, and results go back through caller lambdas
 * such as f, refresh and updateItem. startPayment queries channel prices and then reaches
 * startOrderSure, which calls refresh when the confirmation page returns. SituationItemBinder
 * reads the shared status maps and business constants, so rows use the same status codes that
 * loadOrderInfo branches on.
 */
package com.ralrevel.kotlin.modules.vehicle_situation

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.data.AddPicOrderInfo
import com.ralrevel.kotlin.help.PicOrderHelper
import com.ralrevel.kotlin.modules.job_log.JobLogApi
import com.ralrevel.kotlin.modules.pay.ChannelPriceQuery
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.VehicleSituation
import com.chenenyu.router.Router
import com.branerio.qqresult.QQResult
import com.branerio.qqresult.pair
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ActivityStack
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Func1
import rx.Observable
import java.lang.reflect.ParameterizedType
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 综合车况相关的网络请求和业务逻辑
 */
object VehicleSituationManager {

    // 业务类型常量
    val businessType = "26"
    /**
     * businessType and businessName are sent together to the channel price query and, with
     * businessName as "type", to the order confirmation page; the binder also copies both into
     * AddPicOrderInfo for uploads.
     */
    val businessName = "综合车况"

    // 状态映射
    val statusTexts = mapOf(
        1 to "待支付",
        2 to "查询中",
        3 to "报告已出",
        -1 to "退款成功",
        -4 to "交易关闭"
    )

    /**
     * Keys match statusTexts; a status missing from either map falls back to a default label or
     * colour in bindOperateArea.
     */
    val statusColors = mapOf(
        1 to "#333333",
        2 to "#333333",
        3 to "#ff6600",
        -1 to "#999999",
        -4 to "#999999"
    )

    /**
     * 删除订单
     */
    fun deleteOrders(orders: String, mView: BaseView, f: () -> Unit) {
        // orders is passed through unchanged as order_ids, so the caller decides how several ids
        // are joined.
        val h = HttpUtil.Builder("pro/v1/comp-vehicle/delete")
            .Params("order_ids", orders)
            .Obpost()
        // Responses where trueStatus fails are filtered out, so the message and f run only for an
        // accepted delete; network or parse errors go to the error handler instead.
        h.applySchedulersLifeLoading(mView)
            .map(Func1 { s: String -> BaseModel(s) })
            .filter(Func1 { b: BaseModel -> b.trueStatus(mView.hostActivity) })
            .subscribe({ it ->
                mView.showMessage(it.msg)
                // f runs after the message, letting the caller reload its list once the server
                // accepts the delete.
                f()
            }, { t ->
                HttpUtil.showError(mView.hostActivity)
                t.printStackTrace()
            })
    }

    /**
     * 加载单个订单详情
     */
    fun loadOrderInfo(item: VehicleSituation, value: String, mView: BaseView, refresh: () -> Unit = {}, updateItem: (VehicleSituation) -> Unit) {
        // Tracking uses the status of the list item as it was before the request, not the freshly
        // loaded one.
        if (item.status == 2) {
            EventTracker(mView.hostActivity)
                .put("来源", value)
                .track("综合车况查询订单刷新")
        }
        val h = HttpUtil.Builder("pro/v1/comp-vehicle/order-info")
            .Params("order_id", item.orderId)
            .Obpost()
        // The success handler re-checks trueStatus on a model that the filter above has already
        // accepted.
        h.applySchedulersLifeLoading(mView)
            .map(Func1 { s: String -> BaseModel(s) })
            .filter(Func1 { b: BaseModel -> b.trueStatus(mView.hostActivity) })
            .subscribe({ it ->
                if (it.trueStatus(mView.hostActivity)) {
                    // 解析订单详情
                    val type = object : TypeToken<VehicleSituation>() {}.type
                    // VehicleSituation is used without type arguments, so its type is not a
                    // ParameterizedType, and the type passed to Gson comes from
                    // removeTypeWildcards.
                    val rawType = if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
                    val detail = Gson().fromJson<VehicleSituation>(it.data, rawType)
                    // updateItem receives the parsed detail before any navigation, so the caller
                    // can replace the stale row even when the status leads to a dialog.
                    updateItem(detail)
                    val status = detail.status
                    val msg = detail.content
                    // The branch follows the server's current status, which can differ from
                    // item.status; any status outside 1, 2, 3, -1 and -4 updates the item and
                    // shows nothing.
                    when (status) {
                        1 -> {
                            // Payment uses the vin and order id of the original list item rather
                            // than those of the parsed detail.
                            startPayment(item.vin, item.orderId, mView, refresh, "综合车况点击待支付订单")
                        }

                        2 -> showConfirmDialog("查询中", msg, mView)
                        // A report is opened only for status 3, after tracking its source value.
                        3 -> {
                            EventTracker(mView.hostActivity)
                                .put("来源", value)
                                .track("进入综合车况报告页")
                            // When report_url is absent the page is opened with an empty url.
                            val url = JsonUtils.getString2(it.data, "report_url") ?: ""
                            openReportPage(url, mView)
                        }

                        -1 -> showConfirmDialog("退款成功", msg, mView)
                        -4 -> {
                            // A closed order (-4) shows a two-button dialog whose confirm hands
                            // the detail to SituationQueryActivity so the query can be started
                            // again.
                            DialogBuilder2(mView.hostActivity).apply {
                                setSureColor(R.color.blue_2a8cff)
                                setSureText("确定")
                                setCancelText("取消")
                                setMessage(msg)
                                setMessageGravity(Gravity.CENTER)
                                hideTitleBar()
                                setSureListener {
                                    // If no SituationQueryActivity is on ActivityStack, the detail
                                    // is posted as a sticky event and also passed as the "info"
                                    // extra to a new instance. A sticky event stays with EventBus,
                                    // so it is still delivered to subscribers that register later.
                                    if (!ActivityStack.contains(SituationQueryActivity::class.java)) {
                                        EventBus.getDefault().postSticky(detail)
                                        AnkoInternals.internalStartActivity(
                                            mView.hostActivity,
                                            SituationQueryActivity::class.java,
                                            arrayOf<Pair<String, Any?>>("info" to detail)
                                        )
                                    } else if (mView.hostActivity.javaClass == SituationQueryActivity::class.java) {
                                        // When the host already is SituationQueryActivity, only
                                        // the sticky event is posted and no new screen opens.
                                        EventBus.getDefault().postSticky(detail)
                                    } else {
                                        // When the query screen is in the stack but not on top,
                                        // the host activity is finished after posting.
                                        EventBus.getDefault().postSticky(detail)
                                        mView.hostActivity.finish()
                                    }
                                }
                            }
                                .create()
                                .show()

                        }
                    }
                }
            }, { t ->
                HttpUtil.showError(mView.hostActivity)
                t.printStackTrace()
            })
    }

    /**
     * 显示确认对话框
     */
    private fun showConfirmDialog(title: String, message: String, mView: BaseView) {
        // A single-button, cancelable dialog used for the status 2 and -1 cases, with the message
        // centred.
        DialogBuilder2(mView.hostActivity).apply {
            setTitle(title)
            setMessage(message)
            setMessageColor(R.color.gray666666)
            setTitleColor(R.color.gray333333)
            setCancelButtonVisible(false)
            setMessageSize(16f)
            setSureText("确定")
            setSureColor(R.color.blue_2a8cff)
            setMessageGravity(Gravity.CENTER)
            setCancelable(true)
        }.create().show()
    }

    /**
     * 创建订单（调用者传入完整 params）
     */
    fun createOrder(params: HashMap<String, String>, iView: BaseView, withLoading: Boolean, success: (BaseModel) -> Unit, fail: () -> Unit) {
        // withLoading only chooses between the loading-aware schedulers tied to iView and plain
        // schedulers; the endpoint and params are the same.
        val h: Observable<String> = if (withLoading) {
            HttpUtil.Builder("pro/v2/order/create")
                .Params(params)
                .Obpost()
                .applySchedulersLifeLoading(iView)
        } else {
            HttpUtil.Builder("pro/v2/order/create")
                .Params(params)
                .Obpost()
                .applySchedulers()
        }
        // There is no trueStatus filter here, so success gets every parsed BaseModel and the
        // caller must check its status. fail receives no error details.
        h.map(Func1 { s: String -> BaseModel(s) })
            .subscribe({ it -> success(it) }, { t -> fail() })
    }

    /**
     * 启动支付流程，成功后进入订单确认页
     */
    fun startPayment(vin: String, orderID: String, mView: BaseView, refresh: () -> Unit, zhugeValue: String) {
        // onFinish continues to the order confirmation page, while onResult only calls refresh.
        ChannelPriceQuery.queryChannelPrices(
            mView = mView,
            order_id = orderID,
            business_type = businessType,
            business_name = businessName,
            vin = vin,
            onFinish = { startOrderSure(orderID, mView, refresh, zhugeValue) },
            onResult = { refresh() }
        )
    }

    /**
     * 启动订单确认页面
     */
    fun startOrderSure(orderId: String, mView: BaseView, refresh: () -> Unit, zhugeValue: String) {
        // An empty zhugeValue skips the event, but the confirmation page still opens.
        if (zhugeValue.length > 0) {
            EventTracker(mView.hostActivity)
                .put("来源", zhugeValue)
                .put("多渠道选择顺序", "0")
                .track("进入综合车况查询支付页")

        }
        // Both launch callbacks call refresh, so the caller's list is reloaded however the
        // confirmation page ends.
        QQResult.forActivity(mView.hostActivity, OrderSureActivity::class.java)
            .putExtras(
                Bundle().pair(
                    arrayOf<Pair<String, Any?>>(
                        "type" to businessName,
                        "order_id" to orderId
                    )
                )
            ).launch({
                refresh()
            }, {
                refresh()
            })
    }

    /**
     * 打开报告页面
     */
    fun openReportPage(report_url: String, mView: BaseView) {
        // The url is passed unchanged as the "url" extra of the web view activity.
        AnkoInternals.internalStartActivity(
            mView.hostActivity,
            SimpleWebViewActivity::class.java,
            arrayOf<Pair<String, Any?>>("url" to report_url)
        )
    }

    /**
     * 列表项渲染帮助类
     */
    class SituationItemBinder(
        val mView: BaseView,
        val mContext: Context,
        val type: Int // 0: 底部最近3条, 其他: 历史订单列表
    ) {
        /**
         * title is sent as the event source when the business-log checkbox is clicked, which tells
         * the two list types apart.
         */
        val title: String = if (type == 0) "综合车况查询页底部最近3条" else "综合车况查询历史订单列表"

        /**
         * 渲染基础文本信息
         */
        fun bindItemText(holder: ViewHelper, item: VehicleSituation) {
            holder.setText(com.peldevia.amoycar.R.id.tv_name, item.title)
            holder.setText(R.id.onum, item.orderId)
            holder.setText(R.id.vinnum2, item.vin)
            holder.setText(R.id.date, item.timestamp)
        }

        /**
         * 渲染状态及操作区域
         */
        fun bindOperateArea(holder: ViewHelper, item: VehicleSituation) {
            // These views are looked up in every bind, so each branch below must set visibility
            // explicitly for reused rows.
            val tvStatus = holder.findView<TextView>(R.id.tv_status)
            val llOperate = holder.findView<LinearLayout>(R.id.ll_operate)
            val tvOperate = holder.findView<TextView>(R.id.tv_operate)
            val vDivider = holder.findView<View>(R.id.v_operate)
            val tvRefundMsg = holder.findView<TextView>(R.id.tv_refund_msg)
            val tvUploadPic = holder.findView<TextView>(R.id.tv_upload_pic)
            val llRefundMsg = holder.findView<LinearLayout>(R.id.ll_refund_msg)

            // 业务日志
            holder.setChecked(
                R.id.cb_comp_vehicle,
                item.status == 3 && !item.is_record
            )
            // The checkbox is checked only for a finished report (status 3) not yet recorded. A
            // click always tracks the event and calls fetchOriginInfo with the order id, whatever
            // the checked state.
            holder.setOnClickListener(R.id.cb_comp_vehicle) {
                EventTracker(mContext)
                    .put("来源", title).track("进入业务日志添加页")
                JobLogApi.fetchOriginInfo(mContext, item.orderId, "10")
            }

            // 上传图片按钮
            item.show_button?.let { cp ->
                val visible = cp.show_type == 1
                // pick chooses between the fixed upload label and cp.name, depending on visible.
                tvUploadPic.text = pick(visible, "+ 上传图片", cp.name ?: "")
                // The button shows when show_type is 1 or a name exists. For example, show_type 2
                // with a null name stays gone, which also skips the tracking and click setup
                // below.
                tvUploadPic.showOrGone(visible || !cp.name.isNullOrEmpty())
                if (tvUploadPic.visibility == View.VISIBLE) {
                    // An event is tracked only when zhugeio exists and has a non-empty name; a
                    // missing key or value is sent as an empty string.
                    cp.zhugeio?.let {
                        if (it.name.isNullOrEmpty()) null else it
                    }?.also {
                        EventTracker(mContext)
                            .put(it.key ?: "", it.value ?: "")
                            .track(it.name ?: "")
                    }

                    // The click handler is attached to llRefundMsg, and its visibility is set
                    // later from refundMsg.
                    llRefundMsg.setSingleClickListener {
                        // show_type 1 builds the upload info from the item (null vin, engine or
                        // plate become empty strings) and requests camera permission; 2 routes to
                        // cp.url only when it is non-empty; any other type does nothing.
                        when (cp.show_type) {
                            1 -> {
                                val mInfo = AddPicOrderInfo()
                                mInfo.businessType = businessType
                                mInfo.businessName = businessName
                                mInfo.vin = item.vin ?: ""
                                mInfo.engineNo = item.engine_no ?: ""
                                mInfo.plateNo = item.carNo ?: ""
                                PicOrderHelper.requestCameraPermission(mView, mInfo)
                            }

                            2 -> {
                                cp.takeIf { it.url.isNullOrEmpty() == false }?.let {
                                    Router.build(it.url).go(mContext)
                                }
                            }
                        }
                    }
                }
            }

            // 退款消息
            tvRefundMsg.text = item.refundMsg
            // Rows with a null, empty or whitespace-only refundMsg hide the whole refund row.
            llRefundMsg.showOrGone(!item.refundMsg.isNullOrBlank())

            // 状态文本
            tvStatus.text = statusTexts[item.status] ?: "未知状态：${item.status}"
            // An unknown status shows the fallback label in #ffffff; for example, status 0 shows
            // the unknown-status label with 0 in white.
            tvStatus.setTextColor(Color.parseColor(statusColors[item.status] ?: "#ffffff"))

            // 操作按钮样式
            val tvOperateBg = GradientDrawable().apply {
                // A fresh drawable is built for each bind, with 2dp turned into pixels by anko's
                // dip.
                cornerRadius = mContext.dip(2).toFloat()
            }

            // Only status 1 (filled blue, white text, no divider) and status 2 (white with a grey
            // 1dp border, grey text, divider shown) keep the operate area visible.
            when (item.status) {
                1 -> {
                    llOperate.showView()
                    vDivider.goneView()
                    tvOperateBg.setStroke(mContext.dip(1), Color.parseColor("#2a8cff"))
                    tvOperateBg.setColor(Color.parseColor("#2a8cff"))
                    llOperate.setBackgroundDrawable(tvOperateBg)
                    tvOperate.text = "去支付"
                    tvOperate.textColor = Color.parseColor("#ffffff")
                }

                2 -> {
                    llOperate.showView()
                    vDivider.showView()
                    tvOperateBg.setStroke(mContext.dip(1), Color.parseColor("#cccccc"))
                    tvOperateBg.setColor(Color.parseColor("#ffffff"))
                    llOperate.setBackgroundDrawable(tvOperateBg)
                    tvOperate.text = "刷新"
                    tvOperate.textColor = Color.parseColor("#666666")
                }

                else -> llOperate.goneView()
            }
        }
    }
}
