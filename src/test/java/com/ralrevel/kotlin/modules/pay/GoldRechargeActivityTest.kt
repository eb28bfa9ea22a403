package com.ralrevel.kotlin.modules.pay

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.GridView
import android.widget.TextView
import com.chenenyu.router.Router
import com.ralrevel.kotlin.modules.pricetool.fromMine
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.price.R
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.QueryPaths
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import com.ralrevel.stubserver.texts
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

    /**
     * From 我的's 金币, 300金币 touched offers its gift coupons: 附赠券 opens their list, the second touched is ordered with it;
     * the recharge paid by 支付宝 (the stand-in answers unpaid) shows 支付失败 on its result, which closes itself with the screen.
     * Paid at last (the test's own call), it gives the gift: 我的优惠券's 维保查询 tab holds the coupons, each worth what it takes off,
     * whose row opens 维保查询's query.
     */
    @Test
    fun aRechargeFromMineShowsItsFailedPaymentAndOncePaidItsGift() {
        startAgreed()
        logInAs(serverRule.server, "13800000075")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the 金币 of the user's account (his balance, not the placeholder "--" shown before it loads) opens the recharge
        val recharge = fromMine(main, "金币") { (it.parent as View).findViewById<TextView>(R.id.tv_content)!!.text != "--" } as GoldRechargeActivity
        waitFor { recharge.findViewById<GridView>(R.id.gv_vindition)!!.childCount > 0 }
        touch(recharge.findViewById<GridView>(R.id.gv_vindition)!!.getChildAt(4)) // 300金币
        waitFor { recharge.findViewById<TextView>(R.id.tv_give_desc)!!.text == "2选1" }
        touch(recharge.findViewById(R.id.v_select)!!)
        val gifts = recharge.findViewById<RecyclerView>(R.id.rv_gold_sale)!!
        waitFor(Duration.ofMillis(100)) { gifts.childCount == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // the screen scrolled down to the list, at rest before a tap
        assertEquals(listOf("综合车况查询券x3每张抵扣39元", "维保查询券x3每张抵扣29元"), (0 until gifts.childCount).map { texts(gifts.getChildAt(it)).joinToString("") })
        touch(gifts.getChildAt(1))
        assertEquals("维保查询券x3", recharge.findViewById<TextView>(R.id.tv_give_arrow)!!.text.toString())
        touch(recharge.findViewById(R.id.ck_alipay)!!)
        touch(recharge.findViewById(R.id.cb_agreement)!!)
        touch(recharge.findViewById(R.id.text_submit)!!)
        waitFor { QueryPaths.orders(serverRule.server).isNotEmpty() }
        assertEquals("5" to "52", QueryPaths.orders(serverRule.server).single().let { it["package_id"] to it["coupon_id"] })
        var result: TextView? = null
        waitFor { result = ShadowDialog.getShownDialogs().firstNotNullOfOrNull { it.findViewById<TextView>(R.id.pay_status) }?.takeIf { it.text == "支付失败" }; result != null }
        shadowOf(Looper.getMainLooper()).idle()
        val fail = result!!.rootView.findViewById<View>(R.id.img_pay_fail)!!
        assertEquals(listOf(true, true, false), listOf(result!!.isShown && result!!.width > 0, fail.isShown && fail.width > 0, result!!.rootView.findViewById<View>(R.id.img_pay_ok)!!.isShown))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(false to true, result!!.isShown to recharge.isFinishing)
        @Suppress("UNCHECKED_CAST")
        (serverRule.server.store["orders"] as List<MutableMap<String, Any>>).single()["trade_state"] = "SUCCESS"
        val account = Robolectric.buildActivity(MainActivity::class.java, android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("page", "4")).setup().get().findViewById<RecyclerView>(R.id.rv_my_account)!!
        waitFor { (0 until account.childCount).map { texts(account.getChildAt(it)) }.contains(listOf("300", "金币")) } // 我的 again: the gift counted with the coins
        assertTrue((0 until account.childCount).map { texts(account.getChildAt(it)) }.contains(listOf("1", "优惠券")))
        val coupons = fromMine(main, "优惠券") as com.ralrevel.kotlin.modules.my.coupon.MyCouponsActivity
        touch(coupons.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.view)
        val tab = coupons.supportFragmentManager.fragments.filterIsInstance<com.ralrevel.kotlin.modules.my.coupon.CouponListFragment>().single { it.arguments!!.getString("business_type") == "3" }
        val list = tab.requireView().findViewById<com.peldevia.viewlibrary.refresh.RefreshLayout>(R.id.refresh_layout)!!.listView
        waitFor { list.getChildAt(list.headerViewsCount)?.findViewById<View>(R.id.tv_coupon_name) != null }
        assertEquals(listOf("29", "维保查询券", "剩3张"), listOf(R.id.tv_coupon_type, R.id.tv_coupon_name, R.id.tv_remain_num).map { list.getChildAt(list.headerViewsCount).findViewById<TextView>(it)!!.text.toString() })
        touch(com.ralrevel.stubserver.settled { list.getChildAt(list.headerViewsCount) }) // once the tab's page has turned to it
        com.ralrevel.stubserver.started(com.ralrevel.kotlin.modules.maintenance.MaintenanceQueryActivity::class.java) // 维保查询's query
    }
}
