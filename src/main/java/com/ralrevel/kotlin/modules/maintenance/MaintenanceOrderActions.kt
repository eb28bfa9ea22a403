/*
 * Shared behaviour for maintenance-record order lists. The nested view holder binds one
 * MaintenanceOrderInfo into a list row and wires the row's buttons. The object's functions run
 * what happens when an order is tapped: refreshOrderInfo fetches the latest order and hands it to
 * handleOrderStatus, which branches on status to pay, show a message, open the report, offer a
 * requery, or recreate a closed order. Paying goes through payMaintenanceOrder, which queries
 * channel prices first; openOrderSure then launches OrderSureActivity and calls the caller's
 * refresh callback when that screen returns. The mutable fields orderType and businessType are
 * read by order creation, payment and picture upload, so callers must set them before those calls.
 */
package com.ralrevel.kotlin.modules.maintenance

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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.data.AddPicOrderInfo
import com.ralrevel.kotlin.help.ChatNotifyHelper
import com.ralrevel.kotlin.help.PicOrderHelper
import com.ralrevel.kotlin.modules.application.AppRouteConfig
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
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.MaintenanceOrderInfo
import com.ralrevel.price.event.VinQueryEvent
import com.ralrevel.price.remote.MaintenanceQuery
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.NetSchedulersTransformer
import com.chenenyu.router.Router
import com.branerio.qqresult.FinishListener
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.ProxyInfo
import com.peldevia.retrofit.ResultCallBack
import com.peldevia.utillibrary.ActivityStack
import com.peldevia.utillibrary.DeepLinkParser
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Action1
import rx.functions.Func1
import java.lang.reflect.ParameterizedType
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.startActivity

/**
 * 维修订单操作共享工具
 */
internal object MaintenanceOrderActions {

    // ==================== ViewHolder ====================

