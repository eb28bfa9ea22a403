package com.ralrevel.kotlin.modules.auction

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.modules.auction.deposit.DepositBillActivity
import com.ralrevel.kotlin.modules.auction.deposit.DepositRecjargeSuccessActivity
import com.ralrevel.kotlin.modules.auction.deposit.MyDepositActivity
import com.ralrevel.kotlin.modules.auction.deposit.RechargeDepositActivity
import com.ralrevel.kotlin.modules.auction.deposit.DepositRefundStateActivity
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.event.WxPayEvent
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import com.ralrevel.stubserver.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import java.net.URL
import org.greenrobot.eventbus.EventBus
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Won auctions and the auction deposit: lists from the server, each row opening its detail. */
@RunWith(HostRunner::class)
class AuctionScreensTest {

    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    private fun rows(layout: RefreshLayout) = (0 until layout.list.size).map { (layout.adapter as ListViewAdapter<*>).getView(it, null, layout.listView) }

    /** A recharge of [count] cars, paid by WeChat (the test's own call in place of the payment), up to its success screen. */
    private fun rechargePaid(count: String): DepositRecjargeSuccessActivity {
        val recharge = Robolectric.buildActivity(RechargeDepositActivity::class.java, Intent(app, RechargeDepositActivity::class.java)).setup().get()
        waitFor { recharge.findViewById<TextView>(R.id.tv_desc)!!.text.isNotEmpty() }
        recharge.findViewById<EditText>(R.id.et_mumber)!!.setText(count)
        recharge.findViewById<CheckBox>(R.id.cb_wechat)!!.isChecked = true
        recharge.findViewById<View>(R.id.tv_pay)!!.performClick()
        waitFor { recharge.outTradeNo != null }
        @Suppress("UNCHECKED_CAST")
        (serverRule.server.store["orders"] as List<MutableMap<String, Any>>).last()["trade_state"] = "SUCCESS"
        EventBus.getDefault().post(WxPayEvent(0))
        var done: Intent? = null
        waitFor { done = shadowOf(app).nextStartedActivity; done?.component?.className == DepositRecjargeSuccessActivity::class.java.name }
        return Robolectric.buildActivity(DepositRecjargeSuccessActivity::class.java, done).setup().get()
    }

    /** The list shown loaded empty. */
    private fun shownEmpty(layout: RefreshLayout) = (0 until layout.childCount).any { layout.getChildAt(it).let { v -> v is com.peldevia.viewlibrary.refresh.RefreshEmptyView && v.visibility == View.VISIBLE } }

