/*
 * Drives verification orders through a set of HTTP endpoints under one path prefix. create-order
 * posts the user's details and passes the returned order id to the payment screen, delete removes
 * orders, and order-detail is read both to show a record and, after payment, to choose between
 * opening the report and showing a message. Each request is wrapped by applySchedulersLifeLoading
 * with the given view and turned into a BaseModel, and most then pass through trueStatus before
 * their success branch runs. Payment is launched through QQResult, whose result callback runs the
 * refresh and clear lambdas and then, 200 ms later, checkPayResult, while handleAuthStatus routes
 * a parsed status to payment, report or dialog.
 */
package com.ralrevel.kotlin.modules.authentication

import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.AuthenticationInfo
import com.branerio.qqresult.FinishListener
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.branerio.qqresult.pair
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ActivityStack
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.ParameterizedType

/**
 * Real-name verification orders: creating, deleting and querying orders, payment and the report.
 */
object AuthenticationFlow {

    /**
     * Sent as the "type" extra to OrderSureActivity by startOrderSureActivity, and returned by
     * getAuthenticationType.
     */
    private const val authenticationType: String = "实名验证"

    /**
     * No request in this object uses it; it is only returned by getCategoryId.
     */
    private val categoryId: String = "24"

    fun getAuthenticationType(): String {
        return authenticationType
    }

    fun getCategoryId(): String {
        return categoryId
    }

    /** Builds the order-list request. */
    fun newOrderListRequest(): HttpUtil.Builder {
        // No parameters are set here, so any paging or filtering must be added to the returned
        // builder before it is sent.
        return HttpUtil.Builder("/pro/v1/checkupi/order-list")
    }

    /**
     * Creates an order and, on success, goes straight to payment. f becomes the refresh callback
     * of startOrderSureActivity and clear its clear callback, so neither runs until the payment
     * screen reports back.
     */
    fun submitAuthentication(name: String, id_card: String, user_mobile: String, mView: BaseView, f: () -> Unit, clear: () -> Unit) {
        HttpUtil.Builder("/pro/v1/checkupi/create-order")
                .Params("name", name)
                .Params("id_no", id_card)
                .Params("user_mobile", user_mobile)
                .Obpost()
                .applySchedulersLifeLoading(mView)
                .map { BaseModel(it) }
                .subscribe({ baseModel ->
                    if (baseModel.code == "2000") {
                        val data = baseModel.data
                        // The order id is the only server value copied into the info; name, id
                        // number and phone come from the arguments.
                        val orderId = JsonUtils.getString2(data, "order_id")!!
                        val info = AuthenticationInfo().also {
                            it.idNo=id_card
                            it.name=name
                            it.orderId=orderId
                            it.tel=user_mobile
                        }
                        // The tracking event is recorded before navigation, so it is logged even
                        // if the payment screen is then left without paying.
                        EventTracker(mView.hostActivity).put("来源", "实名验证页点击查询")
                                .track("进入实名验证支付页")
                        startOrderSureActivity(info, mView, f, clear)
                    } else {
                        // Any code other than "2000" lands here and shows the server's msg; this
                        // request does not go through trueStatus.
                        mView.showMessage(baseModel.msg)
                    }
                }, { throwable ->
                    HttpUtil.showError(mView.hostActivity)
                    // On a network or parsing failure the generic HttpUtil error is shown, and f
                    // and clear are never called.
                    throwable.printStackTrace()
                })
    }

    /**
     * orders is sent as one form value, so several ids must already be joined into one string. f
     * runs only after trueStatus accepts the response and the message has been shown.
     */
    fun deleteOrders(orders: String, mView: BaseView, f: () -> Unit) {
        HttpUtil.Builder("/pro/v1/checkupi/delete")
                .Params("orders", orders)
                .Obpost()
                .applySchedulersLifeLoading(mView)
                .map { BaseModel(it) }
                .filter { baseModel -> baseModel.trueStatus(mView.hostActivity) }
                .subscribe({ baseModel ->
                    mView.showMessage(baseModel.msg)
                    f()
                }, { throwable ->
                    HttpUtil.showError(mView.hostActivity)
                    throwable.printStackTrace()
                })
    }

