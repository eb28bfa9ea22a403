/*
 * Wraps the server calls for Taobao-data orders and sends the user to the next screen or dialog
 * based on each reply. The network methods all follow one pattern: post or get through
 * HttpUtil.Builder, wrap the raw reply in BaseModel, then report to mView and invoke the caller's
 * callback. createOrder leads into startPayment or handlePhoneInfo. loadOrderDetail hands the
 * parsed order to update first and then to handleStatus, which picks a dialog, a web report or the
 * query screen from the status string. The only mutable shared state is sourceType, which
 * startPayment reads on every call.
 */
package com.ralrevel.kotlin.modules.taobao

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.TaoBaoInfo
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
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import com.trello.rxlifecycle.android.ActivityEvent
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.lang.reflect.ParameterizedType

object TaoBaoOrderHelper {
    val bizCode = "21"
    /**
     * Being a var, a reassignment changes the "type" extra of every later startPayment call, not
     * just the current one.
     */
    var sourceType = "淘宝数据"
    /**
     * On success, f is passed along to startPayment or handlePhoneInfo and is not called directly
     * here.
     */
    fun createOrder(mView: BaseView, f: () -> Unit) {
        HttpUtil.Builder("pro/v1/taobao/create-order").Obpost()
                .applySchedulersLifeLoading(mView)
                .map { BaseModel(it) }
                .subscribe(Action1 {
                    when {
                        it.code == "0" -> {
                            // The !! throws if the reply lacks order_id or status; under RxJava
                            // that exception ends up in the error Action1 below, which shows the
                            // generic HttpUtil error.
                            val orderId = JsonUtils.getString2(it.data, "order_id")!!
                            val status = JsonUtils.getString2(it.data, "status")!!
                            val orderInfo = TaoBaoInfo()
                            orderInfo.orderId = orderId
                            // Status "1" goes to payment. Any other value, including an unexpected
                            // one, shows the pending-order toast and takes the handlePhoneInfo
                            // path with only orderId filled in.
                            if (status == "1") {
                                startPayment(orderInfo, mView, f)
                            } else {
                                ToastUtil2.show(mView.hostActivity, "您有待授权订单，可直接授权查询")
                                handlePhoneInfo(orderInfo, mView, f)
                            }
                        }
                        // Code "-2" shows its message in a one-button dialog. Every other non-"0"
                        // code is shown through mView.showMessage.
                        it.code == "-2" -> {
                            DialogBuilder2(mView.hostActivity).
                                    setSureColor(R.color.blue_2a8cff)
                                    .setSureText("我知道了")
                                    .hideCancelButton()
                                    .setMessage(it.msg)
                                    .setMessageGravity(Gravity.CENTER)
                                    .hideTitleBar()
                                    .create().show()
                        }
                        else -> {
                            mView.showMessage(it.msg)
                        }
                    }
                }, Action1 {
                    HttpUtil.showError(mView.hostActivity)
                    it.printStackTrace()
                })
    }

    /**
     * The getter builds a new Builder on every read, so params added by one caller never leak into
     * another request.
     */
    val orderListRequest: HttpUtil.Builder
        get() = HttpUtil.Builder("pro/v1/taobao/order-list")

    /**
     * The orders string is sent as-is; this method does no joining or checking.
     */
    fun deleteOrders(orders: String, mView: BaseView, f: () -> Unit) {
        HttpUtil.Builder("pro/v1/taobao/delete")
                .Params("orders", orders)
                .Obpost()
                .applySchedulersLifeLoading(mView)
                .map { BaseModel(it) }
                .filter { it.trueStatus(mView.hostActivity) }
                .subscribe(Action1 {
                    mView.showMessage(it.msg)
                    f()
                }, Action1 {
                    HttpUtil.showError(mView.hostActivity)
                    it.printStackTrace()
                })
    }

    /**
     * The refund request is sent only when the user taps the confirm button. Cancelling sends
     * nothing and never calls f.
     */
    fun showRefundConfirm(orderId: String, mView: BaseView, f: () -> Unit) {
        DialogBuilder2(mView.hostActivity).setSureColor(R.color.blue_2a8cff)
                .setSureText("确定")
                .setCancelText("取消")
                .setMessage("授权终止，费用将原路退回。是否确定退款？")
                .setMessageGravity(Gravity.CENTER)
                .hideTitleBar()
                .setSureListener(View.OnClickListener {
                    HttpUtil.Builder("pro/v1/taobao/refund")
                            .Params("order_id", orderId)
                            .Obpost()
                            .applySchedulersLifeLoading(mView)
                            .map { BaseModel(it) }
                            .filter { it.trueStatus(mView.hostActivity) }
                            .subscribe(Action1 {
                                mView.showMessage(it.msg)
                                f()
                            }, Action1 { it.printStackTrace() })
                }).create().show()
    }

