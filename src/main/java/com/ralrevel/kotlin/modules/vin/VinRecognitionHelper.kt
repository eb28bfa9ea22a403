/*
 * Runs the follow-up flow for VIN recognition orders. handleOrderStatus uses an order's status
 * code to do one of three things: show a closed or refunded dialog, launch the payment
 * confirmation screen, or run recognition again. A recognition request posts the VIN, maps the raw
 * response to BaseModel and parses the returned car model list. Based on the list size and the
 * isReSearch flag, the code then either posts the chosen model through EventBus and finishes the
 * activity, opens the result page, or opens model filtering. The listener and callback classes
 * carry the view, VIN and order id between these steps, and OrderItemBinder fills order rows from
 * the same status tables.
 */
package com.ralrevel.kotlin.modules.vin

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ralrevel.kotlin.modules.car_model.startCarModelFilter
import com.ralrevel.kotlin.modules.car_model.VinDivisionResultActivity
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.CarModelInfo
import com.ralrevel.price.data.VinOrderInfo
import com.ralrevel.price.event.ReVinSearchEvent
import com.ralrevel.price.event.VinDivisionEvent
import com.ralrevel.price.util.UIUtil
import com.ralrevel.price.util.Util
import com.branerio.qqresult.ResultListener
import com.branerio.qqresult.ResultStarter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView

import rx.functions.Action1
import rx.functions.Func1

import java.lang.reflect.ParameterizedType
import java.text.MessageFormat

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.internals.AnkoInternals

/**
 * VIN码识别业务逻辑Helper
 * 封装VIN码识别相关的业务逻辑和UI处理
 */
object VinRecognitionHelper {

    // 传给支付页的 type 参数
    val title = "车架号识别"

    val type = "1"

    // 订单状态配置
    val statusTexts = mapOf(
        1 to "待支付",
        2 to "已支付",
        3 to "已支付",
        -1 to "退款中",
        -2 to "已退款",
        -4 to "交易关闭"
    )

    // 订单状态颜色配置
    val statusColors = mapOf(
        1 to "#333333",
        2 to "#ff6600",
        3 to "#ff6600",
        -1 to "#ff6600",
        -2 to "#999999",
        -4 to "#999999"
    )

    /**
     * Status -4 and -2 are checked before the when block, so each gets its own dialog. Status 1
     * goes to payment, 2 and 3 go to recognition or the result page, and any other code, such as
     * -1, does nothing. mode is only passed on to the dialog listeners.
     */
    fun handleOrderStatus(info: VinOrderInfo, mView: BaseView, isReSearch: Boolean, mode: Int) {
        if (info.status == -4) {
            showClosedDialog(info.vin, mView, mode)
        } else if (info.status == -2) {
            showRefundDialog(info, mView, mode)
        } else {
            // Only 1, 2 and 3 have branches here, because -4 and -2 were already handled above.
            when (info.status) {
                1 -> {
                    EventTracker(mView.activity())
                        .param("来源", "车型识别点击待支付订单")
                        .track("进入车型识别查询支付页")
                    startOrderConfirm(info, mView, isReSearch)
                }
                2 -> {
                    val carModel = info.data
                    if (carModel != null) {
                        // In re-search mode the stored model is sent back instead of opening a
                        // screen. The model gets the order's VIN, is posted as a sticky event
                        // together with ReVinSearchEvent(0), and the current activity is finished.
                        if (isReSearch) {
                            carModel.vin = info.vin
                            EventBus.getDefault().postSticky(carModel)
                            EventBus.getDefault().post(ReVinSearchEvent(0))
                            mView.activity().finish()
                            return
                        }
                        EventTracker(mView.activity())
                            .param("来源", "历史订单")
                            .track("进入车型识别结果页")
                        openVinDivisionResult(info.vin, info.order_id, mView)
                    } else if (isReSearch) {
                        // A paid order with no stored model is recognized again only in re-search
                        // mode. Otherwise the result page loads it by VIN and order id.
                        recognizeVin(info.vin, info.order_id, mView, isReSearch)
                    } else {
                        openVinDivisionResult(info.vin, info.order_id, mView)
                    }
                }
                // For status 3 the stored model is passed into recognizeVinWithModel, so it can be
                // offered in the choose-a-model dialog when the server returns several models.
                3 -> {
                    val carModel = info.data
                    if (carModel == null) {
                        openVinDivisionResult(info.vin, info.order_id, mView)
                        return
                    }
                    recognizeVinWithModel(info.vin, info.order_id, mView, isReSearch, carModel)
                }
                else -> {}
            }
        }
    }

