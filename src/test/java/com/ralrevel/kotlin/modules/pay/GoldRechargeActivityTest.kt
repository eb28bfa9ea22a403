package com.ralrevel.kotlin.modules.pay

import android.widget.CheckBox
import android.widget.GridView
import android.widget.TextView
import com.chenenyu.router.Router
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
import org.robolectric.shadows.ShadowDialog

/** Coin recharge: of the server's packages, the one covering the cost is chosen, an order made for it and paid by Alipay, which leaves it unpaid. */
@RunWith(HostRunner::class)
class GoldRechargeActivityTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun theCoveringPackageIsOrderedAndItsPaymentFails() {
        val server = serverRule.server
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(GoldRechargeActivity::class.java,
            Router.build("coin").getIntent(app)!!.putExtra("cost_num", "300")).setup().get()
        val grid = activity.findViewById<GridView>(R.id.gv_vindition)!!
        waitFor { grid.adapter != null }
        val cells = (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid) }
        assertEquals("300金币", cells[4].findViewById<TextView>(R.id.buy)!!.text.toString()) // the server's own packages

        activity.findViewById<CheckBox>(R.id.ck_alipay)!!.isChecked = true
        activity.findViewById<CheckBox>(R.id.cb_agreement)!!.isChecked = true
        activity.findViewById<TextView>(R.id.text_submit)!!.performClick()
        waitFor { server.store["orders"] != null }
        val order = QueryPaths.orders(server).single()
        assertEquals("4" to "5", order["business_type"] to order["package_id"])
        @Suppress("UNCHECKED_CAST")
        val payment = (server.store["orders"] as List<Map<String, Any>>).single()
        assertEquals(listOf(order["order_id"], "2", "NOTPAY"), listOf(payment["order_id"], payment["pay_type"], payment["trade_state"]))
        waitFor { ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(R.id.pay_status)?.text == "支付失败" } }
    }
}
