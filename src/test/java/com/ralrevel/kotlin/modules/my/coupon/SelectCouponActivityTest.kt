package com.ralrevel.kotlin.modules.my.coupon

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule

/** Choosing a coupon for an order: only coupons of the order's business whose minimum the price reaches are offered. */
@RunWith(HostRunner::class)
class SelectCouponActivityTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    private fun coupon(id: Int, business: String, minPrice: Int) = mapOf(
        "id" to id, "name" to "券$id", "count" to 1, "business_type" to business, "min_price" to minPrice,
        "reduce" to 50, "dis_type" to 1, "type" to mapOf("id" to 2, "name" to "￥50", "desc" to "满${minPrice}可用"),
        "desc" to mapOf("content" to "2027-01-01到期", "style" to 1))

    @Test
    fun offersUsableCouponsAndReturnsThePickedOne() {
        @Suppress("UNCHECKED_CAST")
        val coupons = server.store.getOrPut("coupons") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>
        coupons += coupon(7, "26", 100)
        coupons += coupon(8, "26", 1000)
        coupons += coupon(9, "3", 100)
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectCouponActivity::class.java)
            .putExtra("business_type", "26").putExtra("over_price", "500")
        val activity = Robolectric.buildActivity(SelectCouponActivity::class.java, intent).setup().get()
        val layout = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (layout.list.isNotEmpty()) break
            Thread.sleep(20)
        }
        assertEquals(1, layout.list.size)

        (layout.adapter as ListViewAdapter<*>).getView(0, null, layout.listView).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(7, shadowOf(activity).resultIntent.getIntExtra("coupon_id", 0))
        assertEquals(-50.0, shadowOf(activity).resultIntent.getDoubleExtra("minus_price", 0.0), 0.0) // off the price, as the pay screen takes it
    }
}
