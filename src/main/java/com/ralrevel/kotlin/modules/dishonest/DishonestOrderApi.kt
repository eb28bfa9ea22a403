/*
 * Sends the dishonest order requests and turns their results into dialogs, EventBus posts or new
 * screens. createOrder and the status branches both lead to startOrderSure, which passes
 * queryTitle and the order id to OrderSureActivity. loadOrderDetail parses the order and hands it
 * to showStatusDialog, which acts on the status string. Every request wraps its response in
 * BaseModel, and every failure goes to HttpUtil.showError and then printStackTrace. The only state
 * is queryTitle and queryCode, which anyone can read but only this object can set.
 */
package com.ralrevel.kotlin.modules.dishonest

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.DishonestInfo
import com.branerio.qqresult.QQResult
import com.branerio.qqresult.pair
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ActivityStack
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.getString2
import com.peldevia.viewlibrary.mvp.BaseView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType

object DishonestOrderApi {

    /**
     * Sent as the "type" extra to OrderSureActivity in startOrderSure.
     */
    var queryTitle = "被执行人查询"
        private set
    /**
     * Like queryTitle, other code can read it but not change it.
     */
    var queryCode = "22"
        private set
    /**
     * 查询所有自己下的订单
     * */
    fun orderListRequest(): HttpUtil.Builder {
        // Returns the builder without sending it, so the caller picks the method, adds parameters
        // and subscribes.
        return HttpUtil.Builder("pro/v1/dishonest/order-list")
    }

    /**
     * 创建订单
     * */
    fun createOrder(name: String, id_card: String, mView: BaseView, f: () -> Unit) {
        // Posts name and id_no, then branches on the response code string instead of filtering
        // through trueStatus, so codes "0" and "-2" each get their own handling.
        HttpUtil
                .Builder("pro/v1/dishonest/create-order")
                .Params("name", name)
                .Params("id_no", id_card)
                .Obpost().applySchedulersLifeLoading(mView)
            .map{ BaseModel(it) }
            .subscribe({
                if (it.code == "0") {
                    val data = it.data
                    // The order_id must be present: if getString2 gives null, the !! throws inside
                    // this success callback.
                    val order_id = data.getString2("order_id")!!
                    // Builds the info from the submitted values plus the new order id, so payment
                    // can start without a detail request.
                    val queryInfo = DishonestInfo().also {
                        it.idNo = id_card
                        it.name = name
                        it.orderId = order_id
                    }
                    EventTracker(mView.hostActivity).put("来源", "被执行人查询页点击查询")
                        .track("进入被执行人查询支付页")
                    // f becomes startOrderSure's refresh, so it runs when either launch callback
                    // fires.
                    startOrderSure(queryInfo, mView, f)
                } else if (it.code == "-2") {
                    // Code "-2" shows the server message in a single-button centred dialog rather
                    // than through showMessage.
                    DialogBuilder2(mView.hostActivity).setSureColor(R.color.blue_2a8cff)
                        .setSureText("我知道了").hideCancelButton()
                        .setMessage(it.msg)
                        .setMessageGravity(
                            Gravity.CENTER
                        ).hideTitleBar().create().show()
                } else {
                    mView.showMessage(it.msg)
                }
            }, {
                HttpUtil.showError(mView.hostActivity)
                it.printStackTrace()
            })
    }

    /**
     * orders goes up as one string parameter. Only responses that pass trueStatus reach the
     * success callback, which shows msg and then runs f.
     */
    fun deleteOrders(
        orders: String, mView: BaseView, f: () -> Unit
    ) {
        HttpUtil
                .Builder("pro/v1/dishonest/delete")
                .Params("orders", orders)
                .Obpost().applySchedulersLifeLoading(mView)
            .map{ BaseModel(it) }
            .filter{ it.trueStatus(mView.hostActivity) }
            .subscribe({
                mView.showMessage(it.msg)
                f.invoke()
            }, {
                HttpUtil.showError(mView.hostActivity)
                it.printStackTrace()
            })
    }