    /**
     * refresh defaults to a no-op and is not called here; it is only forwarded to handleStatus.
     */
    fun loadOrderDetail(orderId: String, mView: BaseView, update: (TaoBaoInfo) -> Unit, refresh: () -> Unit = {}) {
        HttpUtil.Builder("pro/v1/taobao/order-detail")
                .Params("order_id", orderId)
                .Obget()
                .applySchedulersLifeLoading(mView)
                .map { BaseModel(it) }
                .filter { it.trueStatus(mView.hostActivity) }
                .subscribe(Action1 {
                    // Parse with the raw type when the token is a wildcard parameterized type
                    val gson = Gson()
                    // The token holds a plain class, not a ParameterizedType, so for TaoBaoInfo
                    // the else branch below is the one taken.
                    val type = object : TypeToken<TaoBaoInfo>() {}.type
                    val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                        type.rawType
                    } else {
                        TypeUtils.removeTypeWildcards(type)
                    }
                    val info: TaoBaoInfo = gson.fromJson(it.data, rawType)
                    // update runs before handleStatus, so the screen shows the new detail before
                    // any dialog or navigation that the status triggers.
                    update(info)
                    handleStatus(info, mView, refresh)
                }, Action1 {
                    HttpUtil.showError(mView.hostActivity)
                    it.printStackTrace()
                })
    }

    /**
     * A status that matches no branch, such as "1", does nothing. Dialogs here use
     * statusInfo.content as their text.
     */
    fun handleStatus(statusInfo: TaoBaoInfo, mView: BaseView, refresh: () -> Unit = {}) {
        when (statusInfo.status) {
            "3" -> {
                DialogBuilder2(mView.hostActivity).
                        setSureColor(R.color.blue_2a8cff)
                        .setSureText("确定")
                        .setMessage(statusInfo.content)
                        .hideCancelButton()
                        .setMessageGravity(Gravity.CENTER)
                        .hideTitleBar()
                        .create().show()
            }
            "2" -> {
                handlePhoneInfo(statusInfo, mView, refresh)
            }
            "4" -> {
                // The tracker records the source as the history order list, even when this method
                // is reached from another caller.
                EventTracker(mView.hostActivity).addParam("来源", "历史订单列表").send("进入淘宝报告页")
                mView.hostActivity.startActivity<SimpleWebViewActivity>("url" to statusInfo.reportUrl)
            }
            "-1", "-2" -> {
                DialogBuilder2(mView.hostActivity).setSureColor(R.color.blue_2a8cff)
                        .setSureText("再次查询").setCancelText("取消")
                        .setMessage(statusInfo.content)
                        .setMessageGravity(Gravity.CENTER)
                        .hideTitleBar()
                        .setSureListener(View.OnClickListener {
                            // If TaoBaoQueryActivity is already on the stack, a second copy is not
                            // started. The order is posted on the default EventBus instead, where
                            // that activity can pick it up.
                            if (!ActivityStack.contains(TaoBaoQueryActivity::class.java)) {
                                mView.hostActivity.startActivity<TaoBaoQueryActivity>()
                            } else {
                                EventBus.getDefault().post(statusInfo)
                            }
                        })
                        .create().show()
            }
            "-4" -> {
                // Same navigation as the "-1"/"-2" case. Only the button text differs.
                DialogBuilder2(mView.hostActivity).setSureColor(R.color.blue_2a8cff)
                        .setSureText("确定").setCancelText("取消")
                        .setMessage(statusInfo.content)
                        .setMessageGravity(Gravity.CENTER)
                        .hideTitleBar()
                        .setSureListener(View.OnClickListener {
                            if (!ActivityStack.contains(TaoBaoQueryActivity::class.java)) {
                                mView.hostActivity.startActivity<TaoBaoQueryActivity>()
                            } else {
                                EventBus.getDefault().post(statusInfo)
                            }
                        })
                        .create().show()
            }
        }
    }

    fun startPayment(statusInfo: TaoBaoInfo, mView: BaseView, refresh: () -> Unit = {}) {
        EventTracker(mView.hostActivity).addParam("来源", "淘宝数据页点击查询").send("进入淘宝数据支付页")
        val activity = mView.hostActivity
        // Each pair becomes a Bundle extra, e.g. type=sourceType and order_id=statusInfo.orderId,
        // which OrderSureActivity receives.
        val params = arrayOf("type" to sourceType, "order_id" to statusInfo.orderId)
        QQResult.startActivityWith(activity, OrderSureActivity::class.java)
                .fill(Bundle().pair(params))
                .startForResult(object : OnResultListener {
                    // Runs when the payment screen returns a result. It refreshes first, then
                    // continues to handlePhoneInfo with the same order.
                    override fun onResult(data: Intent?) {
                        refresh()
                        handlePhoneInfo(statusInfo, mView, refresh)
                    }
                }, object : FinishListener {
                    // Runs when the payment screen finishes without a result, so the caller still
                    // refreshes but goes no further.
                    override fun onFinish() {
                        refresh()
                    }
                })
    }

    fun handlePhoneInfo(phoneInfo: TaoBaoInfo, mView: BaseView, refresh: () -> Unit = {}) {
    }

    /**
     * The loading UI is wired by hand here rather than through applySchedulersLifeLoading. The
     * request is bound to the host's DESTROY event, so the callbacks stop after the activity is
     * destroyed.
     */
    fun updateTaskId(orderId: String, taskId: String, mView: BaseView, refresh: () -> Unit) {
        HttpUtil.Builder("pro/v1/taobao/update-task-id")
                .Params("order_id", orderId)
                .Params("task_id", taskId)
                .Obpost()
                .compose(mView.bindActivityEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Action0 { mView.showLoading() })
                .doAfterTerminate(Action0 { mView.hideLoading() })
                .doOnError(Action1<Throwable> { mView.hideLoading() })
                .map { BaseModel(it) }
                .subscribe(Action1 {
                    // The reply code is not read. refresh runs on success and on error alike, so
                    // the caller re-reads state once the request ends either way.
                    refresh()
                }, Action1 {
                    refresh()
                    it.printStackTrace()
                })
    }
}
