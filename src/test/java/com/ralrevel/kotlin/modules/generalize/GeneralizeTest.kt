package com.ralrevel.kotlin.modules.generalize

import com.ralrevel.stubserver.open
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.modules.generalize.my.MyBiddingGeneralizeFragment
import com.ralrevel.kotlin.modules.generalize.my.MyGeneralizeActivity
import com.ralrevel.kotlin.modules.generalize.need.NeedGeneralizeActivity
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.price.R
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import com.ralrevel.kotlin.modules.pricetool.touch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Promotion: buying a package on "promotion" and spending its sticks on "my_generalize". */
@RunWith(HostRunner::class)
class GeneralizeTest {

    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private val step = Duration.ofMillis(100)

    @Suppress("UNCHECKED_CAST")
    private fun stored(key: String) = serverRule.server.store[key] as MutableList<MutableMap<String, Any>>

    @Before
    fun login() {
        SharedUtil.putString(app, "userid", "u1")
        SharedUtil.putString(app, "username", "13800000001")
    }

    private fun RecyclerView.row(i: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, 1080, measuredHeight)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun promotionOrdersThePickedPackage() {
        val screen = open<NeedGeneralizeActivity>("promotion")
        val packages = screen.findViewById<RecyclerView>(R.id.rv_package_list)!!
        waitFor(step) { packages.adapter!!.itemCount == 3 } // the packages on sale from the start
        packages.row(1).performClick()
        screen.findViewById<View>(R.id.tv_pay)!!.performClick()
        waitFor(step) { stored("promo.orders").isNotEmpty() }
        assertEquals("p2", stored("promo.orders")[0]["package_id"])
        waitFor(step) { shadowOf(screen).peekNextStartedActivity() != null }
        val order = shadowOf(screen).nextStartedActivity
        assertEquals(OrderSureActivity::class.java.name, order.component!!.className)
        assertEquals("150", order.getStringExtra("money"))
        val sure = Robolectric.buildActivity(OrderSureActivity::class.java, order).setup().get() // its pay screen, as other orders'
        waitFor { sure.model.orderInfo.value != null }
        assertEquals(listOf("月度套餐", "￥150"), listOf(R.id.tv_order_title, R.id.tv_price).map { sure.findViewById<TextView>(it)!!.text.toString() })
        sure.findViewById<View>(R.id.v_gold_hot)!!.performClick() // no coins: refused, on to the recharge
        sure.findViewById<View>(R.id.tv_pay)!!.performClick()
        var refused: android.content.Intent? = null
        waitFor(step) { refused = shadowOf(sure).nextStartedActivity; refused?.component?.className == com.ralrevel.kotlin.modules.pay.GoldRechargeActivity::class.java.name }
        val coins = Robolectric.buildActivity(com.ralrevel.kotlin.modules.pay.GoldRechargeActivity::class.java, refused).setup().get() // its cost recharged with Alipay (paid by the test's own call)
        waitFor { coins.findViewById<android.widget.GridView>(R.id.gv_vindition)!!.adapter != null }
        coins.findViewById<android.widget.CheckBox>(R.id.ck_alipay)!!.isChecked = true
        coins.findViewById<android.widget.CheckBox>(R.id.cb_agreement)!!.isChecked = true
        coins.findViewById<View>(R.id.text_submit)!!.performClick()
        waitFor { serverRule.server.store["orders"] != null }
        stored("orders").single()["trade_state"] = "SUCCESS"
        val paying = Robolectric.buildActivity(OrderSureActivity::class.java, order).setup().get()
        waitFor { paying.model.orderInfo.value != null }
        paying.findViewById<View>(R.id.v_gold_hot)!!.performClick()
        paying.findViewById<View>(R.id.tv_pay)!!.performClick()
        waitFor(step) { paying.isFinishing }
        val sticks = open<MyGeneralizeActivity>("my_generalize").findViewById<RecyclerView>(R.id.rv_car_pro)!! // the package's sticks, his
        waitFor(step) { sticks.adapter!!.itemCount == 1 && sticks.row(0).findViewById<TextView>(R.id.tv_to_top_count)!!.text.toString().endsWith("剩余次数：20次") }
        SharedUtil.putString(app, "username", "13800000002")
        val others = open<MyGeneralizeActivity>("my_generalize") // another dealer has bought none
        waitFor(step) { others.supportFragmentManager.fragments.any { f -> f.childFragmentManager.fragments.any { it is com.ralrevel.kotlin.modules.generalize.my.MyGeneralizeNormalFragment } } }
    }

    @Test
    fun myGeneralizeSticksUntilTheCountsRunOut() {
        stored("promo.sticks").add(mutableMapOf("type" to "1", "name" to "专业版置顶", "rank" to "3", "used_counts" to "0", "left_counts" to "1", "last_time" to "", "tel" to "13800000001"))
        stored("promo.purchases").add(mutableMapOf("name" to "月度套餐", "buy_time" to "2026-12-01", "expire_time" to "2027-01-01", "tel" to "13800000001"))
        val screen = open<MyGeneralizeActivity>("my_generalize")
        val sticks = screen.findViewById<RecyclerView>(R.id.rv_car_pro)!!
        waitFor(step) { sticks.childCount == 1 }
        touch(sticks.getChildAt(0).findViewById(R.id.tv_generalize_to_top)!!) // 置顶
        waitFor(step) { sticks.getChildAt(0).findViewById<TextView>(R.id.tv_to_top_count)!!.text.startsWith("已使用次数：1次") }
        touch(sticks.getChildAt(0).findViewById(R.id.tv_generalize_to_top)!!)
        waitFor(step) { ShadowToast.showedToast("置顶次数已用完") }
        assertEquals("0", stored("promo.sticks")[0]["left_counts"])
    }

    @Test
    fun myBiddingTabWithoutBidsLeadsToTheBiddingPageOfPromotion() {
        stored("promo.adsTypes").add(mutableMapOf("type" to "1", "name_fir" to "首页", "name_sec" to "推荐位", "min_bidding_coin" to "10",
            "origin_bidding_coin" to "20", "bidding_coin" to "0", "bidding_total" to "0", "bidding_dates" to "", "ads_id" to "", "bidding_id" to ""))
        serverRule.server.store["promo.dealer"] = mapOf("shop_name" to "张三车行", "city_name" to "北京", "onsale_count" to "5", "brands" to listOf("宝马"))
        val screen = open<MyGeneralizeActivity>("my_generalize?pager=1")
        val bidding = { screen.supportFragmentManager.fragments.filterIsInstance<MyBiddingGeneralizeFragment>().first().requireView() }
        waitFor(step) { bidding().findViewById<TextView>(R.id.tv_generalize_tip)?.text == "你还没有参加竞价推广" }
        bidding().findViewById<View>(R.id.tv_generalize)!!.performClick()
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(1, intent.getIntExtra("pager", 0))
        val need = Robolectric.buildActivity(NeedGeneralizeActivity::class.java, intent).setup().get()
        waitFor(step) { need.findViewById<TextView>(R.id.tv_store_name)?.text == "张三车行" }
        assertEquals(1, need.findViewById<RecyclerView>(R.id.rv_bidding_type)!!.adapter!!.itemCount)
    }
}
