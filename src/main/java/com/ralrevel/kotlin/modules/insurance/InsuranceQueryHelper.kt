/*
 * Runs the insurance claim query order flows: network calls, status dialogs, payment and list
 * rows. Each request goes through HttpUtil and is tied to a BaseView, which shows loading and
 * messages and supplies the host activity. fetchOrderInfo loads an order's detail and passes it to
 * handleOrderStatus. That method picks a dialog, the payment screen or the report route from the
 * status code. OrderListAdapter binds list rows from the shared statusTexts and statusColors maps,
 * keyed by the same status codes.
 */
package com.ralrevel.kotlin.modules.insurance

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.help.ChatNotifyHelper
import com.ralrevel.kotlin.modules.job_log.JobLogApi
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.InsuranceInfo
import com.ralrevel.price.data.InsuranceInfoDetail
import com.ralrevel.price.event.InsuranceOrderEvent
import com.ralrevel.price.event.VinQueryEvent
import com.chenenyu.router.Router
import com.branerio.result.ExtrasResultLauncher
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ActivityStack
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

/**
 * Singleton, so the title and status maps are shared by every caller in the process.
 */
object InsuranceQueryHelper {
    /**
     * Mutable; startPayment sends its current value as the "type" extra, so a change made before
     * payment alters what the confirm screen receives.
     */
    var queryTitle: String = "保险理赔查询"
    var queryTypeCode: String = "6"

    /**
     * Keys are order status codes; a code missing here is shown by bindOperate as the
     * unknown-status text followed by the raw number.
     */
    val statusTexts = mapOf(
        1 to "待支付", 2 to "查询中", 3 to "查询失败", 4 to "报告已出",
        5 to "退款中", 6 to "退款成功", 7 to "取消退款", -4 to "交易关闭"
    )

    val statusColors = mapOf(
        1 to "#333333", 2 to "#333333", 4 to "#ff6600", 6 to "#999999", -4 to "#999999"
    )

    /**
     * 删除订单
     *
     * @param orders
     *     订单id
     */
    fun deleteOrder(orders: String, mView: BaseView, f: () -> Unit) {

        // The success callback f runs only after the server message is shown; on a network error f
        // is never called.
        HttpUtil.Builder("/api/inception/order_authorized/delete_insurance_order")
                .Params("mch_type", "che300_pro")
                .Params("orders", orders)
                .Obpost()
                .applySchedulersLifeLoading(mView)
                .map { BaseModel(it) }
                .subscribe({
                    mView.showMessage(it.msg)
                    f.invoke()
                }, {
                    HttpUtil.showError(mView.hostActivity)
                    it.printStackTrace()
                })
    }

