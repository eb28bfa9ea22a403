package com.ralrevel.kotlin.modules.car_info

import android.os.Bundle
import com.peldevia.utillibrary.ToastUtil2
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.data.CarInfoOrder
import com.ralrevel.price.modules.MVPActivity
import kotlinx.android.synthetic.main.activity_car_info_query.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 车辆信息查询: a VIN (17 characters) is sent to OrderSureActivity as a new query order; "查询记录" opens the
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
            startActivity<OrderSureActivity>("type" to CarInfoOrderManager.queryType, "vin" to vin)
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
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