    class OrderItemViewHolder(
        val mView: BaseView,
        val mContext: Context,
        val position: Int
    ) {
        val text: String =
            if (position == 0) ""
            else              ""

        /**
         * Fills the title, order id, date and the second line of the row. orderType 1 rows show
         * the VIN in blue and hide the car-source label. Every other order type shows the title in
         * gray and shows the source label.
         */
        fun bindItem(holder: ViewHelper, item: MaintenanceOrderInfo) {
            val tvTitle = holder.findView<TextView>(com.peldevia.amoycar.R.id.tv_name)
            val clTitle = holder.findView<ConstraintLayout>(R.id.cl_title)

            // The width is read inside post because clTitle only has a width after layout.
            // minWidth becomes the smaller of the text width and the space left, and rows whose
            // orderType is not 1 reserve 53dp. Example on a 3x screen: clTitle is 300px and
            // dip(53) is 159px, so maxWidth is 141. A 200px title then gets minWidth 141, and an
            // 80px title gets 80.
            tvTitle.post {
                val maxWidth = clTitle.width - (if (item.orderType == 1) 0 else mContext.dip(53))
                val textWidth = tvTitle.paint.measureText(item.seriesName).roundToInt()
                tvTitle.minWidth = if (maxWidth > textWidth) textWidth else maxWidth
            }
            tvTitle.text = item.seriesName

            holder.setText(R.id.tv_id, "${item.order_id}")
            holder.setText(com.peldevia.amoycar.R.id.tv_date, item.format_time)

            val tvSource = holder.findView<TextView>(R.id.tv_car_source)

            if (item.orderType == 1) {
                val tvVin = holder.findView<TextView>(R.id.tv_vin)
                tvVin.text = item.vin
                tvVin.setTextColor(ContextCompat.getColor(mContext, R.color.blue_2a8cff))
                holder.setText(R.id.tv_vin_title, "")
                goneView(tvSource)
            } else {
                val tvVin = holder.findView<TextView>(R.id.tv_vin)
                tvVin.text = item.title
                tvVin.setTextColor(ContextCompat.getColor(mContext, R.color.gray_999999))
                holder.setText(R.id.tv_vin_title, "")
                showView(tvSource)
            }
        }

        /**
         * Sets the refund message, the status label, the record checkbox, the optional showButton
         * action and the operate area. All of these depend on item.status, item.showButton and
         * item.button_info.
         */
        fun bindOperateButtons(holder: ViewHelper, item: MaintenanceOrderInfo) {
            val tvStatus = holder.findView<TextView>(R.id.tv_status)
            val llOperate = holder.findView<LinearLayout>(R.id.ll_operate)
            val tvOperate = holder.findView<TextView>(R.id.tv_operate)
            val viewOp = holder.findView<View>(R.id.v_operate)
            val tvReasonMsg = holder.findView<TextView>(R.id.tv_refund_msg)
            val tvResultMsg = holder.findView<TextView>(R.id.tv_upload_pic)
            val llResultMsg = holder.findView<LinearLayout>(R.id.ll_refund_msg)

            tvReasonMsg.text = item.refundMsg
            // The refund row is shown only for a non-blank refundMsg. The same llResultMsg row
            // also receives the showButton click listener below.
            showOrGone(llResultMsg, !item.refundMsg.isNullOrBlank())

            // A status missing from statusTextMap is shown as its number, for example "3".
            tvStatus.text = statusTextMap[item.status] ?: "${item.status}"
            tvStatus.setTextColor(Color.parseColor(statusColorMap[item.status] ?: ""))

            // The box is checked while is_record is false. A click tracks an event and calls
            // JobLogApi.fetchOriginInfo with the order id and the fixed type "8".
            holder.setChecked(R.id.cb_select, !item.is_record)
            holder.setOnClickListener(R.id.cb_select) {
                EventTracker(mContext).put("", text).track("")
                JobLogApi.fetchOriginInfo(mContext, item.order_id, "8")
            }

            // show_type 1 uses a fixed label, and any other type uses button.name. When neither
            // applies the label is hidden, and return@let leaves the row without a click listener.
            item.showButton?.let { button ->
                tvResultMsg.text = pick(button.show_type == 1, "", button.name ?: "")
                showOrGone(tvResultMsg, button.show_type == 1 || !button.name.isNullOrEmpty())
                if (tvResultMsg.visibility != View.VISIBLE) return@let
                llResultMsg.setSingleClickListener {
                    // Tracking data is used only when it carries a non-empty name, so a present
                    // but unnamed zhugeio object sends no event.
                    val zhugeInfo = button.zhugeio.let {
                        if (it?.name.isNullOrEmpty()) null else it
                    }
                    zhugeInfo?.let {
                        EventTracker(mContext)
                            .put(it.key ?: "", it.value ?: "").track(it.name ?: "")
                    }
                    // show_type 1 builds an AddPicOrderInfo from the object's shared businessType
                    // and orderType plus the car's VIN, engine number and plate, then asks for
                    // camera permission. show_type 2 routes to button.url if it is set. Other
                    // types only track.
                    when (button.show_type) {
                        1 -> {
                            val addPicOrder = AddPicOrderInfo().apply {
                                businessType = MaintenanceOrderActions.businessType
                                businessName = MaintenanceOrderActions.orderType
                                vin = item.vin ?: ""
                                engineNo = item.engine_no ?: ""
                                plateNo = item.car_no ?: ""
                            }
                            PicOrderHelper.requestCameraPermission(mView, addPicOrder)
                        }
                        2 -> {
                            if (!button.url.isNullOrEmpty())
                                Router.build(button.url).go(mContext)
                        }
                    }
                }
            }

            // A new drawable with 2dp corners is built on every bind, so rows never share
            // background state. Status 1 shows the operate area without the divider, and status 2
            // shows it with the divider. Statuses 5 and 6 show it only for requery_status "2" or
            // "3". Every other status hides it.
            val statusBg = GradientDrawable().apply { cornerRadius = mContext.dip(2).toFloat() }
            when (item.status) {
                1 -> {
                    showView(llOperate)
                    goneView(viewOp)
                    statusBg.setStroke(mContext.dip(1), Color.parseColor(""))
                    statusBg.setColor(Color.parseColor(""))
                    llOperate.setBackgroundDrawable(statusBg)
                    tvOperate.text = ""
                    tvOperate.textColor = Color.parseColor("")
                    showView(tvOperate)
                }
                2 -> {
                    showView(llOperate)
                    showView(viewOp)
                    statusBg.setStroke(mContext.dip(1), Color.parseColor(""))
                    statusBg.setColor(Color.parseColor(""))
                    llOperate.setBackgroundDrawable(statusBg)
                    tvOperate.text = ""
                    tvOperate.textColor = Color.parseColor("")
                    showView(tvOperate)
                }
                5, 6 -> {
                    // In this branch the label comes from button_info.name. The visibility is then
                    // set again from that name, so an empty name hides the operate area that was
                    // just shown.
                    if (item.requery_status == "2" || item.requery_status == "3") {
                        showView(llOperate)
                        goneView(viewOp)
                        statusBg.setStroke(mContext.dip(1), Color.parseColor(""))
                        statusBg.setColor(Color.parseColor(""))
                        llOperate.setBackgroundDrawable(statusBg)
                        tvOperate.text = "${item.button_info?.name ?: ""}"
                        showOrGone(llOperate, !item.button_info?.name.isNullOrEmpty())
                        tvOperate.textColor = Color.parseColor("")
                    } else goneView(llOperate)
                }
                else -> goneView(llOperate)
            }
        }
    }

