package com.ralrevel.kotlin.modules.pay

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.modules.my.coupon.SelectCouponActivity
import com.ralrevel.kotlin.component.NewRegisterCoupon
import com.ralrevel.price.R
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.QueryPaths
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.StubServer
import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Order confirm: the usable coupon taking most off is applied to the total; paying by Alipay leaves the order unpaid;
 * coins pay when the balance covers the price, a coupon when it covers it all.
 */
@RunWith(HostRunner::class)
class OrderSureActivityTest {

    @get:Rule
    val serverRule = ServerRule()

    private fun coupon(id: Int, business: String, minPrice: Int, reduce: Int) = mapOf("id" to id, "name" to "券$id", "count" to 1,
        "business_type" to business, "min_price" to minPrice, "reduce" to reduce, "dis_type" to 1)

    @Test
    fun theBestCouponIsAppliedAndAnAlipayPaymentStaysUnpaid() {
        val server = serverRule.server
        QueryPaths.orders(server).add(mutableMapOf<String, Any>("order_id" to "26-1", "business_type" to "26", "title" to "车况查询"))
        server.store["coupons"] = listOf(coupon(1, "26", 0, 5), coupon(2, "26", 0, 10), coupon(3, "26", 100, 50), coupon(4, "3", 0, 20))
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderSureActivity::class.java).putExtra("type", "26").putExtra("order_id", "26-1")
        val activity = Robolectric.buildActivity(OrderSureActivity::class.java, intent).setup().get()
        val total = activity.findViewById<TextView>(R.id.tv_price)!!
        waitFor { total.text.toString() == "￥29" } // the kind's price, 39
        assertEquals("￥10", activity.findViewById<TextView>(R.id.tv_reduce)!!.let { assertTrue(it.isShown); it.text.toString() })
        com.ralrevel.kotlin.modules.pricetool.touch(activity.findViewById(R.id.v_check_detail)!!) // 明细: the price and the coupon's part, a row each
        val detail = (activity.supportFragmentManager.findFragmentByTag(PayDetailDialogFragment.logTag) as DialogFragment).requireView().findViewById<RecyclerView>(R.id.rv_detail)!!
        assertEquals(listOf("车况查询 ￥39", "券2 -￥10"), (0 until detail.childCount).map { com.ralrevel.stubserver.texts(detail.getChildAt(it)).joinToString(" ") })

