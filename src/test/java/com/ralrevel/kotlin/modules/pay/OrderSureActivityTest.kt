package com.ralrevel.kotlin.modules.pay

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.ralrevel.price.R
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.QueryPaths
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Order confirm: the usable coupon taking most off is applied to the total; paying by Alipay leaves the order unpaid. */
@RunWith(HostRunner::class)
class OrderSureActivityTest {

    @get:Rule
    val serverRule = ServerRule()

    private fun coupon(id: Int, business: String, minPrice: Int, reduce: Int) = mapOf("id" to id, "name" to "券$id", "count" to 1,
        "business_type" to business, "min_price" to minPrice, "reduce" to reduce, "dis_type" to 1)

    @Test
    fun theBestCouponIsAppliedAndAnAlipayPaymentStaysUnpaid() {
        val server = serverRule.server
        QueryPaths.orders(server).add(mutableMapOf<String, Any>("order_id" to "26-1", "business_type" to "26", "title" to "车况查询", "price" to "30"))
        server.store["coupons"] = listOf(coupon(1, "26", 0, 5), coupon(2, "26", 0, 10), coupon(3, "26", 100, 50), coupon(4, "3", 0, 20))
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderSureActivity::class.java).putExtra("type", "26").putExtra("order_id", "26-1")
        val activity = Robolectric.buildActivity(OrderSureActivity::class.java, intent).setup().get()
        val total = activity.findViewById<TextView>(R.id.tv_price)!!
        waitFor { total.text.toString() == "￥20" }
        assertEquals("￥10", activity.findViewById<TextView>(R.id.tv_reduce)!!.text.toString())

        activity.findViewById<View>(R.id.v_ali_hot)!!.performClick()
        activity.findViewById<View>(R.id.tv_pay)!!.performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag(PayResultDialogFragment.tag) != null }
        @Suppress("UNCHECKED_CAST")
        val payment = (server.store["orders"] as List<Map<String, Any>>).single()
        assertEquals(listOf("26-1", "2", "2", "NOTPAY"), listOf(payment["order_id"], payment["pay_type"], payment["dis_id"], payment["trade_state"]))
    }

    @Test
    fun anOrderTheCouponCoversOffersNoPayChannel() {
        QueryPaths.orders(serverRule.server).add(mutableMapOf<String, Any>("order_id" to "26-2", "business_type" to "26", "title" to "车况查询", "price" to "8"))
        serverRule.server.store["coupons"] = listOf(coupon(5, "26", 0, 10))
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderSureActivity::class.java).putExtra("type", "26").putExtra("order_id", "26-2")
        val activity = Robolectric.buildActivity(OrderSureActivity::class.java, intent).setup().get()
        val total = activity.findViewById<TextView>(R.id.tv_price)!!
        val channels = { activity.findViewById<View>(R.id.group_alipay)!!.visibility to activity.findViewById<View>(R.id.group_wx)!!.visibility }
        waitFor { channels() == View.GONE to View.GONE }
        assertEquals("￥0", total.text.toString())
    }
}