    /**
     * Opens OrderSureActivity for a result. When a result comes back, ResultCallback runs
     * recognizeVin with the VIN and order id carried in the returned intent, using the same
     * isReSearch flag.
     */
    private fun startOrderConfirm(info: VinOrderInfo, mView: BaseView, isReSearch: Boolean) {
        ResultStarter.startForResult(
            mView.activity(),
            Intent(mView.activity(), OrderSureActivity::class.java)
                .putExtra("payLabel", info.vin)
                .putExtra("payTip", "确认您的车架号")
                .putExtra("type", title)
                .putExtra("order_id", info.order_id)
                .putExtra("vin", info.vin)
        ).launch(ResultCallback(mView, isReSearch))
    }

    /**
     * Pressing the confirm button leads to requeryVin with this order's VIN and the given mode.
     */
    private fun showRefundDialog(info: VinOrderInfo, mView: BaseView, mode: Int) {
        DialogBuilder2(mView.activity())
            .setTitle("退款成功")
            .setMessageGravity(Gravity.CENTER)
            .setMessage("您查询的" + info.vin + "因查询失败已退款，是否重新查询?")
            .setMessageColor(R.color.gray_666666)
            .setMessageSize(15f)
            .setSureColor(R.color.blue_2a8cff)
            .setSureText2("重新查询")
            .setSureListener(RetryOrderClickListener(info, mView, mode))
            .create()
            .show()
    }

    /**
     * Only the VIN and mode are captured for the confirm button, because requerying needs nothing
     * else from the order.
     */
    private fun showClosedDialog(vin: String, mView: BaseView, mode: Int) {
        DialogBuilder2(mView.activity())
            .hideTitleBar()
            .setMessageGravity(Gravity.CENTER)
            .setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
            .setMessageColor(R.color.gray_666666)
            .setMessageSize(15f)
            .setSureColor(R.color.blue_2a8cff)
            .setSureText2("确定")
            .setSureListener(RequeryClickListener(vin, mView, mode))
            .create()
            .show()
    }

    /**
     * Posts the VIN as a sticky VinDivisionEvent, so a subscriber registered later still receives
     * it. The event is posted before the activity is finished or started.
     */
    private fun requeryVin(vin: String, mView: BaseView, mode: Int) {
        EventBus.getDefault().postSticky(VinDivisionEvent(vin))
        EventTracker(mView.activity())
            .param("来源", "车型订单列表页-重新查询")
            .track("进入车型")
        // Mode 0 closes the current screen, mode 1 opens VinDivisionActivity, and any other value
        // only posts the event.
        when (mode) {
            0 -> mView.activity().finish()
            1 -> AnkoInternals.internalStartActivity(mView.activity(), VinDivisionActivity::class.java, arrayOf())
        }
    }

    /**
     * An empty VIN returns without a request or any message. Otherwise the VIN is posted to the
     * recognize endpoint, and VinListCallback gets the parsed response. Errors show the HTTP error
     * UI and print the stack trace.
     */
    fun recognizeVin(vin: String, orderId: String, mView: BaseView, isReSearch: Boolean) {
        if (Util.isEmpty(vin)) {
            return
        }
        val request = HttpUtil.Builder("/api/inception/order_authorized/vin_recognize")
            .Params("vin", vin)
            .Obpost()
        request.applySchedulersLifeLoading(mView)
            .map(VinSearchMapper)
            .subscribe(VinListCallback(vin, orderId, mView, isReSearch), RecognizeErrorHandler(mView))
    }