        activity.findViewById<View>(R.id.v_ali_hot)!!.performClick()
        activity.findViewById<View>(R.id.tv_pay)!!.performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag(PayResultDialogFragment.tag) != null }
        @Suppress("UNCHECKED_CAST")
        val payment = (server.store["orders"] as List<Map<String, Any>>).single()
        assertEquals(listOf("26-1", "2", "2", "NOTPAY"), listOf(payment["order_id"], payment["pay_type"], payment["dis_id"], payment["trade_state"]))
    }

    @Test
    fun anOrderTheCouponCoversOffersNoPayChannel() {
        QueryPaths.orders(serverRule.server).add(mutableMapOf<String, Any>("order_id" to "26-2", "business_type" to "26", "title" to "车况查询"))
        serverRule.server.store["coupons"] = listOf(coupon(5, "26", 0, 50))
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderSureActivity::class.java).putExtra("type", "26").putExtra("order_id", "26-2")
        val activity = Robolectric.buildActivity(OrderSureActivity::class.java, intent).setup().get()
        val total = activity.findViewById<TextView>(R.id.tv_price)!!
        val channels = { activity.findViewById<View>(R.id.group_alipay)!!.visibility to activity.findViewById<View>(R.id.group_wx)!!.visibility }
        waitFor { channels() == View.GONE to View.GONE }
        assertEquals("￥0", total.text.toString())
    }

    @Test
    fun aNewUserClaimsTheGiftAndItsCouponPaysOneQuery() {
        startAgreed()
        logInAs(serverRule.server, "13800000041")
        NewRegisterCoupon.isShown = false // as in a new process: an earlier test's app may have shown it
        val app = RuntimeEnvironment.getApplication()
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("page", "4")).setup()
        val main = home.get()
        var gift: View? = null // 我的 offers the new user's gift
        waitFor { gift = (main.supportFragmentManager.findFragmentByTag(NewRegisterCoupon.tag) as? DialogFragment)?.view; gift != null }
        gift!!.findViewById<EditText>(R.id.etName)!!.setText("张三")
        gift!!.findViewById<EditText>(R.id.etCompanyName)!!.setText("好车")
        gift!!.findViewById<View>(R.id.tvGetCoupon)!!.performClick()
        assertTrue(ShadowToast.showedToast("公司/店铺名称太短"))
        gift!!.findViewById<EditText>(R.id.etCompanyName)!!.setText("好车行")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)) // a second tap counts only after a pause
        gift!!.findViewById<View>(R.id.tvGetCoupon)!!.performClick()
        waitFor { shadowOf(app).latestPopupWindow?.contentView?.findViewById<View>(R.id.tv_gift_owned_date) != null }
        val first = queried()
        assertEquals("￥0", first.findViewById<TextView>(R.id.tv_price)!!.text.toString()) // the gift's coupon takes it all
        assertEquals("支付成功", pay(first, 0))
        assertEquals("￥9.9", queried().findViewById<TextView>(R.id.tv_price)!!.text.toString()) // used up: the gift paid once
    }

    /** A car info query made on its screen: the payment page it opens, loaded. */
    private fun queried(): OrderSureActivity {
        val query = open<Activity>("carInfoSearch")
        query.findViewById<EditText>(R.id.et_vin)!!.setText("LSVAU2180N2183294")
        query.findViewById<View>(R.id.tv_query)!!.performClick()
        var pay: Intent? = null
        waitFor { pay = shadowOf(query).nextStartedActivity; pay?.component?.className == OrderSureActivity::class.java.name }
        val sure = Robolectric.buildActivity(OrderSureActivity::class.java, pay).setup().get()
        waitFor { sure.model.orderInfo.value != null }
        return sure
    }

    private fun pay(sure: OrderSureActivity, channel: Int): String? {
        if (channel != 0) sure.findViewById<View>(channel)!!.performClick()
        sure.findViewById<View>(R.id.tv_pay)!!.performClick()
        var shown: TextView? = null
        waitFor { shown = (sure.supportFragmentManager.findFragmentByTag(PayResultDialogFragment.tag) as? DialogFragment)?.view?.findViewById(R.id.tv_pay_status); shown != null }
        return shown!!.text.toString()
    }

    @Test
    fun aCarInfoQueryHasItsPriceAndAnAlipayPaymentLeavesItUnpaid() {
        val sure = queried()
        assertEquals(listOf("￥9.9", "车辆信息查询", "VIN：LSVAU2180N2183294", "￥9.9"), listOf(R.id.tv_price, R.id.tv_order_title, R.id.tv_order_subtitle,
            R.id.tv_base_price).map { sure.findViewById<TextView>(it)!!.text.toString() })
        assertFalse(sure.findViewById<View>(R.id.tv_reduce)!!.isShown) // no coupon: no discount shown
        assertEquals(listOf(true, true, true), listOf(R.id.v_ali_hot, R.id.v_gold_hot, R.id.v_wx_hot).map { sure.findViewById<View>(it)!!.height > 0 }) // the channels can be seen
        assertEquals("支付失败", pay(sure, R.id.v_ali_hot))
        assertEquals(QueryPaths.UNPAID, QueryPaths.orders(serverRule.server).single()["status"])
    }

    @Test
    fun weChatPayWithoutTheWeChatAppSaysSo() {
        val sure = queried()
        sure.findViewById<View>(R.id.v_wx_hot)!!.performClick()
        sure.findViewById<View>(R.id.tv_pay)!!.performClick()
        waitFor { ShadowToast.showedToast("微信支付无法使用，请安装最新版本微信") } // no WeChat on this phone
        assertEquals(QueryPaths.UNPAID, QueryPaths.orders(serverRule.server).single()["status"])
    }

    @Test
    fun coinsPayOnlyWhatTheRechargedBalanceCovers() {
        val server = serverRule.server
        server.store["coin.packages"] = listOf(mapOf("id" to "p1", "gain" to "15", "price" to "15"))
        startAgreed()
        logInAs(server, "13800000061")
        rechargePaid(server)

        val first = queried()
        assertEquals("金币(余额15)", first.findViewById<TextView>(R.id.tv_pay_gold)!!.text.toString())
        assertEquals("支付成功", pay(first, R.id.v_gold_hot))
        val second = queried()
        assertEquals("金币(余额5)", second.findViewById<TextView>(R.id.tv_pay_gold)!!.text.toString())
        second.findViewById<View>(R.id.v_gold_hot)!!.performClick()
        second.findViewById<View>(R.id.tv_pay)!!.performClick()
        var refused: Intent? = null // short: on to the recharge for what the order costs
        waitFor(Duration.ofMillis(100)) { refused = shadowOf(second).nextStartedActivity; refused?.component?.className == GoldRechargeActivity::class.java.name }
        assertEquals("10", refused!!.getStringExtra("cost_num"))
        assertEquals(listOf(QueryPaths.UNPAID, QueryPaths.REPORTED), QueryPaths.orders(server).filter { it["business_type"] == "27" }.map { it["status"] })
        val bill = open<Activity>("coinBill")
        waitFor { bill.findViewById<TextView>(R.id.coin_number)!!.text == "5" && bill.findViewById<RefreshLayout>(R.id.mLayout)!!.list.size == 2 }
        logInAs(server, "13800000062") // another dealer holds none of those coins
        assertEquals("金币(余额0)", queried().findViewById<TextView>(R.id.tv_pay_gold)!!.text.toString())
    }

    @Test
    fun aPickedCouponSetsThePriceAndPaysWhenItCoversIt() {
        val shown = mapOf("type" to mapOf("id" to 2, "name" to "￥10", "desc" to "满5可用"), "desc" to mapOf("content" to "2027-01-01到期", "style" to 1))
        serverRule.server.store["coupons"] = mutableListOf(coupon(6, "27", 5, 10) + shown, coupon(7, "27", 5, 3) + shown)
        val sure = queried()
        val total = sure.findViewById<TextView>(R.id.tv_price)!!
        assertEquals("￥0", total.text.toString()) // the one taking most off, chosen for the user
        fun pick(at: Int) {
            val coupons = sure.findViewById<RecyclerView>(R.id.rv_reduce)!!
            @Suppress("UNCHECKED_CAST")
            val rows = coupons.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            rows.createViewHolder(coupons, rows.getItemViewType(0)).also { rows.bindViewHolder(it, 0) }.itemView.performClick()
            val picking = shadowOf(sure).nextStartedActivityForResult
            val picker = Robolectric.buildActivity(SelectCouponActivity::class.java, picking.intent).setup().get()
            val offered = picker.findViewById<RefreshLayout>(R.id.refresh_layout)!!
            waitFor { offered.list.size == 2 } // the order's price reaches both coupons' minimum
            (offered.adapter as ListViewAdapter<*>).getView(at, null, offered.listView).performClick()
            shadowOf(sure).receiveResult(picking.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        }
        pick(1)
        assertEquals("￥6.9", total.text.toString())
        pick(0)
        assertEquals("￥0", total.text.toString())
        assertEquals("支付成功", pay(sure, 0))
        val next = queried()
        assertEquals("￥6.9", next.findViewById<TextView>(R.id.tv_price)!!.text.toString()) // the covering one is used up
    }
}