    // ==================== 状态配置 ====================

    val statusTextMap = mapOf(
        1  to "",
        2  to "",
        4  to "",
        5  to "",
        6  to "",
        -4 to ""
    )

    /**
     * Unlike statusTextMap, this map has no entry for status 5, so that lookup falls to the
     * fallback value.
     */
    val statusColorMap = mapOf(
        1  to "", 2  to "", 4  to "",
        6  to "", -4 to ""
    )

    // ==================== 订单操作共享方法 ====================

    var orderType: String = ""
    /**
     * businessType starts as "3". It is sent when creating orders, when querying channel prices
     * and in picture-upload order info.
     */
    var businessType: String = "3"

    /**
     * Posts an order-create request with carId, carType, check_report "0" and the shared
     * businessType. A failed status shows the server message. On success the new order_id is used
     * to query channel prices. The first price callback opens OrderSureActivity and runs function
     * when a result comes back. The second price callback runs function directly. If order_id is
     * missing, nothing further happens.
     */
    private fun createOrder(mView: BaseView, carId: String, carType: String, function: () -> Unit = {}) {
        val observable = HttpUtil.Builder("pro/v2/order/create")
            .Params("", carId)
            .Params("", carType)
            .Params("check_report", "0")
            .Params("business_type", businessType)
            .Obpost()
        // The loading variant ties the request to mView, and stream errors go to
        // HttpUtil.showError on the host activity.
        observable.applySchedulersLifeLoading(mView)
            .map(Func1 { s -> BaseModel(s) })
            .subscribe(Action1 { baseModel ->
                if (!baseModel.status) {
                    mView.showMessage(baseModel.msg)
                } else {
                    val orderId = JsonUtils.getString(baseModel.data, "order_id")
                    orderId?.let {
                        ChannelPriceQuery.queryChannelPrices(mView, it, businessType, orderType, "", {
                            val intent = Intent(mView.hostActivity, OrderSureActivity::class.java)
                            intent.putExtra("type", orderType)
                            intent.putExtra("order_id", orderId)
                            QQResult.with(mView.hostActivity, intent).result({ function() }, {})
                        }, { function() })
                    }
                }
            }, Action1 { HttpUtil.showError(mView.hostActivity) })
    }

    /**
     * Returns silently for null or blank content. As a result, orders in status 2, 3, 5 or 6
     * without a popMsg give no feedback at all. The dialog has only the confirm button and can be
     * dismissed.
     */
    private fun showMessageDialog(msgTitle: String, msgContent: String?, mView: BaseView) {
        if (msgContent.isNullOrBlank()) return
        DialogBuilder2(mView.hostActivity)
            .setTitle(msgTitle)
            .setMessage(msgContent)
            .setMessageColor(R.color.gray666666)
            .setTitleColor(R.color.gray333333)
            .setCancelButtonVisible(false)
            .setMessageSize(16f)
            .setSureText("")
            .setSureColor(R.color.blue_2a8cff)
            .setMessageGravity(Gravity.CENTER)
            .setCancelable(true)
            .create().show()
    }

