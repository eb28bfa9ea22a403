/*
 * Handles the server calls and screen reactions for carrier-report orders: deleting, refunding,
 * loading details, updating a task id, and acting on an order's status. Each request runs through
 * applySchedulersLifeLoading bound to the given view and is wrapped in BaseModel. Most requests
 * also drop any response whose trueStatus check fails, so the caller's callback runs only on
 * accepted replies. loadOrderDetail parses the reply into PhoneInfo, gives it to update and then
 * passes it to handleStatus. handleStatus picks a dialog, the payment-confirm screen, the web
 * report or a re-query based on the status code.
 */
package com.ralrevel.kotlin.modules.phone_info

import android.os.Bundle
import android.view.Gravity
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.PhoneInfo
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
import com.peldevia.viewlibrary.mvp.BaseView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType

object CarrierOrderHelper {

    /**
     * Sent as the "type" extra to OrderSureActivity in startOrderSure.
     */
    val reportType = "运营商报告"

    val pageSize = "20"

    /**
     * orders goes to the server as one "orders" parameter. f runs only after the reply passes
     * trueStatus, and a network error shows the generic error without calling f.
     */
    fun deleteOrder(orders:String,mView: BaseView,f: () -> Unit){
        val build = HttpUtil.Builder("pro/v1/carrier/delete")
                .Params("orders", orders)
                .Obpost()
        build.applySchedulersLifeLoading(mView)
                .map { BaseModel(it) }
                .filter { it.trueStatus(mView.hostActivity) }
                .subscribe({
                    mView.showMessage(it.msg)
                    f()
                }, {
                    HttpUtil.showError(mView.hostActivity)
                    it.printStackTrace()
                })
    }

    /**
     * The refund request is sent only when the user taps the confirm button. Cancelling closes the
     * dialog without any request.
     */
    fun showRefundDialog(orderId: String,mView: BaseView,f: () -> Unit){
        DialogBuilder2(mView.hostActivity)
                .setSureColor(R.color.blue_2a8cff)
                .setSureText("确定")
                .setCancelText("取消")
                .setMessage("授权终止，费用将原路退回。是否确定退款")
                .setMessageGravity(Gravity.CENTER)
                .hideTitleBar()
                .setSureListener {
                    HttpUtil.Builder("pro/v1/carrier/refund")
                            .Params("order_id", orderId)
                            .Obpost()
                            .applySchedulersLifeLoading(mView)
                            .map { BaseModel(it) }
                            .filter { it.trueStatus(mView.hostActivity) }
                            .subscribe({
                                mView.showMessage(it.msg)
                                f()
                            }, {
                                // Failures here are only printed: no error message is shown and f
                                // is not run.
                                it.printStackTrace()
                            })
                }
                .create()
                .show()
    }

    /**
     * refresh defaults to a no-op and is passed on to handleStatus, which hands it to the
     * order-confirm flow.
     */
    fun loadOrderDetail(orderId: String,mView: BaseView,update:(info: PhoneInfo)->Unit,refresh: () -> Unit = {}){
        HttpUtil.Builder("pro/v1/carrier/order-detail")
                .Params("order_id",orderId)
                .Obget()
                .applySchedulersLifeLoading(mView)
                .map { BaseModel(it) }
                .filter { it.trueStatus(mView.hostActivity) }
                .subscribe({
                    val data = it.data
                    val type = object : TypeToken<PhoneInfo>() {}.getType()
                    // Parameterized types that qualify are parsed by their raw type
                    val jsonType = if (type is ParameterizedType && TypeUtils.useRawType(type)) type.rawType else TypeUtils.normalize(type)
                    val info =  Gson().fromJson<PhoneInfo>(data, jsonType)
                    // update runs before handleStatus, so the caller sees the new info before any
                    // dialog opens or navigation starts.
                    update(info)
                    handleStatus(info,mView,refresh)
                }, {
                    HttpUtil.showError(mView.hostActivity)
                    it.printStackTrace()
                })
    }

