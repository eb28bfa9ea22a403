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
import org.junit.Assert.assertTrue
import com.ralrevel.stubserver.touchedUntil
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.google.android.material.tabs.TabLayout
import com.ralrevel.kotlin.modules.auth.shopNamed
import com.ralrevel.kotlin.modules.cars.PostCarSuccessActivity
import com.ralrevel.kotlin.modules.cars.passatCar
import com.ralrevel.kotlin.modules.cars.postUsedCar
import com.ralrevel.kotlin.modules.generalize.need.NeedBiddingGeneralizeFragment
import com.ralrevel.kotlin.modules.pricetool.fromMine
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.started
import com.ralrevel.stubserver.settled
import com.chenenyu.router.Router
import android.widget.EditText
import org.junit.After
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Instant
import java.time.ZoneOffset
import java.util.TimeZone

/** Promotion: buying a package on "promotion" and spending its sticks on "my_generalize"; bidding with his coins from the start. */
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

    private lateinit var home: ActivityController<MainActivity>
    private val zone = TimeZone.getDefault()
    private var paid = 0 // the recharges paid so far

    @After
    fun homeClosed() {
        TimeZone.setDefault(zone)
        if (::home.isInitialized) home.pause().stop().destroy() // off the event bus before later tests
    }

    /**
     * [tel] logged in on the home, his shop named [shop], 100 coins recharged from 我的's 金币 (paid by the test's own call)
     * and a car posted, whose 我要置顶 opens 我要推广: its 竞价推广 tab touched, once it shows his shop.
     */
    private fun biddingTab(tel: String, shop: String): View {
        // bids are taken from 0:00 to 22:00: the app's clock reads midday, in a zone where it is midday now
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(24 - Instant.now().atZone(ZoneOffset.UTC).hour, 24) - 12)))
        if (!::home.isInitialized) startAgreed().also { home = Robolectric.buildActivity(MainActivity::class.java).setup() }
        logInAs(serverRule.server, tel)
        shopNamed(shop)
        val coins = fromMine(home.get(), "金币") { (it.parent as View).findViewById<TextView>(R.id.tv_content)!!.text == "0" }
        val packages = coins.findViewById<android.widget.GridView>(R.id.gv_vindition)!!
        waitFor { packages.childCount > 3 }
        touch(packages.getChildAt(3)) // 100金币
        for (id in listOf(R.id.ck_alipay, R.id.cb_agreement, R.id.text_submit)) touch(coins.findViewById(id)!!)
        waitFor { (serverRule.server.store["orders"] as List<*>?)?.size == paid + 1 }
        stored("orders")[paid++]["trade_state"] = "SUCCESS"
        postUsedCar(Router.build("release_car").getIntent(app)!!, passatCar, "16.8")
        val done = Robolectric.buildActivity(PostCarSuccessActivity::class.java, started(PostCarSuccessActivity::class.java)).setup().get()
        waitFor { done.findViewById<TextView>(R.id.tv_top_promotion)!!.text.isNotEmpty() }
        touch(done.findViewById(R.id.tv_post_top)!!) // 我要置顶
        val need = Robolectric.buildActivity(NeedGeneralizeActivity::class.java, started(NeedGeneralizeActivity::class.java)).setup().get()
        val pager = need.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)!!
        waitFor(step) { pager.currentItem == 1 || runCatching { touch(need.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.view) }.let { false } }
        val tab = need.supportFragmentManager.fragments.filterIsInstance<NeedBiddingGeneralizeFragment>().single().requireView()
        waitFor(step) { tab.findViewById<TextView>(R.id.tv_store_name)!!.text == shop }
        return tab
    }

    /** Types the daily and total budget on the bidding tab, 立即竞价 and the dialog's 确定: 我的推广's bidding tab that opens. */
    private fun bid(tab: View, day: String, total: String): View {
        tab.findViewById<EditText>(R.id.et_day_price)!!.setText(day)
        tab.findViewById<EditText>(R.id.et_all_price)!!.setText(total)
        touch(settled { tab.findViewById(R.id.tv_bidding_now) })
        waitFor(step) { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.message)?.text == "确认扣除${total}个金币？" }
        touch(settled { ShadowDialog.getLatestDialog().findViewById(R.id.sure) })
        val my = Robolectric.buildActivity(MyGeneralizeActivity::class.java, started(MyGeneralizeActivity::class.java)).setup().get()
        return my.supportFragmentManager.fragments.filterIsInstance<MyBiddingGeneralizeFragment>().single().requireView()
    }

    /** Touches [v] until [done] holds: again each second, should a scroll still running in its page take the touch. */
    private fun touchUntil(v: () -> View, done: () -> Boolean) {
        var rounds = 0
        waitFor(step) {
            if (!done() && rounds++ % 10 == 0) runCatching { touch(v()) }
            done()
        }
    }

    private fun View.shown(vararg ids: Int) = ids.map { findViewById<TextView>(it)!!.text.toString() }

    /** Back on the home, 我的's 金币 shows [coins] (touched, it opens the recharge). */
    private fun mineShows(coins: String) {
        home.pause().resume()
        fromMine(home.get(), "金币") { (it.parent as View).findViewById<TextView>(R.id.tv_content)!!.text == coins }
    }

    /** 我要推广's 推广渠道 (where the packages and ad types held show) and its two tabs' rules open their pages. */
    @Test
    fun promotionsChannelsAndRulesOpenTheirPages() {
        val bidding = biddingTab("13800000096", "好车行规则店")
        val need = bidding.context as NeedGeneralizeActivity
        fun opened(link: () -> View?, words: String) = touchedUntil(com.ralrevel.price.activity.SimpleWebViewActivity::class.java) { settled(link) }.getStringExtra("url")!! // its page turned to it
            .let { assertTrue(it, java.net.URL(it).readText().contains(words)) }
        opened({ need.titleBar.rightButton }, "<p>竞价推广：车源列表 置顶商家</p><p>竞价推广：二手车频道 推荐商家</p><p>竞价推广：首页 推荐商家</p>")
        opened({ bidding.findViewById(R.id.tv_generalize_rule) }, "<h3>竞价推广规则</h3>")
        val pager = need.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)!!
        waitFor(step) { pager.currentItem == 0 || runCatching { touch(need.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(0)!!.view) }.let { false } }
        val packages = need.supportFragmentManager.fragments.filterIsInstance<com.ralrevel.kotlin.modules.generalize.need.NeedPackageGeneralizeFragment>().single().requireView()
        opened({ packages.findViewById(R.id.tv_generalize_rule) }, "<h3>套餐推广规则</h3>")
    }

    @Test
    fun aBidFromPromotionsBiddingTabTakesItsTotalBudgetFromHisCoins() {
        val tab = biddingTab("13800000091", "好车行竞价店")
        assertEquals(listOf("北京", "1辆在售", "大众 "), tab.shown(R.id.tv_store_city, R.id.tv_car_count, R.id.tv_all_brands)) // his car on sale
        val mine = bid(tab, "20", "60")
        waitFor(step) { mine.shown(R.id.tv_my_all_price).single() == "我的竞价总预算：60金币" }
        assertEquals(listOf("我的每日竞价预算：20金币", "我的实时竞价排名：第1位"), mine.shown(R.id.tv_my_day_price, R.id.tv_my_ranking))
        mineShows("40")
    }

    @Test
    fun myPromotionsRechargeAndTransferMoveCoinsBetweenHisBalanceAndTheBudget() {
        val mine = bid(biddingTab("13800000092", "好车行预算店"), "20", "60")
        fun move(button: Int, coins: String, total: String) {
            touchUntil({ mine.findViewById(button)!! }) { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.et_recharge_gold)?.isShown == true }
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_recharge_gold)!!.setText(coins)
            touch(settled { ShadowDialog.getLatestDialog().findViewById(R.id.sure) })
            waitFor(step) { mine.shown(R.id.tv_my_all_price).single() == "我的竞价总预算：${total}金币" }
        }
        move(R.id.tv_recharge_gold, "30", "90") // 充值预算: 30 of his 40 coins
        move(R.id.tv_recall_gold, "50", "40") // 转出预算: 50 back
        mineShows("60")
    }

    /** 转出预算 with "." typed: the screen tells him to type the amount, the budget left as it was. */
    @Test
    fun aTransferOfADotAsksForTheAmount() {
        val mine = bid(biddingTab("13800000097", "好车行转出店"), "20", "60")
        waitFor(step) { mine.shown(R.id.tv_my_all_price).single() == "我的竞价总预算：60金币" }
        touchUntil({ mine.findViewById(R.id.tv_recall_gold)!! }) { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.et_recharge_gold)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_recharge_gold)!!.setText(".")
        touch(settled { ShadowDialog.getLatestDialog().findViewById(R.id.sure) }) // 转出
        waitFor(step) { com.ralrevel.stubserver.texts(mine.rootView).contains("请输入转出竞价总预算") }
        assertEquals("我的竞价总预算：60金币", mine.shown(R.id.tv_my_all_price).single())
    }

    @Test
    fun anEditedBidGivesBackWhatItsTotalBudgetIsLowered() {
        val mine = bid(biddingTab("13800000095", "好车行编辑店"), "20", "60")
        waitFor(step) { mine.shown(R.id.tv_change_price).single() == "编辑竞价" }
        var edit: android.content.Intent? = null
        touchUntil({ mine.findViewById(R.id.tv_change_price)!! }) {
            edit = edit ?: generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == NeedGeneralizeActivity::class.java.name }; edit != null }
        val need = Robolectric.buildActivity(NeedGeneralizeActivity::class.java, edit).setup().get()
        val tab = need.supportFragmentManager.fragments.filterIsInstance<NeedBiddingGeneralizeFragment>().single().requireView()
        waitFor(step) { tab.shown(R.id.et_all_price).single() == "60" } // his bid
        tab.findViewById<EditText>(R.id.et_all_price)!!.setText("30")
        touch(settled { tab.findViewById(R.id.tv_bidding_now) })
        waitFor(step) { ShadowToast.showedToast("成功参与竞价，30个金币已退还至您的金币账户") }
        mineShows("70")
    }

    @Test
    fun twoDealersBidEachFromHisOwnShopCoinsAndBid() {
        bid(biddingTab("13800000093", "好车行一店"), "20", "60")
        val tab = biddingTab("13800000094", "好车行二店") // the other's shop, no bid of his
        assertEquals(listOf("", ""), tab.shown(R.id.et_day_price, R.id.et_all_price))
        val mine = bid(tab, "10", "50")
        waitFor(step) { mine.shown(R.id.tv_my_all_price).single() == "我的竞价总预算：50金币" }
        assertEquals(listOf("我的每日竞价预算：10金币", "我的实时竞价排名：第2位"), mine.shown(R.id.tv_my_day_price, R.id.tv_my_ranking)) // below the first one's 20
        mineShows("50")
    }
}