    /**
     * Builds the message by inserting info.vin and info.failed_reason into a fixed escaped text.
     * Confirming tracks an event and reopens the query screen with the same type.
     */
    private fun showRequeryDialog(info: MaintenanceOrderInfo, mView: BaseView, type: Int) {
        DialogBuilder2(mView.hostActivity)
            .setTitle("")
            .setMessage("\u60a8\u6b64\u524d\u67e5\u8be2\u7684${info.vin}${info.failed_reason}\uff0c\u73b0\u5df2\u6062\u590d\u67e5\u8be2\uff0c\u662f\u5426\u518d\u6b21\u67e5\u8be2\uff1f")
            .setMessageColor(R.color.gray666666)
            .setTitleColor(R.color.gray333333)
            .setMessageSize(16f)
            .setSureText("")
            .setSureListener {
                EventTracker(mView.hostActivity).put("", "").track("")
                openQueryResult(info, mView, type)
            }
            .setSureColor(R.color.blue_2a8cff)
            .setMessageGravity(Gravity.CENTER)
            .create().show()
    }

    /**
     * The status-2 tracking uses the status the list already holds, before the fresh fetch. The
     * request posts order_id. Responses that fail trueStatus are dropped by the filter, and the
     * data of the rest is parsed into a new MaintenanceOrderInfo that drives handleOrderStatus.
     * Stream errors show a generic error and print the stack trace.
     */
    fun refreshOrderInfo(info: MaintenanceOrderInfo, mView: BaseView, type: Int, zhugeValue: String, refresh: () -> Unit = {}) {
        if (info.status == 2)
            EventTracker(mView.hostActivity).put("", zhugeValue).track("")
        val observable = HttpUtil.Builder("api/inception/maintenance_query/maintenance_query_authorized/order_info")
            .Params("order_id", info.order_id)
            .Obpost()
        observable.applySchedulersLifeLoading(mView)
            .map(Func1 { BaseModel(it) })
            .filter(Func1 { it.trueStatus(mView.hostActivity) })
            .subscribe(Action1 {
                val data = it.data
                val jsonType = object : TypeToken<MaintenanceOrderInfo>() {}.type
                // The TypeToken's type is passed through TypeUtils before Gson parses the data
                // JSON against it.
                val realType = if (jsonType is ParameterizedType && TypeUtils.hasWildcard(jsonType)) jsonType.rawType else TypeUtils.removeWildcards(jsonType)
                val model = Gson().fromJson<MaintenanceOrderInfo>(data, realType)
                if (it.trueStatus(mView.hostActivity)) {
                    handleOrderStatus(model, mView, type, zhugeValue, refresh)
                }
            }, Action1 {
                com.peldevia.retrofit.HttpUtil.showError(mView.hostActivity)
                it.printStackTrace()
            })
    }

    /**
     * Dispatches on status as follows. 1 pays. 2 and 3 show popMsg. 4 tracks and routes to
     * report_url. 5 and 6 offer a requery only when requery_status is "1" and otherwise show
     * popMsg. -4 offers to recreate the order. Any other status does nothing.
     */
    fun handleOrderStatus(info: MaintenanceOrderInfo, mView: BaseView, type: Int, zhugeValue: String, refresh: () -> Unit = {}) {
        when (info.status) {
            1 -> payMaintenanceOrder(info.vin, info.order_id, mView, refresh, "")
            2 -> showMessageDialog("", info.popMsg, mView)
            3 -> showMessageDialog("", info.popMsg, mView)
            4 -> {
                EventTracker(mView.hostActivity).put("", zhugeValue).track("")
                Router.build(info.report_url).go(mView.hostActivity)
            }
            5 -> {
                if ("1" == info.requery_status) showRequeryDialog(info, mView, type)
                else showMessageDialog("", info.popMsg, mView)
            }
            6 -> {
                if ("1" == info.requery_status) showRequeryDialog(info, mView, type)
                else showMessageDialog("", info.popMsg, mView)
            }
            -4 -> {
                // For a closed order, popMsg is shown if present, otherwise a fixed escaped
                // message. Confirming recreates the order from carId and carType when orderType is
                // 2, passing refresh through, and otherwise sends the user back to the query
                // screen.
                DialogBuilder2(mView.hostActivity)
                    .setTitle("")
                    .setMessageGravity(Gravity.CENTER)
                    .setMessage(info.popMsg ?: "\u56e0\u957f\u65f6\u95f4\u672a\u4ed8\u6b3e\uff0c\u4ea4\u6613\u5df2\u5173\u95ed\uff0c\u662f\u5426\u66f4\u65b0\u4fe1\u606f\u5e76\u91cd\u65b0\u67e5\u8be2\uff1f")
                    .setMessageColor(R.color.gray_666666)
                    .setMessageSize(15f)
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureText2("")
                    .setSureListener {
                        EventTracker(mView.hostActivity).put("", "").track("")
                        if (info.orderType == 2) {
                            createOrder(mView, info.carId.toString(), "${info.carType}", refresh)
                        } else openQueryResult(info, mView, type)
                    }.create().show()
            }
        }
    }

