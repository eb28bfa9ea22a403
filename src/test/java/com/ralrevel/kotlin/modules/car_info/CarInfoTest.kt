package com.ralrevel.kotlin.modules.car_info

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.chenenyu.router.Router
import com.peldevia.viewlibrary.refresh.RefreshEmptyView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.price.R
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.price.data.CarInfoOrder
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.QueryPaths
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Car info queries: a VIN goes to its order, and the orders made are listed. */
@RunWith(HostRunner::class)
class CarInfoTest {
    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun onlyASeventeenCharacterVinGoesOnToTheOrderWithThePlate() {
        startAgreed()
        logInAs(serverRule.server, "13800000091")
        val activity = Robolectric.buildActivity(CarInfoQueryActivity::class.java, Router.build("carInfoSearch").getIntent(app)!!).setup().get()
        val vin = activity.findViewById<EditText>(R.id.et_vin)!!
        val query = activity.findViewById<TextView>(R.id.tv_query)!!
        vin.setText("LSVAU2180N218329")
        query.performClick()
        assertEquals("车架号不正确", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        vin.setText("lsvau2180n2183294")
        activity.findViewById<EditText>(R.id.et_plate)!!.setText("京a12345")
        query.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null } // once the order is made
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OrderSureActivity::class.java.name, next.component!!.className)
        assertEquals("LSVAU2180N2183294", next.getStringExtra("vin"))
        assertEquals(QueryPaths.orders(serverRule.server).single()["order_id"], next.getStringExtra("order_id"))
        fun records() = Robolectric.buildActivity(CarInfoOrderActivity::class.java, Router.build("carInfoSearchRecord").getIntent(app)!!).setup().get()
            .supportFragmentManager.fragments[0].requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        val listed = records()
        waitFor { listed.list.map { (it as CarInfoOrder).let { o -> o.vin to o.plateNum } } == listOf("LSVAU2180N2183294" to "京A12345") } // the order made, in its record list
        logInAs(serverRule.server, "13800000092") // another dealer's records hold none
        val none = records()
        waitFor { (0 until none.childCount).any { none.getChildAt(it).let { v -> v is RefreshEmptyView && v.visibility == android.view.View.VISIBLE } } }
    }

    @Test
    fun ordersListTheQueriesMade() {
        // the orders the payment flow left: one with its report out, one still being queried
        val orders = QueryPaths.orders(serverRule.server)
        orders.add(mutableMapOf<String, Any>("order_id" to "27-1", "business_type" to "27", "vin" to "LSVAU2180N2183294", "title" to "车辆信息", "status" to 2))
        orders.add(0, mutableMapOf<String, Any>("order_id" to "27-2", "business_type" to "27", "vin" to "LFV3A23C8K3012345", "title" to "车辆信息", "status" to 3))
        orders.add(mutableMapOf<String, Any>("order_id" to "25-1", "business_type" to "25", "vin" to "LFV3A23C8K3000000", "status" to 2))
        val activity = Robolectric.buildActivity(CarInfoOrderActivity::class.java, Router.build("carInfoSearchRecord").getIntent(app)!!).setup().get()
        val all = activity.supportFragmentManager.fragments[0].requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { all.list.size == 2 }
        assertEquals(listOf("LFV3A23C8K3012345", "LSVAU2180N2183294"), all.list.map { (it as CarInfoOrder).vin })
        assertEquals(listOf(3, 2), all.list.map { (it as CarInfoOrder).status })
    }
}
