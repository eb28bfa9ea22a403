package com.ralrevel.kotlin.modules

import com.ralrevel.stubserver.texts
import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.started
import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.price.R
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.QueryPaths
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.peldevia.retrofit.HttpUtil
import java.time.Duration
import android.Manifest
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.widget.ListView
import com.ralrevel.kotlin.modules.credit.CreditNavigationActivity
import com.peldevia.viewlibrary.refresh.RefreshLayout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.ralrevel.kotlin.modules.custom_tools.catalogueRows
import com.ralrevel.kotlin.modules.custom_tools.catalogue
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.modules.MVPActivity
import org.robolectric.android.controller.ActivityController

/**
 * Each paid query opened by its route: the screen posts its input, the stand-in records the order, payment's page
 * opens for it with its price and stops there unpaid, and the order list (its route) shows the order (shown, or its id).
 */
@RunWith(HostRunner::class)
class QueryOrderTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server
    private val vin = "LSVAM4185C2184846"

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    /** Fills the query screen, taps query, and checks the order through payment (unpaid) to the order list. */
    private fun orderStopsUnpaidAndIsListed(query: String, list: String?, queryButton: Int, shown: String?, fill: Activity.() -> Unit): Map<String, Any> {
        val order = open<Activity>(query).ordered(queryButton, fill)
        val orders = open<Activity>(list ?: return order)
        waitFor(Duration.ofMillis(100)) { texts(orders.window.decorView).any { it.contains(shown ?: order["order_id"] as String) } }
        return order
    }

    /** The order this query screen makes of its input, once its payment opened for it with its price (unpaid). */
    private fun Activity.ordered(queryButton: Int, fill: Activity.() -> Unit): Map<String, Any> {
        val activity = this
        activity.fill()
        activity.findViewById<CheckBox>(R.id.checkbox)?.isChecked = true
        var round = 0 // a tap every 2 s, as the screen may still be checking the input
        val before = QueryPaths.orders(server).size
        waitFor(Duration.ofMillis(100)) { if (round++ % 20 == 0) activity.findViewById<View>(queryButton)!!.performClick(); QueryPaths.orders(server).size > before }
        val order = QueryPaths.orders(server).first()
        var pay: Intent? = null
        waitFor(Duration.ofMillis(100)) { pay = shadowOf(activity).nextStartedActivity; pay?.component?.className == OrderSureActivity::class.java.name }
        assertEquals(order["order_id"], pay!!.getStringExtra("order_id"))
        assertEquals(QueryPaths.UNPAID, order["status"])
        if (pay!!.getStringExtra("type").orEmpty().isNotEmpty()) { // the maintenance query's type is a hidden (blank) string
            val sure = Robolectric.buildActivity(OrderSureActivity::class.java, pay).setup().get()
            waitFor { sure.model.orderInfo.value != null }
            assertNotEquals("￥0", sure.findViewById<TextView>(R.id.tv_price)!!.text.toString()) // its price to pay
        }
        return order
    }

    @Test
    fun insuranceQuery() {
        val order = orderStopsUnpaidAndIsListed("insurance_claim", "report_his", R.id.tv_query, vin) { type(R.id.et_vin_num, vin) }
        assertEquals("6", order["business_type"])
    }

    /**
     * 出险订单, from 我的: a swiped row's 删除 deletes its order, and the row, bound again to the order left, comes back closed;
     * the unpaid order's row holds 去支付 in its button, which opens payment; in 删除 mode a touch on its box selects the row and the screen's 删除 deletes it.
     */
    @Test
    fun insuranceOrderRowPaysAndIsDeletedOnceSelected() {
        startAgreed()
        logInAs(server, "13800000082")
        val order = orderStopsUnpaidAndIsListed("insurance_claim", null, R.id.tv_query, null) { type(R.id.et_vin_num, vin) }
        val other = orderStopsUnpaidAndIsListed("insurance_claim", null, R.id.tv_query, null) { type(R.id.et_vin_num, "LFV3A23C7K3012345") }
        val main = Robolectric.buildActivity(com.ralrevel.price.activity.MainActivity::class.java).setup().get()
        val orders = com.ralrevel.kotlin.modules.pricetool.fromMine(main, "出险订单") as com.ralrevel.kotlin.modules.insurance.InsuranceOrderActivity
        fun icon(v: View): View? = if (v is android.widget.ImageView && (v.layoutParams as? android.widget.RelativeLayout.LayoutParams)?.rightMargin == (15 * v.resources.displayMetrics.density).toInt()) v else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { icon(g.getChildAt(it)) } }
        val delete = icon(orders.window.decorView)!! // the bar's delete icon, 15dp from its right
        waitFor(Duration.ofMillis(100)) { texts(orders.window.decorView).contains("订单号 ${other["order_id"]}") && delete.isShown }
        waitFor(Duration.ofMillis(100)) { // swiped again should a reload bind the row anew (closed) before 删除 is touched
            runCatching { com.ralrevel.kotlin.modules.pricetool.swipe(orders.findViewById(R.id.swipe)!!); com.ralrevel.kotlin.modules.pricetool.touch(orders.findViewById(R.id.tv_delete)!!) }.isSuccess
        }
        waitFor(Duration.ofMillis(100)) { QueryPaths.orders(server).size == 1 && texts(orders.findViewById(R.id.swipe)!!).contains("订单号 ${order["order_id"]}") } // the first row, the order left
        assertEquals(com.daimajia.swipe.SwipeLayout.Status.Close, orders.findViewById<com.daimajia.swipe.SwipeLayout>(R.id.swipe)!!.openStatus)
        assertFalse(orders.findViewById<View>(R.id.cb_select)!!.isShown)
        val pay = orders.findViewById<TextView>(R.id.tv_operate)!!
        assertEquals("去支付", pay.text.toString())
        com.ralrevel.kotlin.modules.pricetool.touch(pay)
        var sure: Intent? = null
        waitFor(Duration.ofMillis(100)) { sure = shadowOf(orders).nextStartedActivity; sure?.component?.className == OrderSureActivity::class.java.name }
        assertEquals(order["order_id"], sure!!.getStringExtra("order_id"))
        com.ralrevel.kotlin.modules.pricetool.touch(delete) // the rows take their select boxes
        com.ralrevel.kotlin.modules.pricetool.touch(orders.findViewById(R.id.cb_select)!!) // in the window
        assertTrue(orders.findViewById<CheckBox>(R.id.cb_select)!!.isChecked)
        com.ralrevel.kotlin.modules.pricetool.touch(orders.findViewById<View>(R.id.view_pager)!!.let { (it.parent as android.view.ViewGroup).run { getChildAt(indexOfChild(it) + 1) } })
        waitFor(Duration.ofMillis(100)) { QueryPaths.orders(server).isEmpty() && !texts(orders.window.decorView).contains("订单号 ${order["order_id"]}") }
    }

    /** The query screen back from payment, past three orders: its newest row opens that order's payment; its 更多 touched, the order list it opens. */
    private fun more(query: ActivityController<out Activity>, newest: Any?): Activity {
        query.pause().resume()
        val more = query.get().findViewById<View>(R.id.tv_more)!!
        val recent = query.get().findViewById<ListView>(R.id.lv_history)!!
        waitFor(Duration.ofMillis(100)) { more.isShown && recent.childCount > 0 }
        touch(recent.getChildAt(0).findViewById(R.id.tv_name)!!) // the row's top, which the screen's bottom part shows
        assertEquals(newest, started(OrderSureActivity::class.java).getStringExtra("order_id"))
        touch(more)
        val next = shadowOf(query.get()).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
    }

    private val vins = listOf(vin, "LFV3A23C7K3012345", "WBA8E9G55JNU12345", "LSVAU218XN2183294")

    /** Logged in as [tel], four queries made on [tool] of the home's 全部工具, whose 更多 opens their order list: each row pays, is swiped out and deleted. */
    private fun madeOrdersPayAndAreDeleted(tel: String, tool: String, operate: Int?, fill: Activity.(Int) -> Unit) {
        startAgreed()
        waitFor { com.ralrevel.kotlin.help.OnlineInfoHelp.getOnLineInfo().onOff.isCarMortgage } // the start's own switches (the mortgage input's status row shows by one)
        logInAs(server, tel)
        val query = tool(tool)
        val made = (0..3).map { i -> query.get().ordered(R.id.tv_query) { fill(i) }["order_id"] }
        rowsPayAndAreDeleted(more(query, made.last()), made, operate) { QueryPaths.orders(server).map { it["order_id"] } }
    }

    @Test
    fun situationOrderRowsPayAndAreDeleted() = madeOrdersPayAndAreDeleted("13800000083", "综合车况查询", R.id.ll_operate) { type(R.id.et_vin, vins[it]) }

    @Test
    fun authenticationOrderRowsPayAndAreDeleted() = madeOrdersPayAndAreDeleted("13800000084", "实名验证", null) {
        type(R.id.et_id_card, "110101199003077777"); type(R.id.et_name, "张$it"); type(R.id.et_phone, "13800138000")
    }

    @Test
    fun personalInfoOrderRowsPayAndAreDeleted() = madeOrdersPayAndAreDeleted("13800000085", "伽马反欺诈", null) {
        type(R.id.et_id_card, "110101199003071234"); type(R.id.et_name, "李$it"); type(R.id.et_phone, "13800138000")
    }

    @Test
    fun phoneInfoOrderRowsPayAndAreDeleted() = madeOrdersPayAndAreDeleted("13800000086", "个人信息查询", null) {
        type(R.id.et_id_card, "110101199003077777"); type(R.id.et_name, "王$it"); type(R.id.et_phone, "13900139000")
    }

    /** The mortgage query's 去支付 (its status row's word) opens payment as its row does. */
    @Test
    fun mortgageOrderRowsPayAndAreDeleted() = madeOrdersPayAndAreDeleted("13800000087", "抵押状态核验", R.id.tv_status) {
        type(R.id.et_vin, vins[it])
        type(R.id.et_car_id, "京A12345")
        findViewById<TextView>(R.id.tv_car_type)!!.text = "小型汽车"
        waitFor(Duration.ofMillis(100)) { findViewById<TextView>(R.id.tv_mortgage)!!.isShown }
        findViewById<TextView>(R.id.tv_mortgage)!!.text = "抵押" // the form is emptied after each order
    }

    /** 车辆信息查询's 查询记录 (its screen's button), from the home's 全部工具: each row pays, is swiped out and deleted. */
    @Test
    fun carInfoOrderRowsPayAndAreDeleted() {
        startAgreed()
        logInAs(server, "13800000088")
        val query = tool("车辆信息查询")
        val made = (0..1).map { i -> query.get().ordered(R.id.tv_query) { type(R.id.et_vin, vins[i]); type(R.id.et_plate, "京A1234$i") }["order_id"] }
        touch(query.get().findViewById(R.id.tv_orders)!!)
        val next = shadowOf(query.get()).nextStartedActivity
        val orders = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        rowsPayAndAreDeleted(orders, made, R.id.ll_operate) { QueryPaths.orders(server).map { it["order_id"] } }
    }

    @Test
    fun maintenanceQuery() {
        val order = orderStopsUnpaidAndIsListed("maintenance", null, R.id.tv_query_submit, null) { type(R.id.et_vincode, vin) }
        assertEquals("3", order["business_type"])
    }

    @Test
    fun vehicleSituationQuery() {
        val order = orderStopsUnpaidAndIsListed("vehicle_situation", "vehicle_situation_history", R.id.tv_query, vin) { type(R.id.et_vin, vin) }
        assertEquals("26", order["business_type"])
    }

    @Test
    fun accidentQuery() {
        val order = orderStopsUnpaidAndIsListed("accident", "accidentRecord", R.id.tv_query, vin) { type(R.id.et_vin, vin); type(R.id.et_engine_num, "E12345") }
        assertEquals("25", order["business_type"])
        // the query screen's recent orders hold it, and its row's 去支付 opens its payment again
        val again = open<Activity>("accident")
        val recent = again.findViewById<ListView>(R.id.lv_history)!!
        waitFor(Duration.ofMillis(100)) { recent.isShown && recent.childCount == 1 && texts(recent).containsAll(listOf(vin, "去支付")) }
        com.ralrevel.kotlin.modules.pricetool.touch(recent.getChildAt(0).findViewById(R.id.tv_status_refresh_des)!!)
        var pay: Intent? = null
        waitFor(Duration.ofMillis(100)) { pay = shadowOf(again).nextStartedActivity; pay?.component?.className == OrderSureActivity::class.java.name }
        assertEquals(order["order_id"], pay!!.getStringExtra("order_id"))
    }

    @Test
    fun mortgageQuery() {
        com.ralrevel.price.activity.startAgreed()
        waitFor { com.ralrevel.kotlin.help.OnlineInfoHelp.getOnLineInfo().onOff.isCarMortgage } // the start's own request for the switches
        val order = orderStopsUnpaidAndIsListed("mortgageStatusQuery", "mortgageStatusQueryHistory", R.id.tv_query, vin) {
            type(R.id.et_vin, vin)
            type(R.id.et_car_id, "京A12345")
            findViewById<TextView>(R.id.tv_car_type)!!.text = "小型汽车"
            // the configs' first status, in the status row (switched on) of the input that the shop's authority opens
            waitFor(Duration.ofMillis(100)) { findViewById<TextView>(R.id.tv_mortgage)!!.run { text.isNotEmpty() && isShown } }
        }
        assertEquals("京A12345", order["car_no"])
        assertFalse(order["mortgage_status"]?.toString().isNullOrEmpty()) // sent with it
    }

    @Test
    fun authenticationQuery() {
        val order = orderStopsUnpaidAndIsListed("auth", "authRecord", R.id.tv_query, "手机号码 13800138000") {
            type(R.id.et_id_card, "110101199003077777"); type(R.id.et_name, "张三"); type(R.id.et_phone, "13800138000")
        }
        assertEquals("13800138000", order["user_mobile"])
    }

    @Test
    fun personalInfoQuery() {
        val order = orderStopsUnpaidAndIsListed("personalInfoQuery", "gammaRecord", R.id.tv_query, "李四") {
            type(R.id.et_id_card, "110101199003071234"); type(R.id.et_name, "李四"); type(R.id.et_phone, "13800138000")
        }
        assertEquals("110101199003071234", order["id_no"])
    }

    @Test
    fun phoneInfoQuery() {
        startAgreed()
        logInAs(server, "13800000071")
        val order = orderStopsUnpaidAndIsListed("phoneInfoQuery", "phoneInfoQueryHistory", R.id.tv_query, "手机号码 13800138000") {
            type(R.id.et_id_card, "110101199003077777"); type(R.id.et_name, "张三"); type(R.id.et_phone, "13800138000")
        }
        assertEquals(listOf("20", "13800000071"), listOf(order["business_type"], order["tel"])) // the asker's order of the phone queried
        logInAs(server, "13800000072") // another dealer lists his own query alone
        orderStopsUnpaidAndIsListed("phoneInfoQuery", null, R.id.tv_query, null) {
            type(R.id.et_id_card, "110101199003071234"); type(R.id.et_name, "李四"); type(R.id.et_phone, "13900139000")
        }
        val mine = open<Activity>("phoneInfoQueryHistory")
        waitFor(Duration.ofMillis(100)) { texts(mine.window.decorView).contains("手机号码 13900139000") }
        assertFalse(texts(mine.window.decorView).contains("手机号码 13800138000"))
    }

    /** After a delete, a new order takes an id of its own: the order kept still opens itself (its payment names its person). */
    @Test
    fun aNewOrderAfterADeleteTakesNoKeptOrdersId() {
        startAgreed()
        logInAs(server, "13800000073")
        fun order(name: String) = orderStopsUnpaidAndIsListed("phoneInfoQuery", null, R.id.tv_query, null) {
            type(R.id.et_id_card, "110101199003077777"); type(R.id.et_name, name); type(R.id.et_phone, "13800138000")
        }["order_id"] as String
        fun rows(): Pair<RefreshLayout, List<View>> {
            val layout = open<androidx.fragment.app.FragmentActivity>("phoneInfoQueryHistory").supportFragmentManager.fragments
                .filterIsInstance<com.ralrevel.kotlin.modules.phone_info.PhoneInfoQueryOrderFragment>().first().requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
            waitFor(Duration.ofMillis(100)) { layout.list.size == 2 }
            return layout to layout.list.indices.map { (layout.adapter as com.peldevia.adapterlibrary.adapter.ListViewAdapter<*>).getView(it, null, layout.listView) }
        }
        fun named(rows: List<View>, name: String) = rows.single { it.findViewById<TextView>(R.id.tv_name)!!.text.toString() == name }
        val gone = order("张一")
        val kept = order("张二")
        val (layout, shown) = rows()
        named(shown, "张一").findViewById<View>(R.id.tv_delete)!!.performClick()
        waitFor(Duration.ofMillis(100)) { layout.list.size == 1 }
        val new = order("张三")
        assertFalse(new in listOf(gone, kept))
        val row = named(rows().second, "张二")
        row.performClick()
        var pay: Intent? = null
        waitFor(Duration.ofMillis(100)) { pay = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; pay?.component?.className == OrderSureActivity::class.java.name }
        val sure = Robolectric.buildActivity(OrderSureActivity::class.java, pay).setup().get()
        waitFor { sure.model.orderInfo.value != null }
        assertEquals(kept to "张二", pay!!.getStringExtra("order_id") to sure.findViewById<TextView>(R.id.tv_order_subtitle)!!.text.toString())
    }

    @Test
    fun taobaoQuery() {
        val order = orderStopsUnpaidAndIsListed("taoBaoQuery", "taoBaoQueryHistory", R.id.tv_query, "淘宝数据查询") {}
        assertEquals("21", order["business_type"])
    }

    @Test
    fun aFingerOnARecentTaobaoRowOpensItsOrderAndDeletesNothing() {
        val order = orderStopsUnpaidAndIsListed("taoBaoQuery", null, R.id.tv_query, null) {}
        val rows = open<Activity>("taoBaoQuery").findViewById<ListView>(R.id.lv_history)!!
        waitFor(Duration.ofMillis(100)) { rows.getChildAt(0) != null }
        QueryPaths.markPaid(server, order["order_id"] as String) // the server's status moves on: the opened order shows it
        val row = rows.getChildAt(0)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { row.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, row.width / 2f, row.height / 2f, 0)) }
        waitFor(Duration.ofMillis(100)) { row.findViewById<TextView>(R.id.tv_status)!!.text == "待授权" }
        assertEquals(listOf(order["order_id"]), QueryPaths.orders(server).map { it["order_id"] })
    }

    /** 淘宝数据查询's orders in 删除 mode: 全选 and the screen's 删除 delete the unpaid order, not the one still 查询中 (its row takes no box). */
    @Test
    fun taobaoSelectAllDeletesNoOrderStillQuerying() {
        startAgreed()
        logInAs(server, "13800000089")
        val querying = orderStopsUnpaidAndIsListed("taoBaoQuery", null, R.id.tv_query, null) {}["order_id"]
        val unpaid = orderStopsUnpaidAndIsListed("taoBaoQuery", null, R.id.tv_query, null) {}["order_id"]
        QueryPaths.orders(server).single { it["order_id"] == querying }["status"] = 3
        val orders = open<Activity>("taoBaoQueryHistory") as com.ralrevel.kotlin.modules.taobao.TaoBaoOrderActivity
        val tab = orders.supportFragmentManager.fragments.first { it.arguments?.getString("type") == "0" }
        waitFor(Duration.ofMillis(100)) { tab.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!.list.size == 2 && orders.titleBar.rightButton.isShown }
        orders.titleBar.rightButton.performClick() // 删除
        assertEquals("全选", orders.leftText.text.toString())
        orders.leftText.performClick()
        val pager = orders.findViewById<View>(R.id.view_pager)!!
        fun screens(v: View): View? = if (v === pager) null else if (v.id == R.id.tv_delete) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { screens(g.getChildAt(it)) } }
        screens(orders.window.decorView)!!.performClick() // the screen's 删除
        waitFor(Duration.ofMillis(100)) { QueryPaths.orders(server).none { it["order_id"] == unpaid } }
        assertEquals(listOf(querying), QueryPaths.orders(server).map { it["order_id"] })
    }

    @Test
    fun mortgageQueryChecksVinPlateTypeAndAgreementInTurn() {
        val activity = open<Activity>("mortgageStatusQuery")
        fun query(): String {
            activity.findViewById<View>(R.id.tv_query)!!.performClick()
            waitFor(Duration.ofSeconds(2)) { true }
            return ShadowToast.getTextOfLatestToast()
        }
        waitFor(Duration.ofMillis(100)) { activity.findViewById<View>(R.id.ll_license)!!.visibility == View.GONE }
        waitFor { activity.findViewById<TextView>(R.id.tv_car_type)!!.text.isNotEmpty() } // the configs' first car type
        activity.type(R.id.et_vin, vin.dropLast(1))
        assertEquals("请输入正确的车架号", query())
        activity.type(R.id.et_vin, vin)
        activity.type(R.id.et_car_id, "京A1234")
        assertEquals("请输入正确的车牌号", query())
        activity.type(R.id.et_car_id, "京AD12345") // a new-energy plate, but the type offered first is 小型汽车
        assertEquals("请选择正确的车辆类型", query())
        activity.type(R.id.et_car_id, "京A12345")
        assertEquals("您需要先同意并勾选用户协议", query())
        assertEquals(emptyList<Any>(), QueryPaths.orders(server))
    }

    /** A row of the mortgage order list that showed a 查询中 order's refresh, bound again to a 待支付 order (as a scrolled list reuses it), shows that order's status alone. */
    @Test
    fun aMortgageRowReusedForAnUnpaidOrderLeavesOutTheQueryingOnesRefresh() {
        repeat(2) { HttpUtil.Builder("pro/v1/car-mortgage/create-order").Params("vin", vin).Params("car_number", "京A12345").Obpost().toBlocking().first() }
        @Suppress("UNCHECKED_CAST")
        (QueryPaths.orders(server)[0] as MutableMap<String, Any>)["status"] = 3 // the newer one being queried
        val orders = open<FragmentActivity>("mortgageStatusQueryHistory")
        val layout = orders.supportFragmentManager.fragments.first { it.arguments?.getString("type") == "0" }.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { layout.list.size == 2 }
        val adapter = layout.adapter as com.peldevia.adapterlibrary.adapter.ListViewAdapter<*>
        val row = adapter.getView(0, null, layout.listView)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ll_order_refresh)!!.visibility)
        adapter.getView(1, row, layout.listView)
        assertEquals("待支付", row.findViewById<TextView>(R.id.tv_order_status)!!.text.toString())
        assertEquals(View.GONE, row.findViewById<View>(R.id.ll_order_refresh)!!.visibility)
    }

    /** A failed (查询失败) order's status on the insurance order list is drawn in a colour the white row shows. */
    @Test
    fun aFailedInsuranceOrdersStatusIsNotWhite() {
        HttpUtil.Builder("pro/v2/order/create").Params("business_type", "6").Params("vin", vin).Obpost().toBlocking().first()
        @Suppress("UNCHECKED_CAST")
        (QueryPaths.orders(server)[0] as MutableMap<String, Any>)["status"] = 3
        val orders = open<Activity>("report_his")
        waitFor(Duration.ofMillis(100)) { orders.findViewById<TextView>(R.id.tv_status)?.text == "查询失败" }
        assertNotEquals(android.graphics.Color.WHITE, orders.findViewById<TextView>(R.id.tv_status)!!.currentTextColor)
    }

    @Test
    fun vehicleHistoryOrderListShowsTheServersOrdersAndAnUnpaidOneGoesToItsChannels() {
        HttpUtil.Builder("pro/v2/order/create").Params("business_type", "7").Params("vin", vin).Obpost().toBlocking().first()
        val orders = open<Activity>("history_query")
        waitFor(Duration.ofMillis(100)) { texts(orders.window.decorView).contains(vin) }
        val list = orders.findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        list.getChildAt(list.headerViewsCount).performClick()
        var pay: Intent? = null // the data channels of 车况定价, which lead to payment
        waitFor(Duration.ofMillis(100)) { pay = shadowOf(orders).nextStartedActivity; pay?.component?.className == com.ralrevel.kotlin.modules.pay.ChannelQueryActivity::class.java.name }
        assertEquals(QueryPaths.orders(server).single()["order_id"], pay!!.getStringExtra("order_id"))
        assertEquals(vin, pay!!.getStringExtra("payLabel"))
    }

    /** The credit map lists the server's offices of the city the device is in, once a position comes; navigation hands the route to a map app. */
    @Test
    fun creditMapListsTheCitysOfficesAndNavigatesThroughAMapApp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.14; extras = Bundle().apply { putString("city", "杭州市") } }
        val map = open<Activity>("credit") // with no position yet: it locates again each span until one comes
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        val list = map.findViewById<ListView>(R.id.lv_address)!!
        waitFor(Duration.ofSeconds(1)) { list.adapter?.count == 2 }
        val nearest = list.adapter.getView(0, null, list)
        assertEquals(listOf("杭州市西湖区文三路90号", "1.5km", "西湖区征信查询点"), texts(nearest))
        nearest.performClick()
        map.findViewById<View>(R.id.fl_nav)!!.performClick()
        val route = shadowOf(map).nextStartedActivity
        assertEquals("杭州", route.getStringExtra("city"))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.baidu.BaiduMap" })
        val navigation = Robolectric.buildActivity(CreditNavigationActivity::class.java, route).setup().get()
        navigation.findViewById<View>(R.id.map_view)!!.findViewById<View>(R.id.tv_navigation)!!.performClick()
        navigation.findViewById<View>(R.id.tv_baidu)!!.performClick()
        assertEquals("baidumap://map/direction?destination=latlng:30.26,120.13|name:西湖区征信查询点&mode=driving", shadowOf(navigation).nextStartedActivity.data.toString())
    }
}