    /**
     * Branches on how many models came back. Zero shows the unrecognized dialog. One either
     * returns the model (re-search) or opens the result page. More than one opens model filtering
     * in re-search mode, otherwise the result page.
     */
    fun handleRecognizeList(vin: String, orderId: String, mView: BaseView, isReSearch: Boolean, infoList: ArrayList<CarModelInfo>) {
        if (infoList.size == 0) {
            showUnrecognizedDialog(mView)
        } else if (infoList.size == 1) {
            // The single model is given the queried VIN, posted as a sticky event with
            // ReVinSearchEvent(0), and the activity is finished. The caller gets the model without
            // another screen.
            if (isReSearch) {
                val info = infoList[0]
                info.vin = vin
                EventBus.getDefault().postSticky(info)
                EventBus.getDefault().post(ReVinSearchEvent(0))
                mView.activity().finish()
            } else {
                EventTracker(mView.activity())
                    .param("来源", "车型识别支付页")
                    .track("进入车型识别结果页")
                openVinDivisionResult(vin, orderId, mView)
            }
        } else if (infoList.size > 1) {
            if (isReSearch) {
                openModelSelection(infoList, orderId, vin, mView, isReSearch)
            } else {
                openVinDivisionResult(vin, orderId, mView)
            }
        }
    }

    /**
     * Calls the same endpoint as recognizeVin, but VinDivisionCallback handles the response and
     * gets the order's stored model for the several-models case.
     */
    fun recognizeVinWithModel(vin: String, orderId: String, mView: BaseView, isReSearch: Boolean, data: CarModelInfo) {
        if (Util.isEmpty(vin)) {
            return
        }
        val request = HttpUtil.Builder("/api/inception/order_authorized/vin_recognize")
            .Params("vin", vin)
            .Obpost()
        request.applySchedulersLifeLoading(mView)
            .map(VinDivisionMapper)
            .subscribe(VinDivisionCallback(mView, isReSearch, vin, orderId, data), VinDivisionErrorHandler(mView))
    }

    /**
     * The dialog listener does nothing, so closing the dialog has no further effect.
     */
    fun showUnrecognizedDialog(mView: BaseView) {
        UIUtil.showTextDialog("", "VIN码无法识别,已申请退款", true, "", "确定", mView.activity(), EmptyDialogListener())
    }

    /**
     * Passes the VIN and order id as the "vin" and "order_id" extras.
     */
    fun openVinDivisionResult(vin: String, orderId: String, mView: BaseView) {
        AnkoInternals.internalStartActivity(mView.activity(), VinDivisionResultActivity::class.java, arrayOf("vin" to vin, "order_id" to orderId))
    }

    /**
     * Joins the modelId of every model with commas and passes that string to startCarModelFilter.
     * For example, ids 12, 34 and 56 become "12,34,56", one model gives just its id, and an empty
     * list gives an empty string.
     */
    fun openModelSelection(infos: List<CarModelInfo>, orderId: String, vin: String, mView: BaseView, isReSearch: Boolean) {
        val builder = StringBuilder()
        val size = infos.size
        for (i in 0 until size) {
            builder.append(infos[i].modelId)
            if (i < infos.size - 1) {
                builder.append(",")
            }
        }
        val s = builder.toString()
        startCarModelFilter(orderId, s, vin, isReSearch, mView.activity())
    }

