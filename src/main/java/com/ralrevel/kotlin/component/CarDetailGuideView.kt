/*
 * Shows a guide card on a car detail screen that offers a maintenance-record query for one car.
 * bind stores the car id and type, fetches the guide status from the car-business endpoint, and
 * sets a click handler that fetches again with doAction set, so a click acts on the latest status
 * rather than a stored one. The status picks what a click does: 1 shows a wait toast, 2 tracks an
 * event and routes to the report URL, and any other value creates an order, queries channel prices
 * and opens the order confirmation screen. After that screen returns a result, or the price query
 * takes its second callback, loadGuide runs again without action to refresh the card.
 */
package com.ralrevel.kotlin.component

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralrevel.basic_utils.gone
import com.ralrevel.basic_utils.isNullString
import com.ralrevel.basic_utils.parseInt
import com.ralrevel.basic_utils.setSingleClickListener
import com.ralrevel.kotlin.modules.maintenance.MaintenanceOrderActions
import com.ralrevel.kotlin.modules.pay.ChannelPriceQuery
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.loadCircleImage
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.chenenyu.router.Router
import com.branerio.qqresult.ResultListener
import com.branerio.qqresult.CancelListener
import com.branerio.qqresult.ResultStarter
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Action1
import rx.functions.Func1

@SuppressLint("CheckResult")
class CarDetailGuideView : FrameLayout {

    private val rootView: View =
        LayoutInflater.from(context).inflate(R.layout.layout_car_detail_guide, this, true)
    private var carId: String = ""
    /**
     * Default until bind overwrites it with type.toString(); "1" selects the first tracking label
     * in both event sources, any other value the second.
     */
    private var carType: String = "1"
    private val iconView: ImageView = rootView.findViewById(R.id.iv_guide_ic)
    private val titleView: TextView = rootView.findViewById(R.id.tv_guide_title)
    private val descView: TextView = rootView.findViewById(R.id.tv_guide_desc)
    private val actionButton: TextView = rootView.findViewById(R.id.tv_guide_btn)

    /**
     * Property initializers and init run in declaration order, so rootView and the child views
     * exist before gone() is called; the card starts hidden until a response arrives.
     */
    init {
        gone()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Each call replaces the click listener and starts a new fetch, so binding again with another
     * car id retargets both the display and the click action.
     */
    fun bind(mView: BaseView, car_id: String, type: Int) {
        this.carId = car_id
        this.carType = type.toString()
        loadGuide(mView, false)
        rootView.setSingleClickListener {
            loadGuide(mView, true)
        }
    }

    /**
     * Refreshes the guide; with [doAction] set, the guide's action runs on the fresh status.
     */
    private fun loadGuide(baseView: BaseView, doAction: Boolean) {
        HttpUtil.Builder("pro/v1/car/car-business").Params("car_id", carId)
            .Params("type", carType)
            .Params("business_type", MaintenanceOrderActions.businessType)
            .Obpost()
            .applySchedulers()
            .map(BusinessModelMapper).subscribe(Action1 { resp ->
                if (!resp.status || isNullString(resp.data) || resp.data == "{}") {
                    gone()
                    return@Action1
                }
                // A missing or non-numeric status falls back to -1, which makes showOrGone receive
                // false; for example, "2" parses to 2 and keeps the card shown with the report
                // label.
                val type = parseInt(JsonUtils.getString2(resp.data, "status"), -1)
                showOrGone(this@CarDetailGuideView, type >= 0)
                val icon = JsonUtils.getString2(resp.data, "icon")
                iconView.loadCircleImage(icon ?: "")
                val title = JsonUtils.getString2(resp.data, "title")
                titleView.text = title ?: ""
                val desc = JsonUtils.getString2(resp.data, "subtitle")
                descView.text = desc ?: ""
                actionButton.text = if (type == 2) "查看报告" else "一键查询"
                // Only the click path passes true; the first load in bind and every refresh after
                // ordering only update the text.
                if (doAction) {
                    val url = JsonUtils.getString2(resp.data, "report_url")
                    handleGuideAction(baseView, type, url ?: "")
                }
            }, Action1 {
                gone()
                it.printStackTrace()
            })
    }

    private fun handleGuideAction(baseView: BaseView, type: Int, url: String) {
        when (type) {
            // Status 1 means a query is already running, so nothing is opened.
            1 -> ToastUtil2.show(context, "查询中，请稍后查看报告")
            2 -> {
                EventTracker(context)
                    .put("来源", if (carType == "1") "平台车源详情查维保引导-查看报告" else "批发车源详情查维保引导-查看报告")
                    .track("进入维保报告页")
                // url may be empty when report_url is missing; it is passed to the router
                // unchanged.
                Router.build(url).go(context)
            }
            else -> createOrder(baseView)
        }
    }

    private fun createOrder(baseView: BaseView) {
        HttpUtil.Builder("pro/v2/order/create").Params("car_id", carId)
            .Params("car_type", carType)
            .Params("check_report", "0")
            .Params("business_type", MaintenanceOrderActions.businessType)
            .Obpost()
            .applySchedulersLifeLoading(baseView)
            .map(OrderModelMapper).subscribe(Action1 { resp ->
                if (!resp.status) {
                    ToastUtil2.show(context, resp.msg)
                    return@Action1
                }

                val orderId = JsonUtils.getString2(resp.data, "order_id")
                // A response without order_id ends silently, with no toast and no refresh.
                orderId?.apply {
                    ChannelPriceQuery.queryChannelPrices(baseView,
                        this,
                        MaintenanceOrderActions.businessType,
                        MaintenanceOrderActions.orderType,
                        "",
                        {
                            EventTracker(baseView.getActivity2())
                                .put("来源", if (carType == "1") "平台车源详情查维保引导-一键查询" else "批发车源详情查维保引导-一键查询")
                                .track("进入维保查询支付页")

                            val intent = Intent(baseView.getActivity2(), OrderSureActivity::class.java)
                            intent.putExtra("type", MaintenanceOrderActions.orderType)
                            intent.putExtra("order_id", this)
                            ResultStarter.startForResult(baseView.getActivity2(), intent)
                                .launch(ResultListener {
                                    // Any result from the confirmation screen reloads the card so
                                    // a finished payment can move the status to 1 or 2; cancelling
                                    // does nothing and leaves the card as it was.
                                    loadGuide(baseView, false)
                                }, CancelListener {
                                })
                        }, {
                            loadGuide(baseView, false)
                        })
                }

            }, Action1 {
                // On a request failure the card keeps its current content.
                HttpUtil.showError(this@CarDetailGuideView.context)
            })
    }


    /**
     * Both mappers wrap the raw response string in a BaseModel in the same way.
     */
    private object BusinessModelMapper : Func1<String, BaseModel> {
        override fun call(t: String): BaseModel {
            return BaseModel(t)
        }
    }

    private object OrderModelMapper : Func1<String, BaseModel> {
        override fun call(t: String): BaseModel {
            return BaseModel(t)
        }
    }
}
