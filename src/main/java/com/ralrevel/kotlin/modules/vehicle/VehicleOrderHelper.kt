/*
 * Gathers the network calls, dialogs and list-row binding for vehicle pricing orders.
 * queryOrderInfo fetches one order, gives it to the caller through updateItem, then passes it to
 * handleOrderStatus, which acts on the numeric status. Closed or refunded orders open a dialog
 * that posts a sticky VehiclePrepareEvent and brings MainActivity forward. Pending orders go
 * through openEstimate to the channel price query and then to the payment screen; finished orders
 * open the report, and orders still being queried only show a notice. OrderItemBinder fills one
 * list row from the same CarHisOrderInfo, reading the shared statusTexts and statusColors maps
 * keyed by that status. createOrder and deleteOrder are standalone requests that report back only
 * through their callbacks.
 */
package com.ralrevel.kotlin.modules.vehicle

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
import com.ralrevel.kotlin.data.AddPicOrderInfo
import com.ralrevel.kotlin.help.ChatNotifyHelper
import com.ralrevel.kotlin.help.PicOrderHelper
import com.ralrevel.kotlin.modules.pay.ChannelPriceQuery
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.modules.pricetool.PriceToolFragment
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.data.CarHisOrderInfo
import com.ralrevel.price.event.MainPagerEvent
import com.ralrevel.price.event.VehiclePrepareEvent
import com.chenenyu.router.Router
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.branerio.result.ExtrasResultLauncher
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.viewlibrary.mvp.BaseView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Keeps no mutable state; its only fields are the two read-only lookup maps below, so calls from
 * any screen share nothing but those.
 */
object VehicleOrderHelper {

    /**
     * Keys are the status codes 1, 2, 3, -1 and -4, the same codes handleOrderStatus branches on;
     * bindOperations shows an unknown-status label for any other code.
     */
    val statusTexts = mapOf(
        1 to "待支付",
        2 to "报告已出",
        3 to "查询中",
        -1 to "退款成功",
        -4 to "交易关闭"
    )

    /**
     * Text colours for the same five codes, as strings that Color.parseColor can parse;
     * bindOperations falls back to #ffffff for a missing code.
     */
    val statusColors = mapOf(
        1 to "#333333",
        2 to "#ff6600",
        3 to "#333333",
        -1 to "#999999",
        -4 to "#999999"
    )

    /**
     * Posts all order ids in one "orders" field. Whenever a response parses, the server message is
     * shown and f runs, without checking the response status; a network or parse error shows the
     * generic error and skips f.
     */
    fun deleteOrder(orders: String, mView: BaseView, f: () -> Unit) {
        val h = HttpUtil.Builder("/api/inception/vehicle_history/vehicle_history_query_authorized/delete_order")
            .Params("mch_type", "che300_pro")
            .Params("orders", orders)
            .Obpost()
        h.applySchedulersLifeLoading(mView)
            .map { BaseModel(it) }
            .subscribe({ model ->
                mView.showMessage(model.msg)
                f()
            }, { e ->
                HttpUtil.showError(mView.hostActivity)
                e.printStackTrace()
            })
    }

     /**
      * z only picks the scheduler: true binds the request to iView through
      * applySchedulersLifeLoading, false uses plain applySchedulers. Both post the same params to
      * the same endpoint. success gets the parsed BaseModel without a status check, and fail gets
      * no error detail.
      */
     fun createOrder(params: HashMap<String, String>,iView: BaseView,z:Boolean,success:(model: BaseModel)->Unit, fail:()->Unit){
        val h = if(z) HttpUtil.Builder("pro/v2/order/create").Params(params).Obpost().applySchedulersLifeLoading(iView)
        else HttpUtil.Builder("pro/v2/order/create").Params(params).Obpost().applySchedulers()
        h.map { BaseModel(it) }.subscribe({
                 success(it)
                 }, {
                fail.invoke()
            })

    }