    /**
     * The message names the previously chosen model. "Sure" keeps that model through
     * ConfirmModelClickListener, and "cancel" opens filtering over the full list through
     * SelectOtherClickListener.
     */
    private fun showSelectModelDialog(vin: String, orderId: String, mView: BaseView, isReSearch: Boolean, info: CarModelInfo, infoList: ArrayList<CarModelInfo>) {
        val modelName = info.modelName
        DialogBuilder2(mView.activity())
            .hideTitleBar()
            .setCancelButtonVisible(true)
            .setMessage(Html.fromHtml(MessageFormat.format("该VIN码对应多款车型，您此前查询该码时选定的车型为<font color='#2a8cff'>{0}</font>,是否需要选择其他车型？", modelName)))
            .setSureText2("就选这款")
            .setSureColor(R.color.blue_2a8cff)
            .setCancelText("选其他车型")
            .setSureListener(ConfirmModelClickListener(isReSearch, info, vin, mView))
            .setCancelListener(SelectOtherClickListener(mView, infoList, orderId, vin, isReSearch))
            .create()
            .show()
    }

    /**
     * Sends the ids string unchanged as "orders", with type "vin". DeleteCallback shows the server
     * message and runs the given function only when the status is true. Errors are only printed.
     */
    fun deleteOrders(ids: String, mView: BaseView, function: () -> Unit) {
        val request = HttpUtil.Builder("/pro/v1/order/delete")
            .Params("orders", ids)
            .Params("type", "vin")
            .Obpost()
        request.applySchedulersLifeLoading(mView)
            .map(OrderDeleteMapper)
            .subscribe(DeleteCallback(mView, function), ErrorPrinter)
    }

    /**
     * 订单项Binder（内部类）
     */
    class OrderItemBinder(val mContext: Context) {
        /**
         * 绑定基本信息
         */
        fun bindBasicInfo(holder: ViewHelper, item: VinOrderInfo) {
            holder.setText(com.peldevia.amoycar.R.id.tv_name, item.model_name)
            holder.setText(R.id.tv_id, "订单号 ${item.order_id}")
            holder.setText(R.id.tv_vin, item.vin)
            holder.setText(com.peldevia.amoycar.R.id.tv_date, item.format_time)
        }

        /**
         * 绑定状态信息
         */
        fun bindStatus(holder: ViewHelper, item: VinOrderInfo) {
            // The found views are cast directly, so the row layout must contain these ids as the
            // cast view types.
            val tvStatus = holder.findView<View>(R.id.tv_status) as TextView
            val llOperate = holder.findView<View>(R.id.ll_operate) as LinearLayout
            val tvOperate = holder.findView<View>(R.id.tv_operate) as TextView
            val vOperate = holder.findView<View>(R.id.v_operate)
            val tvRefundMsg = holder.findView<View>(R.id.tv_refund_msg) as TextView

            // 设置退款提示
            tvRefundMsg.text = item.refund_msg
            // The refund message is visible only when it is not blank and the status is -2. Every
            // other status hides it.
            tvRefundMsg.showOrGone(!item.refund_msg.isNullOrBlank() && item.status == -2)

            // 设置状态文本和颜色
            val statusText = statusTexts[item.status] ?: "未知状态：${item.status}"
            // A status code that is not in statusTexts shows its number, so status 5 reads as the
            // unknown-status label followed by 5.
            tvStatus.text = statusText

            // A missing color falls back to "#ffffff", which Color.parseColor accepts.
            val statusColor = statusColors[item.status] ?: "#ffffff"
            tvStatus.setTextColor(Color.parseColor(statusColor))

            // 配置操作按钮
            val drawable = GradientDrawable()
            // dip converts dp to pixels for this context's display, giving a 2 dp corner radius.
            drawable.cornerRadius = mContext.dip(2).toFloat()

            // Only status 1 shows the operate button, filled and outlined in the same blue with
            // white text. Every other status hides the button area.
            if (item.status == 1) {
                llOperate.showView()
                vOperate.goneView()
                drawable.setStroke(mContext.dip(1), Color.parseColor("#2a8cff"))
                drawable.setColor(Color.parseColor("#2a8cff"))
                llOperate.setBackgroundDrawable(drawable)
                tvOperate.text = "去支付"
                tvOperate.textColor = Color.parseColor("#ffffff")
            } else {
                llOperate.goneView()
            }
        }
    }