/** 全部工具 touched on the home, then its tool named [name]: the query screen it opens. */
private fun tool(name: String): ActivityController<out Activity> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val tools = catalogue(main)
    touch(catalogueRows(tools).single { texts(it).contains(name) })
    val next = shadowOf(tools).nextStartedActivity
    return Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup()
}

/** A finger drawn leftwards across [v] where its window shows it. */
private fun swipeLeft(v: View) {
    val at = IntArray(2).also { v.getLocationInWindow(it) }
    val slop = ViewConfiguration.get(v.context).scaledTouchSlop
    val x = at[0] + v.width - 2f * slop
    val y = at[1] + v.height / 2f
    for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1.5f * slop, MotionEvent.ACTION_MOVE to v.width / 2f, MotionEvent.ACTION_UP to v.width / 2f))
        v.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x - dx, y, 0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

/**
 * The order list's 全部 tab, of the orders [made] (oldest first; [held]: what the server keeps of them): a row shows no
 * select box, and a touch on it (and on its [operate] button) opens its payment; 删除 swiped out deletes the newest; in
 * 删除 mode (the bar's 删除) a touched row is selected and the screen's 删除 deletes it.
 */
internal fun rowsPayAndAreDeleted(orders: Activity, made: List<Any?>, operate: Int?, held: () -> List<Any?>) {
    val tab = (orders as FragmentActivity).supportFragmentManager.fragments.first { it.arguments?.getString("type") in listOf("", "0") }
    val layout = tab.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
    var left = made.reversed()
    fun row(): View {
        waitFor(Duration.ofMillis(100)) { layout.list.size == left.size && layout.listView.childCount > layout.listView.headerViewsCount }
        return layout.listView.getChildAt(layout.listView.headerViewsCount)
    }
    fun deleted() {
        left = left.drop(1)
        // the store read again should the server's thread be changing it as it is read
        waitFor(Duration.ofMillis(100)) { runCatching(held).getOrNull() == left && layout.list.size == left.size }
    }
    assertFalse(row().findViewById<View>(R.id.cb_select)!!.isShown)
    for (at in listOfNotNull(row(), operate?.let { row().findViewById<View>(it)!! })) {
        touch(at)
        assertEquals(left[0], started(OrderSureActivity::class.java).getStringExtra("order_id"))
    }
    swipeLeft(row())
    touch(row().findViewById(R.id.tv_delete)!!)
    deleted()
    val bar = (orders as MVPActivity).titleBar
    fun icon(v: View): View? = if (v is android.widget.ImageView && (v.layoutParams as? android.widget.RelativeLayout.LayoutParams)?.rightMargin == (15 * v.resources.displayMetrics.density).toInt()) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { icon(g.getChildAt(it)) } }
    waitFor(Duration.ofMillis(100)) { bar.rightButton.isShown || icon(bar)?.isShown == true }
    touch(if (bar.rightButton.isShown) bar.rightButton else icon(bar)!!) // 删除: the rows take their select boxes
    touch(row().findViewById(R.id.cb_select)!!) // its box, in the window: the row bound again is not left swiped open
    assertTrue(row().findViewById<CheckBox>(R.id.cb_select)!!.isChecked)
    val pager = orders.findViewById<View>(R.id.view_pager)!!
    fun screens(v: View): View? = if (v === pager) null else if (v.id == R.id.tv_delete) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { screens(g.getChildAt(it)) } }
    touch(screens(orders.window.decorView)!!) // the screen's 删除
    deleted()
}
