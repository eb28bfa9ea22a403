package com.ralrevel.kotlin.modules.my.myorder

import android.widget.TextView
import com.chenenyu.router.Router
import com.google.android.material.tabs.TabLayout
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.modules.my.myorder.mymakeprice.MyMakePriceOrderActivity
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.price.R
import com.ralrevel.price.activity.MakePriceActivity
import com.ralrevel.price.data.MakePriceOrderInfo
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** My price orders: every precise-pricing order (no free valuation) is listed, an unpaid one opens its payment, the paid tab keeps the paid ones, whose row opens the report. */
@RunWith(HostRunner::class)
class MyMakePriceOrderActivityTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun thePaidTabListsPaidOrdersThatOpenTheirReport() {
        @Suppress("UNCHECKED_CAST")
        val history = serverRule.server.store.getOrPut("price.history") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>
        history += mapOf("report_id" to "81", "brand_name" to "宝马", "series_name" to "3系", "params" to "{\"series\":\"201\"}")
        history += mapOf("report_id" to "80", "report_type" to "eval_price", "params" to "{\"series\":\"101\"}") // a free valuation: no order
        history += mapOf("report_id" to "82", "brand_name" to "奥迪", "series_name" to "A4L", "params" to "{\"series\":\"301\"}", "status" to 2)

        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MyMakePriceOrderActivity::class.java, Router.build("pricingRecord").getIntent(app)).setup().get()
        val layout = activity.findViewById<RefreshLayout>(R.id.rl_refresh)!!
        waitFor { layout.list.size == 2 }
        (layout.adapter as ListViewAdapter<*>).getView(0, null, layout.listView).performClick() // the unpaid one: its payment
        val pay = Robolectric.buildActivity(OrderSureActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { pay.model.orderInfo.value != null }
        assertEquals("￥19", pay.findViewById<TextView>(R.id.tv_price)!!.text.toString())
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)!!
        tabs.selectTab(tabs.getTabAt(1))
        waitFor { layout.list.size == 1 }
        assertEquals("82", (layout.list.single() as MakePriceOrderInfo).order_id)

        (layout.adapter as ListViewAdapter<*>).getView(0, null, layout.listView).performClick()
        val next = shadowOf(app).nextStartedActivity!!
        assertEquals(MakePriceActivity::class.java.name, next.component!!.className)
        assertEquals("{\"series\":\"301\"}", next.getStringExtra("params"))
    }
}
