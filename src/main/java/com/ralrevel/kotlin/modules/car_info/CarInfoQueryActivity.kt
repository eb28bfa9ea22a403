package com.ralrevel.kotlin.modules.car_info

import android.os.Bundle
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ToastUtil2
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.data.CarInfoOrder
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.modules.MVPActivity
import kotlinx.android.synthetic.main.activity_car_info_query.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 车辆信息查询: a VIN (17 characters) with the car's plate makes a query order, paid on OrderSureActivity; "查询记录" opens the
 * orders. A CarInfoOrder posted sticky by CarInfoOrderManager ("再次查询") fills the form again.
 */
class CarInfoQueryActivity : MVPActivity() {

    override fun getLayoutId(): Int = R.layout.activity_car_info_query

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText(CarInfoOrderManager.queryType)
        tv_query.setSingleClickListener {
            val vin = et_vin.text.toString().trim().toUpperCase()
            if (vin.length != 17) {
                ToastUtil2.show(this, "车架号不正确")
                return@setSingleClickListener
            }
            // the order first, as the other queries make theirs; its payment page then has the order to pay
            HttpUtil.Builder("pro/v2/order/create").Params("business_type", CarInfoPayConfig.BUSINESS_KEY).Params("vin", vin)
                .Params("car_number", et_plate.text.toString().trim().toUpperCase())
                .Obpost().applySchedulersLifeLoading(this).map { BaseModel(it) }.subscribe({
                    if (it.status) startActivity<OrderSureActivity>("type" to CarInfoOrderManager.queryType, "vin" to vin,
                        "order_id" to JsonUtil.getString(it.data, "order_id"))
                    else ToastUtil2.show(this, it.msg)
                }, {
                    it.printStackTrace()
                    ToastUtil2.show(this, "查询失败，请稍后重试")
                })
        }
        tv_orders.setSingleClickListener {
            startActivity<CarInfoOrderActivity>("title" to CarInfoOrderManager.queryType)
        }
    }

    override fun initData() {
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun reQuery(order: CarInfoOrder) {
        EventBus.getDefault().removeStickyEvent(order)
        et_vin.setText(order.vin ?: "")
        et_plate.setText(order.plateNum ?: "")
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