    /**
     * 确认车型点击监听器
     */
    class ConfirmModelClickListener(
        private val isReSearch: Boolean,
        private val info: CarModelInfo,
        private val vin: String,
        private val mView: BaseView
    ) : android.view.View.OnClickListener {
        /**
         * Acts only in re-search mode. It sends back the previously chosen model with the queried
         * VIN and finishes the activity. Otherwise the click has no effect here.
         */
        override fun onClick(v: android.view.View) {
            if (isReSearch) {
                info.vin = vin
                EventBus.getDefault().postSticky(info)
                EventBus.getDefault().post(ReVinSearchEvent(0))
                mView.activity().finish()
            }
        }
    }

    /**
     * 关闭提示弹框后重新查询点击监听器
     */
    class RequeryClickListener(
        private val vin: String,
        private val mView: BaseView,
        private val mode: Int
    ) : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View) {
            requeryVin(vin, mView, mode)
        }
    }

    /**
     * 重新查询点击监听器
     */
    class RetryOrderClickListener(
        private val info: VinOrderInfo,
        private val mView: BaseView,
        private val mode: Int
    ) : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View) {
            requeryVin(info.vin, mView, mode)
        }
    }

    /**
     * 结果回调监听器
     */
    class ResultCallback(
        private val mView: BaseView,
        private val isReSearch: Boolean
    ) : ResultListener {
        /**
         * Runs when OrderSureActivity returns a result. The VIN and order id are read from the
         * result intent, not from the original order.
         */
        override fun onResult(result: Intent) {
            recognizeVin(
                result.getStringExtra("vin"),
                result.getStringExtra("order_id"),
                mView,
                isReSearch
            )
        }
    }

    /**
     * VIN列表回调
     */
    class VinListCallback(
        private val vin: String,
        private val orderId: String,
        private val mView: BaseView,
        private val isReSearch: Boolean
    ) : Action1<BaseModel> {
        /**
         * A false status shows the server message. On success the "lists" field is parsed into car
         * models and passed to handleRecognizeList.
         */
        override fun call(t: BaseModel) {
            if (t.status) {
                // A missing "lists" field becomes an empty string.
                val s = JsonUtils.getString2(t.data, "lists") ?: ""
                val type = object : TypeToken<ArrayList<CarModelInfo>>() {}.type
                val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeWildcards(type)
                // If Gson gives null, for example for empty input, an empty list is used instead.
                // An empty list leads to the unrecognized dialog.
                val infoList = Gson().fromJson<ArrayList<CarModelInfo>>(s, rawType) ?: ArrayList()
                handleRecognizeList(vin, orderId, mView, isReSearch, infoList)
            } else {
                mView.showMessage(t.msg)
            }
        }
    }

    /**
     * VIN Division回调
     */
    class VinDivisionCallback(
        private val mView: BaseView,
        private val isReSearch: Boolean,
        private val vin: String,
        private val orderId: String,
        private val data: CarModelInfo
    ) : Action1<BaseModel> {
        /**
         * Parses "lists" the same way as VinListCallback. The branches differ: an empty list only
         * shows a message, and several models in re-search mode show the dialog built from the
         * stored model.
         */
        override fun call(t: BaseModel) {
            if (t.status) {
                val s = JsonUtils.getString2(t.data, "lists") ?: ""
                val type = object : TypeToken<ArrayList<CarModelInfo>>() {}.type
                val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeWildcards(type)
                val infoList = Gson().fromJson<ArrayList<CarModelInfo>>(s, rawType) ?: ArrayList()

                if (infoList.size == 0) {
                    mView.showMessage("暂未识别到该车型")
                } else if (infoList.size == 1) {
                    val info = infoList[0]
                    if (isReSearch) {
                        info.vin = vin
                        EventBus.getDefault().postSticky(info)
                        EventBus.getDefault().post(ReVinSearchEvent(0))
                        mView.activity().finish()
                    } else {
                        openVinDivisionResult(vin, orderId, mView)
                    }
                } else if (infoList.size > 1) {
                    if (!isReSearch) {
                        openVinDivisionResult(vin, orderId, mView)
                        return
                    }
                    // The model stored on the order is offered first, and the full server list is
                    // kept for picking another model.
                    showSelectModelDialog(vin, orderId, mView, isReSearch, data, infoList)
                }
            } else {
                mView.showMessage(t.msg)
            }
        }
    }

    /**
     * 选择其他车型点击监听器
     */
    class SelectOtherClickListener(
        private val mView: BaseView,
        private val list: ArrayList<CarModelInfo>,
        private val orderId: String,
        private val vin: String,
        private val isReSearch: Boolean
    ) : android.view.View.OnClickListener {
        /**
         * Starts model filtering over the full list and then finishes the current activity.
         * Returning from the filter screen does not come back to it.
         */
        override fun onClick(v: android.view.View) {
            EventTracker(mView.activity())
                .param("来源", "估值时选择车型的弹框")
                .track("进入配置选车页")
            openModelSelection(list, orderId, vin, mView, isReSearch)
            // The activity is finished after the filter screen has been started.
            mView.activity().finish()
        }
    }

    /**
     * 对话框监听器接口实现
     */
    class EmptyDialogListener : UIUtil.DialogLister {
        /**
         * Both buttons do nothing. This listener is passed only where no follow-up is needed.
         */
        override fun DoYesAction() {}
        override fun DoNoAction() {}
    }

    /**
     * VIN码识别响应转换为 BaseModel
     */
    object VinSearchMapper : Func1<String, BaseModel> {
        /**
         * Wraps the raw response string in BaseModel. The callbacks then read its status, msg and
         * data.
         */
        override fun call(t: String): BaseModel = BaseModel(t)
    }

    /**
     * VIN Division响应转换为 BaseModel
     */
    object VinDivisionMapper : Func1<String, BaseModel> {
        override fun call(t: String): BaseModel = BaseModel(t)
    }

    /**
     * 订单删除响应转换为 BaseModel
     */
    object OrderDeleteMapper : Func1<String, BaseModel> {
        override fun call(t: String): BaseModel = BaseModel(t)
    }

    /**
     * VIN码识别错误处理
     */
    class RecognizeErrorHandler(private val mView: BaseView) : Action1<Throwable> {
        /**
         * Shows the shared HTTP error UI for the activity and prints the stack trace. No retry is
         * done.
         */
        override fun call(t: Throwable) {
            HttpUtil.showError(mView.activity())
            t.printStackTrace()
        }
    }

    /**
     * VIN Division错误处理
     */
    class VinDivisionErrorHandler(private val mView: BaseView) : Action1<Throwable> {
        override fun call(t: Throwable) {
            HttpUtil.showError(mView.activity())
            t.printStackTrace()
        }
    }

    /**
     * 删除回调
     */
    class DeleteCallback(private val mView: BaseView, private val function: () -> Unit) : Action1<BaseModel> {
        /**
         * The server message is shown whether or not the delete succeeded. The caller's function
         * runs only when status is true.
         */
        override fun call(t: BaseModel) {
            mView.showMessage(t.msg)
            if (t.status) {
                function()
            }
        }
    }

    /**
     * 打印异常
     */
    object ErrorPrinter : Action1<Throwable> {
        /**
         * Only prints the stack trace, so a failed delete shows nothing to the user.
         */
        override fun call(t: Throwable) {
            t.printStackTrace()
        }
    }
}