    /**
     * 获取订单详情
     */
    fun fetchOrderInfo(info: InsuranceInfo, mView: BaseView, i1: Int, zhugeValue: String, refresh: () -> Unit, function: ((InsuranceInfoDetail) -> Unit)? = null) {
        // Tracking for status 2 happens before the request, so it is recorded even if the request
        // then fails.
        if (info.status == 2) {
            EventTracker(mView.hostActivity).track("来源", zhugeValue).track("碰撞记录订单刷新")
        }
        HttpUtil.Builder("pro/v1/insurance/order-info")
                .Params("order_id", info.order_id)
                .Obpost()
                .applySchedulersLifeLoading(mView)
                .map { BaseModel(it) }
                .filter { it.trueStatus(mView.hostActivity) }
                .subscribe({
                    if (it.status) {
                        // A null parse result is replaced by an empty detail, so both the callback
                        // and the status handling always receive a non-null object.
                        val detail = JsonUtils.fromJson4(it.data, InsuranceInfoDetail::class.java) ?: InsuranceInfoDetail()
                        // The optional callback runs before handleOrderStatus, so the caller sees
                        // the detail before any dialog or navigation starts.
                        function?.invoke(detail)
                        handleOrderStatus(detail, mView, i1, refresh)
                    } else {
                        mView.showMessage(it.msg)
                    }
                }, {
                    HttpUtil.showError(mView.hostActivity)
                    it.printStackTrace()
                })

    }
    /**
     * Branches on the detail's status; codes with no branch, such as 3 or 7, do nothing. i1 only
     * matters for the closed-order case.
     */
    fun handleOrderStatus(info: InsuranceInfoDetail, mView: BaseView, i1: Int, refresh: () -> Unit) {
        when (info.status) {
            -4 -> {
                DialogBuilder2(mView.hostActivity).hideTitleBar().setMessageGravity(Gravity.CENTER)
                        .setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？").setMessageColor(R.color.gray_666666).setMessageSize(15f)
                        .setSureColor(R.color.blue_2a8cff).setSureText2("确定").setSureListener(View.OnClickListener {
                            // The event carries only the first registration picture, or an empty
                            // string when there is none.
                            val pic = if (!info.registerPic.isNullOrEmpty()) info.registerPic!![0] else ""
                            EventBus.getDefault().post(InsuranceOrderEvent(info.vin, info.engine_no, info.car_no, info.id_card_numbers, pic))
                            EventTracker(mView.hostActivity).track("来源", "出险订单列表页-查询维保").track("进入维保")
                            if (i1 == 1){
                                // If the activity just below the current one is already the query
                                // page, finishing returns to it. Example: with [Main,
                                // InsuranceQuery, OrderList] only finish runs. With [Main,
                                // OrderList] a new query page is started first.
                                val currentList = ActivityStack.activities
                                if (currentList.size<2||currentList[currentList.size - 2].javaClass !=InsuranceQueryActivity::class.java){
                                    mView.hostActivity.startActivity<InsuranceQueryActivity>()
                                }
                                mView.hostActivity.finish()
                            }
                        }).create().show()
            }
            1 -> {
                EventTracker(mView.hostActivity).track("来源", "碰撞记录查询点击待支付订单").track("进入碰撞记录查询支付页")
                // refresh is forwarded so the order list can reload after payment returns.
                startPayment(info.vin, info.order_id, mView, refresh)
            }
            4 -> {
                EventTracker(mView.hostActivity).track("来源", "历史订单列表").track("进入出险报告页")
                // report_url is handed straight to the router, so the server decides the
                // destination.
                Router.build(info.report_url).go(mView.hostActivity)
            }
            2 -> {
                showMessageDialog("查询中", "您查询的${info.vin}出险记录数据正在赶来的路上，请耐心等待", mView)
            }
            5 -> showMessageDialog("退款中", "您此前查询的${info.vin}查询失败，订单费用即将原路退回您的账户", mView)
            6 -> showMessageDialog("退款成功", "您此前查询的${info.vin}查询失败，订单费用已原路退回您的账户", mView)
        }

    }

    /**
     * s is the title and s1 the message; only a confirm button is shown, and the dialog can be
     * dismissed by back or outside touch.
     */
    private fun showMessageDialog(s: String, s1: String, c: BaseView) {
        DialogBuilder2(c.hostActivity)
                .setTitle(s)
                .setMessage(s1)
                .setMessageColor(R.color.gray666666)
                .setTitleColor(R.color.gray333333)
                .setCancelButtonVisible(false)
                .setMessageSize(16f)
                .setSureText("确定")
                .setSureColor(R.color.blue_2a8cff)
                .setMessageGravity(Gravity.CENTER)
                .setCancelable(true)
                .create().show()
    }

    private fun startPayment(s: String, s1: String, c: BaseView, function: () -> Unit) {
        // s goes out as the pay label and s1 as the order id; queryTitle is read at call time.
        ExtrasResultLauncher.with(c.hostActivity).put("payLabel", s).put("payTip", "确认您的车架号").put("type", queryTitle).put("order_id", s1)
                .startForResult(Intent(c.hostActivity, OrderSureActivity::class.java))
                .subscribe {
                    // The refresh callback runs only for a logged-in user. The toast below is
                    // shown on every emission, whether or not the result carries data.
                    if (LoginUtils.isLoggedIn(c.hostActivity)) function.invoke()
                    // The notification tip appears only when the launcher emits a non-null result.
                    it?.run {
                        ChatNotifyHelper.showNotifyTip(c.hostActivity, "打开消息通知能够在第一时间获知出险记录查询结果")
                    }
                    ToastUtil2.showToast(c.hostActivity, "支付成功")
                }
    }

    /**
     * 复制VIN码到剪贴板
     */
    fun copyVin(vin: String, mView: BaseView) {
        val clipboard = mView.hostActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label "text" is only a description; the pasted content is the VIN alone.
        val clip = ClipData.newPlainText("text", vin)
        clipboard.setPrimaryClip(clip)
        ToastUtil2.showToast(mView.hostActivity, "VIN码已复制")
    }