    /**
     * Posts the VIN with check_license "1". A false status shows a fixed escaped notice, and a
     * true status continues to payMaintenanceOrder with the same order id and callback. Errors are
     * only printed.
     */
    private fun checkVinSupport(vin: String, orderId: String, orderType: String, mView: BaseView, function: () -> Unit) {
        HttpUtil.Builder("/api/inception/maintenance_query/maintenance_query_authorized/check_vin_support")
            .Params("", vin)
            .Params("check_license", "1")
            .Obpost()
            .compose(NetSchedulersTransformer.applySchedulers())
            .subscribe(Action1 { data ->
                if (!JsonUtil.getBoolean(data, "status")) {
                    JsonUtil.getString(data, "error")
                    DialogBuilder2(mView.hostActivity).hideTitleBar()
                        .setMessage("\u8be5\u54c1\u724c\u6570\u636e\u7ef4\u62a4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5")
                        .setMessageColor(R.color.gray666666)
                        .setCancelButtonVisible(false)
                        .setMessageSize(15f)
                        .setMessageGravity(Gravity.CENTER)
                        .setSureText2("")
                        .setSureColor(R.color.blue_2a8cff)
                        .setCancelable(true)
                        .create().show()
                } else {
                    payMaintenanceOrder(vin, orderId, mView, function, "")
                }
            }, Action1 { it.printStackTrace() })
    }

    // ==================== 支付 ====================

    fun payMaintenanceOrder(vin: String, orderID: String, mView: BaseView, refresh: () -> Unit, zhugeValue: String) {
        // Queries channel prices for the order. The first callback continues to the order-confirm
        // screen, and the second only runs refresh.
        ChannelPriceQuery.queryChannelPrices(mView, orderID, businessType, orderType, vin, {
            openOrderSure(vin, orderID, mView, refresh, zhugeValue)
        }, {
            refresh()
        })
    }

    /**
     * Sends the tracking event only for a non-empty zhugeValue. The confirm screen receives the
     * VIN as payLabel, the shared orderType and the order id.
     */
    fun openOrderSure(vin: String, orderID: String, mView: BaseView, refresh: () -> Unit, zhugeValue: String) {
        if (zhugeValue.isNotEmpty()) {
            EventTracker(mView.hostActivity).put("", zhugeValue).put("\u591a\u6e20\u9053\u9009\u62e9\u987a\u5e8f", "0").track("")
        }
        val intent = Intent(mView.hostActivity, OrderSureActivity::class.java)
        intent.putExtra("payLabel", vin)
        intent.putExtra("type", orderType)
        intent.putExtra("order_id", orderID)
        // A non-null result intent starts MaintenanceQuery with the order_id it returns, and both
        // query callbacks are empty, so their outcome is ignored. After that the notification
        // prompt runs and refresh is called. The finish listener also calls refresh, so the list
        // is refreshed on both paths.
        QQResult.with(mView.hostActivity, intent)
            .result(OnResultListener { result ->
                if (result != null) {
                    val orderId = result.getStringExtra("order_id")
                    MaintenanceQuery.startQuery(orderId, object : ResultCallBack() {
                        override fun onSuccess(url: String?, model: String?) {}
                        override fun onFailure(statusCode: Int, errorMsg: String?, t: Throwable?, proxyInfo: ProxyInfo?) {}
                    })
                }
                ChatNotifyHelper.checkNotificationEnabled(mView.hostActivity, "\u6253\u5f00\u6d88\u606f\u901a\u77e5\u80fd\u591f\u5728\u7b2c\u4e00\u65f6\u95f4\u83b7\u77e5\u7ef4\u4fee\u8bb0\u5f55\u67e5\u8be2\u7ed3\u679c")
                refresh()
            }, FinishListener { refresh() })
    }

