package com.ralrevel.kotlin.modules.vin

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chenenyu.router.Router
import com.ralrevel.kotlin.modules.car_model.VinDivisionResultActivity
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.modules.pay.rechargePaid
import com.ralrevel.kotlin.modules.pricetool.fromMine
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.kotlin.modules.rowsPayAndAreDeleted
import com.ralrevel.price.R
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.price.data.VinOrderInfo
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.started
import com.ralrevel.stubserver.texts
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.ralrevel.kotlin.modules.car_model.CarModelFilterActivity
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.stubserver.settled
import com.ralrevel.stubserver.touchedUntil
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** VIN recognition from its route: the VIN is checked, an order made and its payment opened; once paid, its model opens. */
@RunWith(HostRunner::class)
class VinDivisionTest {

    @get:Rule
    val serverRule = ServerRule()

    @Suppress("UNCHECKED_CAST")
    private val orders get() = serverRule.server.store["vin.orders"] as List<Map<String, Any>>

    private fun query(vin: String, activity: VinDivisionActivity = Robolectric.buildActivity(VinDivisionActivity::class.java,
            Router.build("vin").getIntent(RuntimeEnvironment.getApplication())!!).setup().get()): VinDivisionActivity {
        activity.findViewById<CheckBox>(R.id.checkbox)!!.isChecked = true
        activity.findViewById<EditText>(R.id.et_vincode)!!.setText(vin)
        return activity
    }

    private fun submit(activity: VinDivisionActivity) {
        val tip = activity.findViewById<TextView>(R.id.tv_tip)!!
        waitFor(Duration.ofMillis(100)) { tip.text.toString() == "输入的VIN可查询" }
        activity.findViewById<android.view.View>(R.id.tv_query_submit)!!.performClick()
    }

    /** VIN识车 reached as a user does: logged in as [tel], the price tool's VIN识车 row touched. */
    private fun fromPriceTool(tel: String): VinDivisionActivity {
        startAgreed()
        logInAs(serverRule.server, tel)
        val main = Robolectric.buildActivity(com.ralrevel.price.activity.MainActivity::class.java).setup().get()
        touch(main.findViewById(R.id.fr_price_tool)!!)
        touch(main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView().findViewById(R.id.ll_vin)!!)
        return Robolectric.buildActivity(VinDivisionActivity::class.java, started(VinDivisionActivity::class.java)).setup().get()
    }

    @Test
    fun aValidVinIsOrderedAndItsPaymentOpened() {
        val activity = fromPriceTool("13800000054")
        touch(activity.findViewById(R.id.tv_query_submit)!!) // no VIN typed: 查询 tells what is missing
        assertEquals(true, ShadowToast.showedToast("已输入0位，还差17位"))
        submit(query("LFV3A23C7K3012345", activity))
        waitFor(Duration.ofMillis(100)) { orders.isNotEmpty() }
        val next = started(OrderSureActivity::class.java) // past the screens the home started before
        assertEquals(orders[0]["order_id"], next.getStringExtra("order_id"))
        assertEquals("LFV3A23C7K3012345", next.getStringExtra("vin"))
        assertEquals(1, orders[0]["status"])
        val pay = Robolectric.buildActivity(OrderSureActivity::class.java, next).setup().get()
        waitFor { pay.model.orderInfo.value != null }
        assertEquals("￥9.9", pay.findViewById<TextView>(R.id.tv_price)!!.text.toString()) // the VIN price
    }

    /** A VIN one character off typed in VIN识车: the correction popup offers the VINs it may be; one touched is filled in and queried, 取消 closes it. */
    @Test
    fun aMistypedVinIsCorrectedFromThePopup() {
        val activity = query("LFV3A23C9K3012345", fromPriceTool("13800000055"))
        val vin = activity.findViewById<EditText>(R.id.et_vincode)!!
        val app = RuntimeEnvironment.getApplication()
        waitFor(Duration.ofMillis(100)) { shadowOf(app).latestPopupWindow?.run { isShowing && contentView.findViewById<View>(R.id.recycler) != null } == true }
        val popup = shadowOf(app).latestPopupWindow!!
        val rows = popup.contentView.findViewById<RecyclerView>(R.id.recycler)!!
        waitFor(Duration.ofMillis(100)) { rows.childCount > 1 }
        assertEquals(listOf("LFV3 A23C 9K30 12345", "LFV3 A23C 7K30 12345"), (0..1).map { texts(rows.getChildAt(it)).single().trim() })
        touch(rows.getChildAt(1)) // the check digit corrected
        val tip = activity.findViewById<TextView>(R.id.tv_tip)!!
        waitFor(Duration.ofMillis(100)) { !popup.isShowing && tip.text.toString() == "输入的VIN可查询" }
        assertEquals("LFV3A23C7K3012345", vin.text.toString())

        vin.setText("LFV3A23C9K3012345")
        waitFor(Duration.ofMillis(100)) { popup.isShowing }
        touch(popup.contentView.findViewById<TextView>(R.id.cancel)!!.also { assertEquals("取消", it.text.toString()) })
        waitFor(Duration.ofMillis(100)) { !popup.isShowing }
        assertEquals("LFV3A23C9K3012345", vin.text.toString())
    }