    /**
     * Fetches one order by GET, parses it, then calls update before showStatusDialog, so the
     * caller has the new detail before any dialog or navigation.
     */
    fun loadOrderDetail(
        order_id: String, mView: BaseView,
        update: (it: DishonestInfo) -> Unit, refresh: () -> Unit = {}
    ) {
        HttpUtil
                .Builder("pro/v1/dishonest/order-detail")
                .Params("order_id", order_id)
                .Obget().applySchedulersLifeLoading(mView)
            .map{ BaseModel(it) }
            .filter{ it.trueStatus(mView.hostActivity) }
            .subscribe({
                /**
                 * 更新订单详情
                 * */
                val type = object : TypeToken<DishonestInfo>() {}.type
                // 通配符泛型时使用原始类型
                val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                    type.rawType
                } else {
                    TypeUtils.removeWildcards(type)
                }
                // Gson parses the data with the type resolved above.
                val detail: DishonestInfo = Gson().fromJson(it.data, rawType)
                update.invoke(detail)
                /**
                 * 根据状态更新
                 * -4，-2,-1 -> 更新信息后当场处理
                 * 1 -> 更新信息后进行跳转支付
                 * 3 -> 弹框更新
                 * 4 -> 跳转浏览器页面查看报告
                 * */
                showStatusDialog(detail, mView, refresh)
            }, {
                HttpUtil.showError(mView.hostActivity)
                it.printStackTrace()
            })
    }

    fun showStatusDialog(
        statusInfo: DishonestInfo, mView: BaseView,
        refresh: () -> Unit = {}
    ) {
        // A status other than -4, -2, -1, 1, 3 or 4 matches no branch, so nothing happens.
        when (statusInfo.status) {
            "-4" -> {
                DialogBuilder2(mView.hostActivity).setSureColor(R.color.blue_2a8cff)
                    .setSureText("确定")
                    .setCancelText("取消")
                    .setMessage(statusInfo.content)
                    .setMessageGravity(Gravity.CENTER)
                    .hideTitleBar()
                    .setSureListener(View.OnClickListener {
                        // If no DishonestQueryActivity is in the stack, one is started with the
                        // info as the "info" extra. Otherwise the info is posted on the default
                        // EventBus for its subscribers.
                        if (ActivityStack.contains(DishonestQueryActivity::class.java).not()) {
                            mView.hostActivity.startActivity<DishonestQueryActivity>("info" to statusInfo)
                        } else {
                            EventBus.getDefault().post(statusInfo)
                        }
                    }).create().show()
            }
            "-2", "-1" -> {
                // Same flow as "-4", and only the confirm button text differs.
                DialogBuilder2(mView.hostActivity).setSureColor(R.color.blue_2a8cff)
                    .setSureText("再次查询")
                    .setCancelText("取消")
                    .setMessage(statusInfo.content)
                    .setMessageGravity(Gravity.CENTER)
                    .hideTitleBar()
                    .setSureListener(View.OnClickListener {
                        if (ActivityStack.contains(DishonestQueryActivity::class.java).not()) {
                            mView.hostActivity.startActivity<DishonestQueryActivity>("info" to statusInfo)
                        } else {
                            EventBus.getDefault().post(statusInfo)
                        }
                    }).create().show()
            }
            "1" -> {
                EventTracker(mView.hostActivity).put("来源", "被执行人查询点击待支付订单")
                    .track("进入被执行人查询支付页")
                // Opens payment for an existing unpaid order with the default no-op refresh.
                startOrderSure(statusInfo, mView)
            }
            "3" -> {
                // Status 3 is informational only: one button and no follow-up action.
                DialogBuilder2(mView.hostActivity).setSureColor(R.color.blue_2a8cff)
                    .setSureText("确定")
                    .setMessage(statusInfo.content).hideCancelButton()
                    .setMessageGravity(Gravity.CENTER)
                    .hideTitleBar()
                    .create().show()
            }
            "4" -> {
                EventTracker(mView.hostActivity).put("来源", "历史订单列表").track("进入被执行人报告页")
                // Opens the report in the web view, with reportUrl passed as the "url" extra.
                mView.hostActivity.startActivity<SimpleWebViewActivity>("url" to statusInfo.reportUrl)
            }
        }
    }

    fun startOrderSure(
        statusInfo: DishonestInfo, mView: BaseView,
        refresh: () -> Unit = {}
    ) {
        // Launches OrderSureActivity for a result. Both launch callbacks call refresh, so the
        // caller refreshes whichever one fires.
        QQResult.forActivity(mView.hostActivity, OrderSureActivity::class.java)
            .putExtras(Bundle().pair(arrayOf("type" to queryTitle, "order_id" to statusInfo.orderId)))
            .launch({
                refresh.invoke()
            }, {
                refresh.invoke()
            })
    }
}