    /** Loads the order detail, pushes the parsed info to [update], then branches on the report
     * status via [handleAuthStatus]. */
    fun loadOrderDetail(order_id: String, mView: BaseView, update: (AuthenticationInfo) -> Unit, refresh: () -> Unit = {}) {
        HttpUtil.Builder("/pro/v1/checkupi/order-detail")
                .Params("order_id", order_id)
                .Obget()
                .applySchedulersLifeLoading(mView)
                .map { BaseModel(it) }
                .filter { baseModel -> baseModel.trueStatus(mView.hostActivity) }
                .subscribe({ baseModel ->
                    val data = baseModel.data
                    // The token captures AuthenticationInfo as a reflective Type; the branch below
                    // decides which form of it Gson parses data into.
                    val type = object : TypeToken<AuthenticationInfo>() {}.type
                    // Wildcard parameterized types are read as their raw type
                    val resolvedType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                        type.rawType
                    } else {
                        TypeUtils.removeTypeWildcards(type)
                    }
                    val info: AuthenticationInfo = Gson().fromJson(data, resolvedType)
                    // update runs before handleAuthStatus, so the caller already holds the parsed
                    // info when a dialog or new screen opens.
                    update(info)
                    // refresh is forwarded so that, for status "1", it reaches the payment
                    // screen's callbacks.
                    handleAuthStatus(info, mView, refresh)
                }, { throwable ->
                    HttpUtil.showError(mView.hostActivity)
                    throwable.printStackTrace()
                })
    }

    /** Branches on the order status: "1" starts payment, "4" opens the report,
     * "3", "-1", "-2" and "-4" show the status message in a dialog. */
    fun handleAuthStatus(statusInfo: AuthenticationInfo, mView: BaseView, refresh: () -> Unit = {}) {
        // A status not listed, including null, falls to the empty else branch and nothing happens.
        when (statusInfo.status) {
            "1" -> {
                EventTracker(mView.hostActivity).put("来源", "实名验证点击待支付订单")
                        .track("进入实名验证支付页")
                // clear keeps its empty default here, so only refresh runs when payment returns.
                startOrderSureActivity(statusInfo, mView, refresh)
            }
            "3" -> {
                DialogBuilder2(mView.hostActivity).setSureColor(R.color.blue_2a8cff).setSureText("确定")
                        .setMessage(statusInfo.content).hideCancelButton().setMessageGravity(Gravity.CENTER)
                        .hideTitleBar().create().show()
            }
            "4" -> {
                EventTracker(mView.hostActivity).put("来源", "历史订单列表").track("进入实名验证结果页")
                // Opens the report with reportUrl as the "url" extra; checkPayResult opens the
                // same screen with the same extra.
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(mView.hostActivity, SimpleWebViewActivity::class.java,
                        arrayOf<Pair<String, Any?>>("url" to statusInfo.reportUrl))
            }
            "-1", "-2" -> {
                DialogBuilder2(mView.hostActivity).setSureColor(R.color.blue_2a8cff).setSureText("再次查询").setCancelText("取消")
                        .setMessage(statusInfo.content).setMessageGravity(Gravity.CENTER).hideTitleBar()
                        .setSureListener(View.OnClickListener {
                            // If a query screen is already on the stack, the info is posted on the
                            // default EventBus instead of starting a second one, so that screen
                            // only reacts if it is subscribed to AuthenticationInfo events.
                            if (!ActivityStack.hasActivity(AuthenticationQueryActivity::class.java)) {
                                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(mView.hostActivity, AuthenticationQueryActivity::class.java,
                                        arrayOf<Pair<String, Any?>>("info" to statusInfo))
                            } else {
                                EventBus.getDefault().post(statusInfo)
                            }
                        }).create().show()
            }
            "-4" -> {
                // Same action as the "-1"/"-2" branch; only the confirm button text differs.
                DialogBuilder2(mView.hostActivity).setSureColor(R.color.blue_2a8cff).setSureText("确定").setCancelText("取消")
                        .setMessage(statusInfo.content).setMessageGravity(Gravity.CENTER).hideTitleBar()
                        .setSureListener(View.OnClickListener {
                            if (!ActivityStack.hasActivity(AuthenticationQueryActivity::class.java)) {
                                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(mView.hostActivity, AuthenticationQueryActivity::class.java,
                                        arrayOf<Pair<String, Any?>>("info" to statusInfo))
                            } else {
                                EventBus.getDefault().post(statusInfo)
                            }
                        }).create().show()
            }
            else -> {
            }
        }
    }

    fun startOrderSureActivity(statusInfo: AuthenticationInfo, mView: BaseView, refresh: () -> Unit = {}, clear: () -> Unit = {}) {
        // The order id travels as the "order_id" extra next to the type string, so
        // OrderSureActivity receives the order.
        val params = arrayOf<Pair<String, Any?>>("type" to authenticationType, "order_id" to statusInfo.orderId)
        QQResult.startActivityWith(mView.hostActivity, OrderSureActivity::class.java)
                .fill(Bundle().pair(params))
                .start(
                        OnResultListener {
                            // On a result, refresh and then clear run before the payment check is
                            // queued.
                            refresh()
                            clear()
                            // The check is posted 200 ms later on a Handler bound to the calling
                            // thread's looper instead of running inside the result callback.
                            Handler().postDelayed({
                                checkPayResult(statusInfo.orderId, mView)
                            }, 200)
                        },
                        FinishListener {
                            // The finish callback runs only refresh; clear and checkPayResult are
                            // tied to the result callback.
                            refresh()
                        }
                )
    }

    fun checkPayResult(order_id: String, mView: BaseView) {
        // Same endpoint as loadOrderDetail but with page_from set to "pay". Only status,
        // report_url and content are read from the raw data, and no full AuthenticationInfo is
        // parsed.
        HttpUtil.Builder("/pro/v1/checkupi/order-detail")
                .Params("order_id", order_id)
                .Params("page_from", "pay")
                .Obget()
                .applySchedulersLifeLoading(mView)
                .map { BaseModel(it) }
                .filter { baseModel -> baseModel.trueStatus(mView.hostActivity) }
                .subscribe({ baseModel ->
                    val data = baseModel.data
                    val status = JsonUtils.getString2(data, "status")
                    // Example: status "4" with a report_url opens the report, while status "1" or
                    // any other value shows the content text as a message.
                    if (status == "4") {
                        val reportUrl = JsonUtils.getString2(data, "report_url")!!
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(mView.hostActivity, SimpleWebViewActivity::class.java,
                                arrayOf<Pair<String, Any?>>("url" to reportUrl))
                    } else {
                        mView.showMessage(JsonUtils.getString2(data, "content"))
                    }
                }, { throwable ->
                    HttpUtil.showError(mView.hostActivity)
                    // As in the other requests, failures only show the generic error and print the
                    // stack trace, so no report or message follows.
                    throwable.printStackTrace()
                })
    }
}