    /**
     * The filter drops any response whose status check fails, so neither callback runs for it.
     * updateItem runs before handleOrderStatus, so the caller's row already holds the fresh data
     * when a dialog or navigation starts.
     */
    fun queryOrderInfo(
        order_id: String,
        mView: BaseView,
        refresh: () -> Unit,
        updateItem: (CarHisOrderInfo) -> Unit
    ) {
        val h = HttpUtil.Builder("pro/v1/estimate/vh-order-info")
            .Params("order_id", order_id)
            .Obget()
        h.applySchedulersLifeLoading(mView)
            .map { BaseModel(it) }
            .filter { model -> model.trueStatus(mView.hostActivity) }
            .subscribe({ model ->
                val data: String = model.data
                val type = object : TypeToken<CarHisOrderInfo>() {}.type
                // strip wildcard type arguments before handing the type to Gson
                val rawType: Type =
                    if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType
                    else TypeUtils.removeWildcards(type)
                val orderInfo: CarHisOrderInfo = Gson().fromJson(data, rawType)
                updateItem(orderInfo)
                handleOrderStatus(orderInfo, mView, refresh)
            }, { error ->
                HttpUtil.showError(mView.hostActivity)
                error.printStackTrace()
            })
    }

    /**
     * Each known status maps to exactly one action, and any status other than -4, -1, 1, 2 or 3
     * does nothing. refresh is passed on only for status 1.
     */
    fun handleOrderStatus(
        info: CarHisOrderInfo,
        mView: BaseView,
        refresh: () -> Unit
    ) {
        when (info.status) {
            -4 -> showOrderDialog("该订单因长时间未付款，交易已关闭，是否更新信息并重新查询？", "确定", info, mView)
            -1 -> showOrderDialog("该订单查询失败，费用已原路退回。是否需要再次查询？", "再次查询", info, mView)
            // A pending order goes through the channel price query before payment; refresh is
            // handed down for when that flow ends.
            1 -> openEstimate(info.vin, info.order_id, mView, refresh)
            2 -> {
                EventTracker(mView.hostActivity)
                    .put("来源", "全部历史订单列表")
                    .track("进入车况定价报告")
                // report_url is appended after one slash to the router's web-view path and opened
                // from hostActivity.
                Router.build("che300://open/webv" + "/" + info.report_url).go(mView.hostActivity)
            }
            3 -> {
                EventTracker(mView.hostActivity)
                    .put("来源", "历史订单列表")
                    .track("车况定价订单刷新")
                // Only a notice is shown here; the order is not re-queried.
                showSimpleDialog("查询中", "订单查询中，请稍后查看", mView)
            }
        }
    }

    /**
     * Shows only the confirm button and sets no listener on it, so closing the dialog has no side
     * effect.
     */
    private fun showSimpleDialog(title: String, message: String, mView: BaseView) {
        DialogBuilder2(mView.hostActivity)
            .setTitle(title)
            .setMessage(message)
            .setMessageColor(R.color.gray666666)
            .setTitleColor(R.color.gray333333)
            .setCancelButtonVisible(false)
            .setMessageSize(16f)
            .setSureText("确定")
            .setSureColor(R.color.blue_2a8cff)
            .setMessageGravity(Gravity.CENTER)
            .setCancelable(true)
            .create()
            .show()
    }

    /**
     * Confirming rebuilds the earlier query inputs from orderInfo and restarts the pricing flow;
     * no other listener is set here.
     */
    private fun showOrderDialog(
        message: String,
        sureText: String,
        orderInfo: CarHisOrderInfo,
        mView: BaseView
    ) {
        DialogBuilder2(mView.hostActivity)
            .hideTitleBar()
            .setMessageGravity(Gravity.CENTER)
            .setMessage(message)
            .setMessageColor(R.color.gray_666666)
            .setMessageSize(16f)
            .setSureColor(R.color.blue_2a8cff)
            .setTitleColor(R.color.gray333333)
            .setSureText2(sureText)
            .setSureListener(View.OnClickListener {
                // engine_no is replaced in place on orderInfo, which is the same object given to
                // updateItem, so the caller also sees "" afterwards. car_no is defaulted only in
                // the event argument.
                if (orderInfo.engine_no == null) {
                    orderInfo.engine_no = ""
                }
                // The arguments are positional, so their order must match the VehiclePrepareEvent
                // constructor.
                val event = VehiclePrepareEvent(
                    orderInfo.vin, orderInfo.brand_id, orderInfo.series_id, orderInfo.model_id,
                    orderInfo.model_name, orderInfo.city_id, orderInfo.city_name,
                    orderInfo.reg_date, orderInfo.mile_age, orderInfo.engine_no,
                    orderInfo.min_reg_year, orderInfo.max_reg_year, orderInfo.car_no ?: ""
                )
                postPrepareEvent(mView, event)
            })
            .create().show()
    }

