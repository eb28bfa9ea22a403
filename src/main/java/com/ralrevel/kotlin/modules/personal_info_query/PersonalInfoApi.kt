/*
 * Wraps the personal-info order endpoints and acts on their results for a host `BaseView`. Each
 * request shows loading tied to the view's lifecycle, wraps the response in `BaseModel` and drops
 * non-success responses in `trueStatus`, so callbacks run only on success. `loadOrderDetail`
 * parses an order and hands it to `handleStatus`, which picks a screen or dialog by status.
 * Payment goes through `openOrderSure`, which re-checks the order with `queryOrderStatus` once the
 * payment screen returns a result.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.PersonalInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.branerio.result.ActivityResultLauncher
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ActivityStack
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import com.trello.rxlifecycle.android.ActivityEvent
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import rx.Observable

object PersonalInfoApi {
    /**
     * Sent as the "type" extra when opening `OrderSureActivity`; it is readable anywhere but can
     * only be set inside this object.
     */
    var queryType = "个人信息查询"
        private set
    var pageCode = "17"
        private set
    /**
     * Passes the parsed order to `function` before `handleStatus` runs, so the caller can update
     * its own UI before any navigation or dialog. On a failed or rejected request, `function` is
     * never called.
     */
    fun loadOrderDetail(orderId: String, mView: BaseView, function: (PersonalInfo) -> Unit) {
        HttpUtil.Builder("pro/v1/personal/order-detail")
            .Params("order_id", orderId)
            .Obget()
            .applySchedulersLifeLoading(mView)
            .map { BaseModel(it) }
            .filter { it.trueStatus(mView.hostActivity) }
            .subscribe({
                val data = it.data
                val type = object : TypeToken<PersonalInfo>() {}.type
                // `PersonalInfo` is a plain class, so this line only changes the type when the
                // token is parameterized or holds wildcards.
                val rawType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.stripWildcards(type)
                val info = Gson().fromJson<PersonalInfo>(data, rawType)
                function(info)
                handleStatus(info, mView)
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Dispatches on `status`. Any status other than "1", "2", "3", "-1", "-2" or "-4" does
     * nothing.
     */
    fun handleStatus(statusInfo: PersonalInfo, mView: BaseView) {
        when (statusInfo.status) {
            "1" -> {//支付

                EventTracker(mView.hostActivity)
                    .addParam("来源", "伽马反欺诈点击待支付订单")
                    .track("进入伽马反欺诈支付页")
                openOrderSure(statusInfo.orderId, mView)
            }
            "2" -> {//结果

                EventTracker(mView.hostActivity)
                    .addParam("来源", "历史订单")
                    .track("进入个人信息结果页")
                mView.hostActivity.startActivity<SimpleWebViewActivity>(
                    "url" to statusInfo.reportUrl
                )
            }
            "3" -> {//提示
                DialogBuilder2(mView.hostActivity)
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureText("确定")
                    .setMessage(statusInfo.content)
                    .hideCancelButton()
                    .setMessageGravity(Gravity.CENTER)
                    .hideTitleBar()
                    .create().show()
           }
            "-1", "-2" -> {
                DialogBuilder2(mView.hostActivity)
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureText("再次查询")
                    .setCancelText("取消")
                    .setMessage(statusInfo.content)
                    .setMessageGravity(Gravity.CENTER)
                    .hideTitleBar()
                    .setSureListener(PersonalInfoQueryClickListener(mView, statusInfo))
                    .create().show()
            }
            "-4" -> {

                DialogBuilder2(mView.hostActivity)
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureText("确定")
                    .setCancelText("取消")
                    .setMessage(statusInfo.content)
                    .setMessageGravity(Gravity.CENTER)
                    .hideTitleBar()
                    .setSureListener(PersonalInfoDetailClickListener(mView, statusInfo))
                    .create().show()
            }
        }
    }

    /**
     * `orders` is sent as one form value. On success, the server message is shown before
     * `function` runs.
     */
    fun deleteOrder(orders: String, mView: BaseView, function: () -> Unit) {
        HttpUtil.Builder("pro/v1/personal/delete")
            .Params("orders", orders)
            .Obpost()
            .applySchedulersLifeLoading(mView)
            .map { BaseModel(it) }
            .filter { it.trueStatus(mView.hostActivity) }
            .subscribe({
                mView.showMessage(it.msg)
                function()
            }, {
                it.printStackTrace()
            })
    }

    /**
     * `function` defaults to a no-op, so `handleStatus` can call this without a callback.
     */
    fun openOrderSure(orderId: String, mView: BaseView, function: () -> Unit = {}) {
        val context: Context = mView.hostActivity
        ActivityResultLauncher
            .with(context)
            .startForResult(
                Intent(context, OrderSureActivity::class.java),
                "type" to queryType,
                "order_id" to orderId
            )
            .compose(mView.bindActivityEvent<Intent>(ActivityEvent.DESTROY))
            .subscribe({
                function()
                queryOrderStatus(orderId, mView, function)
            }, {
                it.printStackTrace()
                function()
            })
    }

    /**
     * The `function` argument is not invoked anywhere in this body.
     */
    fun queryOrderStatus(orderId: String, mView: BaseView, function: () -> Unit) {
        HttpUtil.Builder("pro/v1/personal/get-order-status")
            .Params("order_id", orderId)
            .Obget()
            .applySchedulersLifeLoading(mView)
            .map { BaseModel(it) }
            .filter { it.trueStatus(mView.hostActivity) }
            .subscribe({
                val data = it.data
                // Only status "2" opens the report. Any other status just shows the server's
                // `content` text.
                if (JsonUtils.getString(data, "status") == "2") {
                    EventTracker(mView.hostActivity)
                        .addParam("来源", "个人信息查询支付" )
                        .track("进入个人信息结果页")
                    mView.hostActivity.startActivity<SimpleWebViewActivity>(
                        "url" to JsonUtils.getString(data, "report_url")!!

                    )
                } else {
                    mView.showMessage(JsonUtils.getString(data, "content"))
                }
            }, {
                it.printStackTrace()
            })
    }

    /**
     * If no `PersonalInfoQueryActivity` is on the stack, it is started with the order as the
     * "info" extra. Otherwise the order is posted on the default `EventBus` instead of opening a
     * second instance.
     */
    class PersonalInfoQueryClickListener(val mView: BaseView, val statusInfo: PersonalInfo) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (!ActivityStack.contains(PersonalInfoQueryActivity::class.java)) {
                mView.hostActivity.startActivity<PersonalInfoQueryActivity>("info" to statusInfo)
            } else {
                EventBus.getDefault().post(statusInfo)
            }
        }
    }

    /**
     * Behaves the same as `PersonalInfoQueryClickListener`; here it is attached to the confirm
     * button of the "-4" dialog.
     */
    class PersonalInfoDetailClickListener(val mView: BaseView, val statusInfo: PersonalInfo) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (!ActivityStack.contains(PersonalInfoQueryActivity::class.java)) {
                mView.hostActivity.startActivity<PersonalInfoQueryActivity>("info" to statusInfo)
            } else {
                EventBus.getDefault().post(statusInfo)
            }
        }
    }
}