    /**
     * Status codes not listed below, such as "-3", fall through with no action.
     */
    fun handleStatus(statusInfo: PhoneInfo,mView: BaseView,refresh: () -> Unit = {}){
        when (statusInfo.status){
            "1"->startOrderSure(statusInfo,mView,refresh)
            "2"->onStatusRefresh(statusInfo,mView,refresh)
            "3"->{
                // Status "3" only shows the server's content with a single confirm button and does
                // nothing else.
                DialogBuilder2(mView.hostActivity)
                        .setSureColor(R.color.blue_2a8cff)
                        .setSureText("确定")
                        .setMessage(statusInfo.content)
                        .hideCancelButton()
                        .setMessageGravity(Gravity.CENTER)
                        .hideTitleBar()
                        .create().show()
            }
            "4"->{
                // Status "4" records the entry with a fixed source value, then opens the report
                // URL in a web view.
                EventTracker(mView.hostActivity)
                        .putParam("来源","历史订单列表")
                        .track("进入运营商结果页")
                mView.hostActivity.startActivity<SimpleWebViewActivity>("url" to statusInfo.reportUrl)

            }
            "-1","-2"->{
                DialogBuilder2(mView.hostActivity)
                        .setSureColor(R.color.blue_2a8cff)
                        .setSureText("再次查询")
                        .setCancelText("取消")
                        .setMessage(statusInfo.content)
                        .setMessageGravity(Gravity.CENTER)
                        .hideTitleBar()
                        .setSureListener {
                            // If a PhoneInfoQueryActivity is already on the stack, the info is
                            // posted over EventBus to that instance instead of opening a second
                            // one.
                            if (!ActivityStack.contains(PhoneInfoQueryActivity::class.java))
                                mView.hostActivity.startActivity<PhoneInfoQueryActivity>("info" to statusInfo)
                            else
                                EventBus.getDefault().post(statusInfo)
                        }.create()
                        .show()
            }

            "-4"->{
                // Status "-4" behaves like "-1"/"-2", but its confirm button reads "确定" instead of
                // "再次查询".
                DialogBuilder2(mView.hostActivity)
                        .setSureColor(R.color.blue_2a8cff)
                        .setSureText("确定")
                        .setCancelText("取消")
                        .setMessage(statusInfo.content)
                        .setMessageGravity(Gravity.CENTER)
                        .hideTitleBar().
                        setSureListener {
                            if (!ActivityStack.contains(PhoneInfoQueryActivity::class.java))
                                mView.hostActivity.startActivity<PhoneInfoQueryActivity>("info" to statusInfo)
                            else
                                EventBus.getDefault().post(statusInfo)
                        }.create().show()

            }
        }
    }

    fun onStatusRefresh(phoneInfo: PhoneInfo,mView: BaseView, refresh: () -> Unit = {}){
    }

    /**
     * The order id and reportType are passed as extras. refresh runs both when a result comes back
     * and when the confirm screen finishes.
     */
    fun startOrderSure(statusInfo: PhoneInfo,mView: BaseView, refresh: () -> Unit = {}) {
        val params = arrayOf("type" to reportType, "order_id" to statusInfo.orderId)
        QQResult.startActivityWith(mView.hostActivity, OrderSureActivity::class.java)
                .fill(Bundle().pair(params))
                .start(OnResultListener { refresh();  onStatusRefresh(statusInfo,mView,refresh)}, FinishListener { refresh() })
    }


    fun updateTaskId(orderId: String,taskId: String,mView: BaseView, refresh: () -> Unit){
        // Unlike the other requests, this one has no trueStatus filter. refresh runs on success,
        // on a rejected reply and on a network error alike.
        HttpUtil.Builder("pro/v1/carrier/update-task-id")
                .Params("order_id", orderId)
                .Params("task_id", taskId)
                .Obpost()
                .applySchedulersLifeLoading(mView)
                .map { BaseModel(it) }
                .subscribe({
                    refresh()
                },{
                    refresh()
                    it.printStackTrace()
                })
    }
}