    private fun postPrepareEvent(mView: BaseView, event: VehiclePrepareEvent) {
        // A sticky post keeps the event for a subscriber that registers after MainActivity comes
        // forward; a plain post would reach no one who is not yet registered.
        EventBus.getDefault().postSticky(event)
        // A plain post, so only subscribers already registered receive this page switch.
        EventBus.getDefault().post(MainPagerEvent(2))
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in the
        // task and returns to it.
        mView.hostActivity.startActivity(
            Intent(mView.hostActivity, MainActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
    }

    /**
     * ChannelPriceQuery decides which callback fires: the first leads to startPayment, the second
     * only calls refresh.
     */
    fun openEstimate(
        vin: String,
        orderId: String,
        mView: BaseView,
        refresh: () -> Unit
    ) {
        ChannelPriceQuery.queryChannelPrices(
            mView,
            orderId,
            PriceToolFragment.businessType(),
            PriceToolFragment.businessName(),
            vin,
            { startPayment(vin, orderId, mView, refresh) },
            { refresh() }
        )
    }

    private fun startPayment(vin: String, orderId: String, mView: BaseView, function: () -> Unit) {
        EventTracker(mView.hostActivity)
            .put("来源", "车况定价点击待支付订单")
            .put("多渠道选择顺序", "0")
            .track("进入车况定价支付页")
        // Opens OrderSureActivity with the VIN as the label and the order id, then waits for its
        // result.
        ExtrasResultLauncher.with(mView.hostActivity)
            .put("payLabel", vin)
            .put("payTip", "确认您的车架号")
            .put("type", PriceToolFragment.businessName())
            .put("order_id", orderId)
            .startForResult(Intent(mView.hostActivity, OrderSureActivity::class.java))
            .subscribe { intent ->
                if (LoginUtils.isLoggedIn(mView.hostActivity)) {
                    function()
                }
                // The notification guide appears only when a result intent came back.
                intent?.let {
                    ChatNotifyHelper.showNotifyGuide(mView.hostActivity, "打开消息通知能够在第一时间获知车况定价查询结果")
                }
                ToastUtil2.show(mView.hostActivity, "支付成功")
            }
    }

    /**
     * Replaces the primary clipboard content with the VIN as plain text labelled "text", then
     * confirms with a toast.
     */
    fun copyVin(vin: String, mView: BaseView) {
        val cmb =
            mView.hostActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.setPrimaryClip(ClipData.newPlainText("text", vin))
        ToastUtil2.show(mView.hostActivity, "VIN码已复制")
    }

    /**
     * Keeps no per-row state, so one instance can bind many rows. mView is used for the camera
     * permission request, and mContext for dimensions, tracking and routing.
     */
    class OrderItemBinder(val mView: BaseView, val mContext: Context) {

        /**
         * Ids come from two R classes; the name and date views use the other module's resources.
         */
        fun bindBasicInfo(holder: ViewHelper, item: CarHisOrderInfo) {
            with(holder) {
                setText(com.peldevia.amoycar.R.id.tv_name, item.model_name)
                setText(R.id.tv_id, "订单号 " + item.order_id)
                setText(R.id.tv_vin, item.vin)
                setText(com.peldevia.amoycar.R.id.tv_date, item.update_time)
            }
        }

        fun bindOperations(holder: ViewHelper, item: CarHisOrderInfo) {
            val tvStatus = holder.findView<TextView>(R.id.tv_status)
            val llOperate = holder.findView<LinearLayout>(R.id.ll_operate)
            val tvOperate = holder.findView<TextView>(R.id.tv_operate)
            val vOperate = holder.findView<View>(R.id.v_operate)

            val tvRefundMsg = holder.findView<TextView>(R.id.tv_refund_msg)
            val llRefundMsg = holder.findView<LinearLayout>(R.id.ll_refund_msg)
            val tvUploadPic = holder.findView<TextView>(R.id.tv_upload_pic)

            tvRefundMsg.text = item.order_msg
            // The message strip is hidden when order_msg is null or empty.
            llRefundMsg.showOrGone(!item.order_msg.isNullOrEmpty())

            // Example: status 2 gets its label and #ff6600, while status 5 gets the unknown label
            // with 5 appended and white text.
            val statusText = statusTexts[item.status] ?: "未知状态：${item.status}"
            tvStatus.text = statusText
            tvStatus.setTextColor(Color.parseColor(statusColors[item.status] ?: "#ffffff"))

            // Each call creates a new drawable with a 2dp corner radius; stroke and fill are set
            // only in the status branches below.
            val bgDrawable =
                GradientDrawable().apply { cornerRadius = mContext.dip(2).toFloat() }

            // When show_button is null, the upload view's text, visibility and click handler are
            // left as they were.
            item.show_button?.let { showButton ->
                tvUploadPic.text = pick(
                    showButton.show_type == 1,
                    "+ 上传图片",
                    showButton.name ?: ""
                )
                // Shown when show_type is 1 or a name is present; for example, show_type 2 with an
                // empty name hides it.
                tvUploadPic.showOrGone(
                    showButton.show_type == 1 || !showButton.name.isNullOrEmpty()
                )

                val tvUploadVisible = tvUploadPic.visibility == View.VISIBLE
                // btnData is null when the upload view is hidden, so no click handler is attached
                // in that case; when one is attached, it goes on llRefundMsg.
                val btnData = if (tvUploadVisible) showButton else null

                btnData?.let { button ->
                    llRefundMsg.setSingleClickListener {
                        // Tracking fires only for a non-empty zhugeio name; a missing key or value
                        // is sent as an empty string.
                        button.zhugeio?.let { zio ->
                            if (!zio.name.isNullOrEmpty()) {
                                EventTracker(mContext)
                                    .put(zio.key ?: "", zio.value ?: "")
                                    .track(zio.name ?: "")
                            }
                        }
                        when (button.show_type) {
                            1 -> {
                                // Every nullable order field becomes an empty string before the
                                // info goes to the picture-upload flow.
                                val info = AddPicOrderInfo().apply {
                                    businessType = PriceToolFragment.businessType()
                                    businessName = PriceToolFragment.businessName()
                                    vin = item.vin ?: ""
                                    engineNo = item.engine_no ?: ""
                                    plateNo = item.car_no ?: ""
                                    brandId = item.brand_id ?: ""
                                    seriesId = item.series_id ?: ""
                                    modelId = item.model_id ?: ""
                                    regDate = item.reg_date ?: ""
                                    cityId = item.city_id ?: ""
                                    mileAge = item.mile_age ?: ""
                                }
                                PicOrderHelper.requestCameraPermission(mView, info)
                            }
                            2 -> {
                                // Routes only when url is non-null and non-empty; any show_type
                                // other than 1 or 2 does nothing on click.
                                button.url?.takeIf { it.isNotEmpty() }?.let { url ->
                                    Router.build(url).go(mContext)
                                }
                            }
                        }
                    }
                }
            }

            // Only statuses 1 and 3 show the operate area. Status 1 gets a filled blue pay button
            // with the divider hidden, status 3 a white outlined refresh button with the divider
            // shown.
            when (item.status) {
                1 -> {
                    llOperate.showView()
                    vOperate.goneView()
                    bgDrawable.setStroke(mContext.dip(1), Color.parseColor("#2a8cff"))
                    bgDrawable.setColor(Color.parseColor("#2a8cff"))
                    llOperate.setBackgroundDrawable(bgDrawable)

                    tvOperate.text = "去支付"
                    tvOperate.textColor = Color.parseColor("#ffffff")
                }
                3 -> {
                    llOperate.showView()
                    vOperate.showView()
                    bgDrawable.setStroke(mContext.dip(1), Color.parseColor("#cccccc"))
                    bgDrawable.setColor(Color.parseColor("#ffffff"))
                    llOperate.setBackgroundDrawable(bgDrawable)

                    tvOperate.text = "刷新"
                    tvOperate.textColor = Color.parseColor("#666666")
                }
                else -> llOperate.goneView()
            }
        }
    }
}