/** Recharges the coin screen's chosen package with Alipay, then marks that payment paid (the test's own call). */
fun rechargePaid(server: StubServer) {
    val recharge = open<GoldRechargeActivity>("coin")
    waitFor { recharge.findViewById<android.widget.GridView>(R.id.gv_vindition)!!.adapter != null }
    recharge.findViewById<CheckBox>(R.id.ck_alipay)!!.isChecked = true
    recharge.findViewById<CheckBox>(R.id.cb_agreement)!!.isChecked = true
    recharge.findViewById<TextView>(R.id.text_submit)!!.performClick()
    waitFor { server.store["orders"] != null }
    @Suppress("UNCHECKED_CAST")
    (server.store["orders"] as List<MutableMap<String, Any>>).single()["trade_state"] = "SUCCESS" // the recharge is paid
}

/** 立即购买 of [name] on the packages page [page] opens: its script's request (the order its button names) handed to the bridge, then paid with coins. */
fun boughtWithCoins(server: StubServer, page: Intent, name: String) {
    val web = Robolectric.buildActivity(com.ralrevel.price.activity.SimpleWebViewActivity::class.java, page).setup().get()
    val view = shadowOf(web.findViewById<android.webkit.WebView>(R.id.webView)!!)
    val (price, path, id) = Regex("$name  ￥(\\d+) <button onclick=\"buy\\('(.+?)','(.+?)'\\)\">立即购买").find(java.net.URL(view.lastLoadedUrl).readText())!!.destructured
    val bridge = view.getJavascriptInterface("JSInterface") as com.ralrevel.price.interfaces.JSInterface
    val tel = org.json.JSONObject(bridge.getUserInfo()).getString("user_tel")
    bridge.pay(org.json.JSONObject(java.net.URL(server.url() + "$path?package_id=$id&tel=$tel").readText()).getString("data"))
    val sure = Robolectric.buildActivity(OrderSureActivity::class.java, shadowOf(web).nextStartedActivity).setup().get()
    waitFor { sure.model.orderInfo.value != null }
    assertEquals(listOf(name, "￥$price"), listOf(R.id.tv_order_title, R.id.tv_base_price).map { sure.findViewById<TextView>(it)!!.text.toString() })
    sure.findViewById<View>(R.id.v_gold_hot)!!.performClick()
    sure.findViewById<View>(R.id.tv_pay)!!.performClick()
    waitFor(Duration.ofMillis(100)) { sure.isFinishing } // the success shown a moment
}