    // ==================== 通用操作 ====================

    fun createOrderRequest(params: HashMap<String, String>, iView: BaseView, showLoading: Boolean, success: (BaseModel) -> Unit, fail: () -> Unit) {
        // showLoading picks between the loading scheduler tied to iView and the plain scheduler.
        // success receives every parsed BaseModel, whatever its status. fail runs only on a stream
        // error and receives no throwable.
        val observable = HttpUtil.Builder("pro/v2/order/create").Params(params).Obpost()
        (
            if (showLoading) observable.applySchedulersLifeLoading(iView)
            else observable.applySchedulers()
        ).map(Func1 { s -> BaseModel(s) }).subscribe(Action1 { success(it) }, Action1 { fail() })
    }

    /**
     * ids goes out as the single orders parameter. function runs for any response without checking
     * its status, and errors are only printed.
     */
    fun deleteOrders(ids: String, mView: BaseView, function: () -> Unit) {
        (
            HttpUtil.Builder("/api/inception/maintenance_query/maintenance_query_authorized/delete")
                .Params("orders", ids)
                .Obpost().compose(NetSchedulersTransformer.applySchedulers())
        ).applySchedulersLifeLoading(mView).subscribe(Action1 { function() }, Action1 { it.printStackTrace() })
    }

    /**
     * orderType 1 copies the VIN, and other types copy the title. The toast text follows the same
     * choice.
     */
    fun copyToClipboard(info: MaintenanceOrderInfo, mView: BaseView) {
        val cmb = mView.hostActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.setPrimaryClip(ClipData.newPlainText("text", if (info.orderType == 1) info.vin else info.title))
        ToastUtil2.show(mView.hostActivity,
            if (info.orderType == 1) ""
            else "\u8f66\u578b\u540d\u79f0\u5df2\u590d\u5236")
    }

    /**
     * The VinQueryEvent is posted sticky, with the first registration picture or an empty string,
     * so a query screen started afterwards can still receive it. A type other than 1 only posts
     * the event.
     */
    fun openQueryResult(info: MaintenanceOrderInfo, mView: BaseView, type: Int) {
        val registerPic = info.register_pic?.firstOrNull() ?: ""
        EventBus.getDefault().postSticky(VinQueryEvent(info.vin, info.engine_no, info.car_no, registerPic))
        if (type == 1) {
            // 上一页已是查询页时关闭当前页返回，否则打开查询页
            val size = ActivityStack.activities.size
            // Example: a stack of [Home, MaintenanceQueryActivity, Current] has size 3, and index
            // 1 is the query screen. The current page therefore finishes back to it instead of
            // opening a second copy.
            val hasOldActivity = size >= 2 && ActivityStack.activities[size - 2].javaClass ==
                    MaintenanceQueryActivity::class.java
            if (!hasOldActivity)
                mView.hostActivity.startActivity<MaintenanceQueryActivity>()
            if (hasOldActivity && size > 1 && ActivityStack.activities[size - 2].javaClass ==
                    MaintenanceQueryActivity::class.java) {
                mView.hostActivity.finish()
            }
        }
    }

    /**
     * Builds a link from button_info.url, the VIN and an engine parameter. When the link is native
     * and its path before "?" maps to MaintenanceQueryActivity in AppRouteConfig, the query flow
     * is used. Every other link is routed as built.
     */
    fun openOrderLink(info: MaintenanceOrderInfo, mView: BaseView, type: Int) {
        val originUrl = (info.button_info.url ?: "") + "" + info.vin + "&engine=" + info.engine_no
        val deepLink = DeepLinkParser.parse(originUrl)
        // split always returns at least one element, so value[0] is the whole URL when there is no
        // "?".
        val value = deepLink.url.split("?")
        if (deepLink.type == DeepLinkParser.LinkType.NATIVE) {
            if (value.isNotEmpty()
                    && AppRouteConfig.routeMap[value[0]] ==
                    MaintenanceQueryActivity::class.java) {
                openQueryResult(info, mView, type)
            } else {
                Router.build(originUrl).go(mView.hostActivity)
            }
        } else {
            Router.build(originUrl).go(mView.hostActivity)
        }
    }
}