    /**
     * 打开维保页面
     */
    fun openMaintenancePage(context: Context?, event: VinQueryEvent) {
        // Null event fields become empty query values, so every parameter is always present in the
        // URL.
        val url = "che300://open/native/mtnc?vin=${event.vin ?: ""}&engine=${event.engine ?: ""}&car_no=${event.plate_no ?: ""}&register_pic=${event.regPic ?: ""}"
        // With a null context nothing is opened.
        context?.let { Router.build(url).go(it) }
    }
    /**
     * src selects the tracking label: 0 for the query page's recent-orders strip, any other value
     * for the history list.
     */
    class OrderListAdapter(val mContext: Context, val src: Int) {

        val tipText = if (src == 0) "碰撞查询页底部最近3条" else "碰撞查询历史订单列表"

        fun bindBasicInfo(holder: ViewHelper, item: InsuranceInfo) {
            holder.setText(com.peldevia.amoycar.R.id.tv_name, item.series_name)
            holder.setText(R.id.tv_id, "订单号 ${item.order_id}")
            holder.setText(R.id.tv_vin, item.vin)
            holder.setText(com.peldevia.amoycar.R.id.tv_date, item.format_time)
        }

        /**
         * Sets the row's status text and colour, the refund note, the write-record state and the
         * operate button's look. The look depends on the item's status.
         */
        fun bindOperate(holder: ViewHelper, item: InsuranceInfo) {

            val tvStatus = holder.findView(R.id.tv_status) as TextView

            val llOperate = holder.findView(R.id.ll_operate) as LinearLayout
            val tvOperate = holder.findView(R.id.tv_operate) as TextView
            val vOperate = holder.findView<View>(R.id.v_operate)
            // 0.查看 碰撞查询页底部最近3条 1.碰撞查询历史记录列表
            val tvRefundMsg = holder.findView(R.id.tv_refund_msg) as TextView
            tvRefundMsg.text = item.refundMsg
            tvRefundMsg.showOrGone(!item.refundMsg.isNullOrBlank())
            tvStatus.text = statusTexts[item.status] ?: "未知状态：${item.status}"
            // Statuses with no entry (3, 5, 7 or unknown) fall back to grey. Every listed value
            // is in #rrggbb form, which parseColor accepts.
            tvStatus.setTextColor(Color.parseColor(statusColors[item.status] ?: "#999999"))

            // A new drawable is made on each bind, so changing its stroke or fill affects only
            // this row.
            val gd = GradientDrawable()
            gd.cornerRadius = mContext.dip(2).toFloat()
            //写入记录
            holder.setChecked(R.id.tv_write_record, item.status == 4 && (!item.is_record!!))
            holder.setOnClickListener(R.id.tv_write_record, View.OnClickListener {
                EventTracker(mContext).track("来源", tipText).track("进入业务日志添加页")
                // The fixed "9" is passed through as given.
                JobLogApi.fetchOriginInfo(mContext, item.order_id, "9")
            })

            when (item.status) {
                1 -> { //支付
                    llOperate.showView()
                    vOperate.goneView()
                    // Pending payment: the button is filled blue with white text, and the extra
                    // view v_operate is hidden.
                    gd.setStroke(mContext.dip(1), Color.parseColor("#2a8cff"))
                    gd.setColor(Color.parseColor("#2a8cff"))
                    llOperate.setBackgroundDrawable(gd)
                    tvOperate.text = "去支付"
                    tvOperate.textColor = Color.parseColor("#ffffff")
                }
                2 -> { //刷新
                    llOperate.showView()
                    // Refresh is the only state that shows v_operate, and its button has a grey
                    // outline on white.
                    vOperate.showView()
                    gd.setStroke(mContext.dip(1), Color.parseColor("#cccccc"))
                    gd.setColor(Color.parseColor("#ffffff"))
                    llOperate.setBackgroundDrawable(gd)
                    tvOperate.text = "刷新"
                    tvOperate.textColor = Color.parseColor("#666666")
                }

                // Failed and refund states share the same blue maintenance-query button.
                5,6,3 -> {//3.查询维保  5,6 原路退款
                    llOperate.showView()
                    vOperate.goneView()
                    gd.setStroke(mContext.dip(1), Color.parseColor("#2a8cff"))
                    gd.setColor(Color.parseColor("#2a8cff"))
                    llOperate.setBackgroundDrawable(gd)
                    tvOperate.text = "查询维保"
                    tvOperate.textColor = Color.parseColor("#ffffff")
                }
                else -> {
                    // Every other status, including 4 and -4, hides the whole operate area.
                    llOperate.goneView()
                }
            }
        }


    }

}