    /** 我的竞拍记录: the won auctions the server holds are a deposit holder's, each opening its detail; a dealer without a deposit has none. */
    @Test
    fun aDepositHoldersWonAuctionsAreListedAndOpenTheirDetail() {
        startAgreed()
        logInAs(serverRule.server, "13800000091")
        rechargePaid("5").findViewById<View>(R.id.tv_my_auction_history)!!.performClick()
        val list = Robolectric.buildActivity(AuctionListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val layout = list.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { layout.list.size == 2 }
        val row = rows(layout)[0]
        assertEquals("订单号 A1001", row.findViewById<TextView>(R.id.tv_order_number)!!.text.toString())
        row.performClick()
        val next = shadowOf(app).nextStartedActivity!!
        val detail = Robolectric.buildActivity(AuctionDetailActivity::class.java, next).setup().get()
        val state = detail.findViewById<TextView>(R.id.tv_state)!!
        waitFor { state.text.isNotEmpty() }
        assertEquals("待付款" to "￥500", state.text.toString() to detail.findViewById<TextView>(R.id.tv_deduction_bond)!!.text.toString())
        assertEquals(3, detail.findViewById<ListView>(R.id.ns_listview)!!.adapter.count)
        detail.findViewById<View>(R.id.tv_go_pay)!!.apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        val pay = shadowOf(app).nextStartedActivity!!
        assertEquals(SimpleWebViewActivity::class.java.name, pay.component!!.className)
        assertTrue(URL(pay.getStringExtra("url")).readText().contains("订单号 A1001"))

        logInAs(serverRule.server, "13800000092")
        val none = Robolectric.buildActivity(AuctionListActivity::class.java, Intent(app, AuctionListActivity::class.java)).setup().get()
        val empty = none.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { shownEmpty(empty) }
        assertEquals(0, empty.list.size)
    }

    @Test
    fun theDepositBillShowsTheBalanceAndARefundsState() {
        @Suppress("UNCHECKED_CAST")
        val bills = serverRule.server.store.getOrPut("deposit.bills") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>
        bills += mapOf("order_id" to "B1", "status" to "1", "status_msg" to "充值", "price" to "1000", "time" to "2026-11-01")
        bills += mapOf("order_id" to "B2", "status" to "2", "status_msg" to "退还中", "price" to "400", "time" to "2026-12-01", "desc" to "3个工作日内退还")
        bills += mapOf("order_id" to "B3", "status" to "4", "status_msg" to "退还关闭", "price" to "100", "time" to "2026-12-02")
        serverRule.server.store["deposit.qa"] = mutableListOf(mapOf("question" to "多久到账", "answer" to "3个工作日"), mapOf("question" to "退到哪里", "answer" to "原路退回"))

        val bill = Robolectric.buildActivity(DepositBillActivity::class.java, Intent(app, DepositBillActivity::class.java)).setup().get()
        val layout = bill.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { layout.list.isNotEmpty() }
        assertEquals("￥600.00", bill.findViewById<TextView>(R.id.tv_deposit_number)!!.text.toString())
        val rows = rows(layout)
        assertEquals("交易单号：B1", rows[0].findViewById<TextView>(R.id.tv_order_number)!!.text.toString())
        assertEquals("交易关闭", rows[2].findViewById<TextView>(R.id.tv_state)!!.text.toString())
        rows[0].performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        rows[1].performClick()
        val next = shadowOf(app).nextStartedActivity!!
        assertEquals(DepositRefundStateActivity::class.java.name, next.component!!.className)

        val refund = Robolectric.buildActivity(DepositRefundStateActivity::class.java, next).setup().get()
        val state = refund.findViewById<TextView>(R.id.tv_state)!!
        waitFor { state.text.isNotEmpty() }
        assertEquals("退还中", state.text.toString())
        assertEquals("3个工作日内退还", refund.findViewById<TextView>(R.id.tv_reason)!!.text.toString())
        val qa = refund.findViewById<ListView>(R.id.ns_listview)!!
        assertEquals("2.退到哪里", qa.adapter.getView(1, null, qa).findViewById<TextView>(R.id.tv_question)!!.text.toString())
    }

    @Test
    fun aRechargePaidByWeChatRaisesMyDeposit() {
        startAgreed()
        logInAs(serverRule.server, "13800000093")
        // 我的保证金 is opened from the deposit shown on 车源拍卖
        val auction = Robolectric.buildActivity(AuctionActivity::class.java, com.chenenyu.router.Router.build("auction").getIntent(app)).setup().get()
        auction.findViewById<View>(R.id.tv_deposit)!!.performClick()
        waitFor { shadowOf(auction).peekNextStartedActivity() != null }
        val my = Robolectric.buildActivity(MyDepositActivity::class.java, shadowOf(auction).nextStartedActivity).setup()
        val balance = my.get().findViewById<TextView>(R.id.tv_deposit)!!
        waitFor { balance.text.isNotEmpty() }
        assertEquals("0.00", balance.text.toString())
        my.get().findViewById<View>(R.id.tv_recharge_deposit)!!.performClick()
        val recharge = Robolectric.buildActivity(RechargeDepositActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val desc = recharge.findViewById<TextView>(R.id.tv_desc)!!
        waitFor { desc.text.isNotEmpty() }
        recharge.findViewById<EditText>(R.id.et_mumber)!!.setText("6")
        assertEquals("12000.0", recharge.findViewById<TextView>(R.id.tv_pay_price)!!.text.toString())
        recharge.findViewById<CheckBox>(R.id.cb_wechat)!!.isChecked = true
        recharge.findViewById<View>(R.id.tv_pay)!!.performClick()
        waitFor { recharge.outTradeNo != null }
        @Suppress("UNCHECKED_CAST")
        val payment = (serverRule.server.store["orders"] as List<MutableMap<String, Any>>).single()
        @Suppress("UNCHECKED_CAST")
        val order = (serverRule.server.store["deposit.orders"] as List<Map<String, Any>>).single()
        assertEquals(listOf(order["order_id"], "4", "NOTPAY"), listOf(payment["order_id"], payment["pay_type"], payment["trade_state"]))
        payment["trade_state"] = "SUCCESS"
        EventBus.getDefault().post(WxPayEvent(0))
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val done = Robolectric.buildActivity(DepositRecjargeSuccessActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val label = done.findViewById<TextView>(R.id.tv_lable)!!
        waitFor { label.text.isNotEmpty() }
        assertEquals("已成功充值保证金12000.0元" to "当前可参与竞拍6台车", done.findViewById<TextView>(R.id.tv_title)!!.text.toString() to label.text.toString())
        my.pause().stop().restart().start().resume()
        waitFor { balance.text.toString() == "12000.00" }
        logInAs(serverRule.server, "13800000094") // another dealer holds no deposit and no bill of it
        val his = Robolectric.buildActivity(MyDepositActivity::class.java, Intent(app, MyDepositActivity::class.java)).setup().get()
        waitFor { his.findViewById<TextView>(R.id.tv_deposit)!!.text.toString() == "0.00" }
        val bill = Robolectric.buildActivity(DepositBillActivity::class.java, Intent(app, DepositBillActivity::class.java)).setup().get()
        val bills = bill.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { shownEmpty(bills) }
        assertEquals("￥0.00", bill.findViewById<TextView>(R.id.tv_deposit_number)!!.text.toString())
    }

    @Test
    fun aPlatformsAuctionOpensOnceTheDepositRechargedCoversACar() {
        val controller = Robolectric.buildActivity(AuctionActivity::class.java, com.chenenyu.router.Router.build("auction").getIntent(app)).setup()
        val plats = controller.get().findViewById<ListView>(R.id.nslv_plat)!!
        waitFor { plats.adapter?.count == 2 && plats.childCount == 2 } // both platforms' rows are laid out on the screen
        val deposit = controller.get().findViewById<TextView>(R.id.tv_deposit)!!
        assertEquals("0.00", deposit.text.toString())
        assertTrue(deposit.height > 0 && plats.getChildAt(1).bottom <= plats.height)
        fun tap(i: Int) = plats.adapter.getView(i, null, plats).apply { assertEquals(listOf("同城拍卖", "全国拍卖")[i], findViewById<TextView>(R.id.tv_plat)!!.text.toString()) }.performClick()
        tap(0)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("参与车源竞拍，请先完成用户认证", texts(ShadowDialog.getLatestDialog().window!!.decorView).first { it.startsWith("参与") })

        rechargePaid("5")

        controller.pause().stop().restart().start().resume()
        waitFor { controller.get().findViewById<TextView>(R.id.tv_deposit)!!.text.toString() == "10000.00" }
        tap(1)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(serverRule.server.url() + "auction/2?cars=5&bond=10000.00", shadowOf(app).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun aRefundTakesTheWholeBalanceOnlyWhenThereIsOne() {
        val controller = Robolectric.buildActivity(MyDepositActivity::class.java, Intent(app, MyDepositActivity::class.java)).setup()
        val my = controller.get()
        val balance = my.findViewById<TextView>(R.id.tv_deposit)!!
        waitFor { balance.text.isNotEmpty() }
        my.findViewById<View>(R.id.tv_refund)!!.performClick()
        assertEquals("当前无可退还保证金", ShadowToast.getTextOfLatestToast())

        @Suppress("UNCHECKED_CAST")
        val bills = serverRule.server.store.getOrPut("deposit.bills") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>
        bills += mapOf("order_id" to "B1", "status" to "1", "status_msg" to "充值", "price" to "4000", "time" to "2026-11-01")
        controller.pause().stop().restart().start().resume()
        waitFor { balance.text.toString() == "4000.00" }
        my.findViewById<View>(R.id.tv_refund)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(DepositRefundStateActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("2", "4000.00"), bills.single { it["order_id"] == next.getStringExtra("orderID") }.let { listOf(it["status"], it["price"]) })
        val refund = Robolectric.buildActivity(DepositRefundStateActivity::class.java, next).setup().get()
        val reason = refund.findViewById<TextView>(R.id.tv_reason)!!
        waitFor { reason.text.isNotEmpty() }
        assertEquals("退还申请已提交，保证金4000.00元将在3-5个工作日内原路退还", reason.text.toString())
        assertEquals(3, refund.findViewById<ListView>(R.id.ns_listview)!!.adapter.count)
    }
}