    @Test
    fun aCouponCoveringTheRecognitionShowsItFree() {
        serverRule.server.store["coupons"] = listOf(mapOf("id" to 1, "name" to "券1", "count" to 1, "business_type" to "1", "min_price" to 0, "reduce" to 10))
        val activity = query("LFV3A23C7K3012345")
        val hint = activity.findViewById<TextView>(R.id.tv_free_pay)!!
        waitFor(Duration.ofMillis(100)) { hint.text.isNotEmpty() }
        assertEquals("本单免费" to android.view.View.VISIBLE, hint.text.toString() to hint.visibility)
    }

    @Test
    fun aWrongCheckDigitIsRefusedAndAnUnpaidOrderIsPaidNotRepeated() {
        startAgreed()
        logInAs(serverRule.server, "13800000051")
        val wrong = query("JTD3A23C9K3012345") // of a maker the server knows not, so with no correction to offer
        waitFor(Duration.ofMillis(100)) { ShadowToast.showedToast("车架号校验位错误") }
        assertEquals("车架号校验位错误", wrong.findViewById<TextView>(R.id.tv_tip)!!.text.toString()) // what 查询 then repeats
        wrong.findViewById<android.view.View>(R.id.tv_query_submit)!!.performClick()
        assertEquals(null, shadowOf(wrong).nextStartedActivity)

        val first = query("WBA8E9G55JNU12345")
        submit(first)
        val paid = waitForNext(first).getStringExtra("order_id")
        assertEquals(orders.single()["order_id"], paid)
        val again = query("WBA8E9G55JNU12345")
        submit(again)
        assertEquals(orders[0]["order_id"], waitForNext(again).getStringExtra("order_id"))
        assertEquals(1, orders.size)
        // another dealer typing that VIN gets an order of his own, and his records list his alone
        logInAs(serverRule.server, "13800000052")
        val other = query("WBA8E9G55JNU12345")
        submit(other)
        waitFor(Duration.ofMillis(100)) { orders.size == 2 }
        assertEquals(orders[0]["order_id"], waitForNext(other).getStringExtra("order_id"))
        val records = Robolectric.buildActivity(VinOrderActivity::class.java, Router.build("vinRecord").getIntent(RuntimeEnvironment.getApplication())!!).setup().get()
        val lists = { (records as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.filterIsInstance<VinOrderFragment>()
            .associate { it.arguments!!.getString("type") to it.view!!.findViewById<RefreshLayout>(R.id.refresh_layout)!!.list } }
        waitFor(Duration.ofMillis(100)) { lists()[""]?.size == 1 && lists()["1"]?.size == 1 }
        assertEquals(listOf(orders[0]["order_id"]), lists()[""]!!.map { (it as VinOrderInfo).order_id })
    }

    /** VIN识车记录, from 我的: each row pays (as its 去支付 does), is swiped out and deleted, and is deleted in 删除 mode. */
    @Test
    fun vinOrderRowsPayAndAreDeleted() {
        startAgreed()
        logInAs(serverRule.server, "13800000053")
        val made = listOf("LFV3A23C7K3012345", "WBA8E9G55JNU12345").map { vin -> query(vin).also(::submit).let { waitForNext(it).getStringExtra("order_id") } }
        val main = Robolectric.buildActivity(com.ralrevel.price.activity.MainActivity::class.java).setup().get()
        rowsPayAndAreDeleted(fromMine(main, "VIN识车记录"), made, R.id.ll_operate) { orders.map { it["order_id"] } }
    }

    @Test
    fun aPaidOrderOpensTheModelItsVinDecodesTo() {
        val server = serverRule.server
        server.store["coin.packages"] = listOf(mapOf("id" to "p1", "gain" to "10", "price" to "10"))
        rechargePaid(server)

        val activity = query("LSVAB2189L2012345") // a 2020 帕萨特: one model of the catalogue
        submit(activity)
        val toPay = waitForNext(activity)
        val pay = Robolectric.buildActivity(OrderSureActivity::class.java, toPay).setup().get()
        waitFor { pay.model.orderInfo.value != null }
        pay.findViewById<View>(R.id.v_gold_hot)!!.performClick()
        pay.findViewById<View>(R.id.tv_pay)!!.performClick()
        waitFor(Duration.ofMillis(500)) { pay.isFinishing }
        shadowOf(activity).receiveResult(toPay, Activity.RESULT_OK, shadowOf(pay).resultIntent)
        val result = waitForNext(activity)
        assertEquals(VinDivisionResultActivity::class.java.name, result.component!!.className)
        assertEquals("50101", result.getStringExtra("model_id"))
    }

    /** The result page brought back for another VIN shows that VIN. */
    @Test
    fun theResultPageBroughtBackForAnotherVinShowsIt() {
        val open = { vin: String -> android.content.Intent(RuntimeEnvironment.getApplication(), VinDivisionResultActivity::class.java).putExtra("vin", vin).putExtra("order_id", "1") }
        val page = Robolectric.buildActivity(VinDivisionResultActivity::class.java, open("LSVAB2189L2012345")).setup()
        val vin = page.get().findViewById<TextView>(R.id.tv_vin)!!
        waitFor(Duration.ofMillis(100)) { vin.text.toString() == "LSVAB2189L2012345" }
        page.newIntent(open("LDAAB2181K2012345"))
        waitFor(Duration.ofMillis(100)) { vin.text.toString() == "LDAAB2181K2012345" }
    }

    @Test
    fun withNoShareOfferHeldTheShareBarIsHidden() {
        val bar = query("LFV3A23C7K3012345").findViewById<View>(R.id.ll_vin_share)!!
        waitFor(Duration.ofMillis(100)) { bar.visibility == View.GONE }
    }

    @Test
    fun aRecognitionPaidInCoinsListsItsModelAndItsBillNamesIt() {
        startAgreed()
        logInAs(serverRule.server, "13800000055")
        rechargePaid(serverRule.server) // the first package: 10 coins
        val activity = query("LSVAB2189L2012345")
        submit(activity)
        val pay = Robolectric.buildActivity(OrderSureActivity::class.java, waitForNext(activity)).setup().get()
        waitFor { pay.model.orderInfo.value != null }
        pay.findViewById<View>(R.id.v_gold_hot)!!.performClick()
        pay.findViewById<View>(R.id.tv_pay)!!.performClick()
        waitFor(Duration.ofMillis(500)) { pay.isFinishing }
        val records = Robolectric.buildActivity(VinOrderActivity::class.java, Router.build("vinRecord").getIntent(RuntimeEnvironment.getApplication())!!).setup().get()
        val all = (records as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.filterIsInstance<VinOrderFragment>().single { it.arguments!!.getString("type") == "" }
            .requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor(Duration.ofMillis(100)) { all.list.size == 1 }
        val row = all.listView.adapter.getView((0 until all.listView.adapter.count).first { all.listView.adapter.getItem(it) is VinOrderInfo }, null, all.listView)
        assertEquals("2020款 帕萨特", row.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_name)!!.text.toString())
        val bills = Robolectric.buildActivity(com.ralrevel.price.activity.CoinBillActivity::class.java).setup().get().findViewById<RefreshLayout>(R.id.mLayout)!!
        waitFor(Duration.ofMillis(100)) { bills.list.size == 2 }
        val paid = bills.listView.adapter.getView((0 until bills.listView.adapter.count).first { bills.listView.adapter.getItem(it) is com.ralrevel.price.data.CoinBillInfo }, null, bills.listView)
        assertEquals("车架号识别", paid.findViewById<TextView>(R.id.msg)!!.text.toString())
    }

    /** A 2019 奥迪A4L's VIN from the price tool, paid: the configurations of the three models it may be open; 2020款 touched keeps two, whose 配置对比 compares them. */
    @Test
    fun theModelsAVinMatchesAreComparedByTheirConfiguration() {
        val activity = query("LDAAB2181K2012345", fromPriceTool("13800000056"))
        submit(activity)
        val toPay = started(OrderSureActivity::class.java)
        rechargePaid(serverRule.server) // the first package: 10 coins
        val pay = Robolectric.buildActivity(OrderSureActivity::class.java, toPay).setup().get()
        waitFor { pay.model.orderInfo.value != null }
        touch(pay.findViewById(R.id.v_gold_hot)!!)
        touch(pay.findViewById(R.id.tv_pay)!!)
        waitFor(Duration.ofMillis(500)) { pay.isFinishing }
        shadowOf(activity).receiveResult(toPay, Activity.RESULT_OK, shadowOf(pay).resultIntent)
        val filter = Robolectric.buildActivity(CarModelFilterActivity::class.java, started(CarModelFilterActivity::class.java)).setup().get()
        val grid = filter.findViewById<android.widget.GridView>(R.id.gv_config)!!
        touch(settled { (0 until grid.childCount).map(grid::getChildAt).firstOrNull { texts(it).contains("2020款") } })
        assertFalse(filter.findViewById<View>(R.id.tv_no_config)!!.isShown) // 无明显差异配置 only when no config differs
        val page = touchedUntil(SimpleWebViewActivity::class.java) { filter.findViewById<View>(R.id.tv_matched_diff)?.takeIf { it.isShown } }.getStringExtra("url")!!
        assertTrue(page, java.net.URL(page).readText().contains("<p>车型：2020款 40 TFSI 时尚型 | 2020款 45 TFSI quattro 臻选动感型</p>"))
    }

    private fun waitForNext(activity: VinDivisionActivity): android.content.Intent {
        var next: android.content.Intent? = null
        waitFor(Duration.ofMillis(100)) { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }
}
