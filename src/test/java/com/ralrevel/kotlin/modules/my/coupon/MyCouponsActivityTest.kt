package com.ralrevel.kotlin.modules.my.coupon

import com.ralrevel.stubserver.started
import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chenenyu.router.Router
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.component.NewRegisterCoupon
import com.ralrevel.price.R
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.waitFor
import android.widget.TextView
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.stubserver.StubServer
import com.ralrevel.stubserver.texts
import com.ralrevel.price.activity.MessageListActivity
import android.widget.ListView
import java.time.Duration

/** tel logs in and takes the new user's gift 我的 offers him: a 车辆信息查询券 and a 综合车况查询券. */
internal fun giftTaken(server: StubServer, tel: String) {
    val app = RuntimeEnvironment.getApplication()
    startAgreed()
    logInAs(server, tel)
    NewRegisterCoupon.isShown = false // as in a new process: an earlier test's app may have shown it
    val home = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("page", "4")).setup()
    var gift: View? = null
    waitFor { gift = (home.get().supportFragmentManager.findFragmentByTag(NewRegisterCoupon.tag) as? DialogFragment)?.view; gift != null }
    gift!!.findViewById<EditText>(R.id.etName)!!.setText("张三")
    gift!!.findViewById<EditText>(R.id.etCompanyName)!!.setText("好车行")
    gift!!.findViewById<View>(R.id.tvGetCoupon)!!.performClick()
    waitFor { (server.store["coupons"] as List<*>?)?.count { (it as Map<*, *>)["tel"] == tel } == 2 }
    home.pause().stop().destroy() // off the event bus before the next screens
}

/** My coupons: one tab per business type, opened on the asked one; the history lists used coupons. */
@RunWith(HostRunner::class)
class MyCouponsActivityTest {

    @get:Rule
    val serverRule = ServerRule()

    private fun coupon(id: Int, business: String, state: Int?) = mapOf("id" to id, "name" to "券$id", "count" to 1,
        "business_type" to business, "min_price" to 0, "reduce" to 50, "dis_type" to 1, "state" to state,
        "type" to mapOf("id" to 2, "name" to "￥50", "desc" to "无门槛"), "desc" to mapOf("content" to "2027-01-01到期", "style" to 1))

    @Test
    fun opensTheAskedBusinessTabAndTheHistory() {
        @Suppress("UNCHECKED_CAST")
        val coupons = serverRule.server.store.getOrPut("coupons") { ArrayList<Map<String, Any?>>() } as MutableList<Map<String, Any?>>
        coupons += coupon(1, "3", null)
        coupons += coupon(2, "26", null)
        coupons += coupon(3, "3", 1)
        coupons += coupon(4, "21", null) // a kind with no tab of its own: under 其他

        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(MyCouponsActivity::class.java,
            Router.build("coupon").getIntent(app)!!.putExtra("business_type", "3")).setup()
        val activity = controller.get()
        val pager = activity.findViewById<ViewPager>(R.id.viewpager_coupons)!!
        assertEquals(1, pager.currentItem)
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)!!
        for (i in 0 until tabs.tabCount) { // each tab's word whole on one line
            val word = (tabs.getTabAt(i)!!.view as android.view.ViewGroup).let { v -> (0 until v.childCount).map { v.getChildAt(it) }.filterIsInstance<TextView>().first { it.isShown } }
            assertTrue(word.text.toString(), word.lineCount == 1 && word.layout.getEllipsisCount(0) == 0 && word.width >= word.paint.measureText(word.text.toString()))
        }
        for ((business, listed) in listOf("3" to 1, "9999" to 4)) {
            val tab = activity.supportFragmentManager.fragments.filterIsInstance<CouponListFragment>()
                .single { it.arguments!!.getString("business_type") == business }
            val layout = tab.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
            waitFor { layout.list.isNotEmpty() }
            assertEquals(listOf(listed), layout.list.map { (it as com.ralrevel.kotlin.data.CouponItemInfo).id })
        }

        activity.findViewById<View>(R.id.mTabTitleBarRightButtonID)!!.performClick()
        val next = shadowOf(activity).nextStartedActivity!!
        assertEquals(CouponHistoryActivity::class.java.name, next.component!!.className)
        val served = serverRule.server.handler("pro/v1/coupon/history")!!
        serverRule.server.register("pro/v1/coupon/history") { error("down") } // the network fails at first: 网络异常，点击重试 reloads
        val history = Robolectric.buildActivity(CouponHistoryActivity::class.java, next).setup().get()
        val used = history.supportFragmentManager.fragments.filterIsInstance<CouponHistoryFragment>().first()
        val reload = used.requireView().findViewById<TextView>(R.id.reload)!!
        waitFor { reload.isShown }
        assertEquals("网络异常，点击重试", reload.text.toString())
        serverRule.server.register("pro/v1/coupon/history", served)
        com.ralrevel.kotlin.modules.pricetool.touch(reload)
        val rows = used.requireView().findViewById<RecyclerView>(R.id.rv_coupon_history)!!
        waitFor { (rows.adapter as? CouponHistoryAdapter)?.data?.isNotEmpty() == true }
        assertEquals(listOf(3), (rows.adapter as CouponHistoryAdapter).data.map { it.id })
    }

    /** The history made anew, as a turn of the phone makes it, still lists the used coupons under 已使用. */
    @Test
    fun aRecreatedHistoryStillListsTheUsedCoupons() {
        @Suppress("UNCHECKED_CAST")
        (serverRule.server.store.getOrPut("coupons") { ArrayList<Map<String, Any?>>() } as MutableList<Map<String, Any?>>) += coupon(3, "3", 1)
        val history = Robolectric.buildActivity(CouponHistoryActivity::class.java).setup().recreate().get()
        val rows = history.supportFragmentManager.fragments.filterIsInstance<CouponHistoryFragment>().first().requireView().findViewById<RecyclerView>(R.id.rv_coupon_history)!!
        waitFor { (rows.adapter as? CouponHistoryAdapter)?.data?.isNotEmpty() == true }
        assertEquals(listOf(3), (rows.adapter as CouponHistoryAdapter).data.map { it.id })
    }

    /** The count that heads the asked tab of My coupons, once loaded. */
    private fun available(business: String): String {
        val activity = Robolectric.buildActivity(MyCouponsActivity::class.java,
            Router.build("coupon").getIntent(RuntimeEnvironment.getApplication())!!.putExtra("business_type", business)).setup().get()
        val tab = activity.supportFragmentManager.fragments.filterIsInstance<CouponListFragment>().single { it.arguments!!.getString("business_type") == business }
        val head = tab.requireView().findViewById<TextView>(R.id.tv_nav_center)!!
        waitFor { head.text.isNotEmpty() }
        return head.text.toString()
    }

    @Test
    fun theGiftPopupDatesItsCouponsAndEachUserCountsHisOwn() {
        val app = RuntimeEnvironment.getApplication()
        startAgreed()
        logInAs(serverRule.server, "13800000061")
        NewRegisterCoupon.isShown = false // as in a new process: an earlier test's app may have shown it
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("page", "4")).setup()
        var gift: View? = null // 我的 offers the new user's gift
        waitFor { gift = (home.get().supportFragmentManager.findFragmentByTag(NewRegisterCoupon.tag) as? DialogFragment)?.view; gift != null }
        gift!!.findViewById<EditText>(R.id.etName)!!.setText("张三")
        gift!!.findViewById<EditText>(R.id.etCompanyName)!!.setText("好车行")
        gift!!.findViewById<View>(R.id.tvGetCoupon)!!.performClick()
        waitFor { shadowOf(app).latestPopupWindow?.contentView?.findViewById<View>(R.id.tv_gift_owned_date) != null }
        val popup = shadowOf(app).latestPopupWindow!!.contentView
        popup.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        popup.layout(0, 0, 1080, 1920)
        val first = popup.findViewById<RecyclerView>(R.id.rv_coupon)!!.getChildAt(0)
        assertEquals("${java.time.LocalDate.now().plusDays(30)}到期", first.findViewById<TextView>(R.id.tv_gift_price_expire_date)!!.text.toString())
        home.pause().stop().destroy() // a home screen left on the bus would switch its own tabs on a later test's events
        val coupons = Robolectric.buildActivity(MyCouponsActivity::class.java, Router.build("coupon").getIntent(app)!!).setup().get()
        val tab = coupons.supportFragmentManager.fragments.filterIsInstance<CouponListFragment>()
            .single { it.arguments!!.getString("business_type") == "26" } // the first tab, open
        val layout = tab.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        val list = layout.listView
        waitFor { list.getChildAt(list.headerViewsCount)?.findViewById<View>(R.id.tv_coupon_name) != null } // the coupon's row (not the list's foot) is laid out on the screen
        assertEquals(listOf("综合车况查询券"), layout.list.map { (it as com.ralrevel.kotlin.data.CouponItemInfo).name })
        assertTrue(coupons.findViewById<View>(R.id.tab_layout)!!.height > 0 && list.getChildAt(list.headerViewsCount).height > 0)
        assertEquals("当前可用（1张）", tab.requireView().findViewById<TextView>(R.id.tv_nav_center)!!.text.toString())
        logInAs(serverRule.server, "13800000062")
        assertEquals("当前可用（0张）", available("26"))
    }

    /** The gift's coupons write their user a 优惠券消息 that opens 我的优惠券, whose coupon row opens the query it pays. */
    @Test
    fun theGiftsCouponMessageOpensMyCouponsWhoseRowOpensItsQuery() {
        val app = RuntimeEnvironment.getApplication()
        giftTaken(serverRule.server, "13800000063")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { home.get().findViewById<View>(R.id.iv_home_more)!!.isShown }
        var kind: View? = null // touched again should the home not yet have its more button's listener or its menus
        waitFor(Duration.ofMillis(100)) {
            val kinds = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.findViewById<ListView>(R.id.select_view)
            kind = kinds?.let { k -> (0 until k.childCount).map(k::getChildAt).firstOrNull { texts(it).contains("优惠券消息") } }
            kind != null || run { touch(home.get().findViewById(R.id.iv_home_more)!!); false }
        }
        touch(kind!!)
        val messages = Robolectric.buildActivity(MessageListActivity::class.java, started(MessageListActivity::class.java)).setup().get()
        val rows = messages.findViewById<RecyclerView>(R.id.message_list)!!
        val said = "新用户礼包的优惠券已放入您的账户，${java.time.LocalDate.now().plusDays(30)}到期"
        waitFor { texts(rows).contains(said) }
        touch((0 until rows.childCount).map(rows::getChildAt).first { texts(it).contains(said) })
        val coupons = Robolectric.buildActivity(MyCouponsActivity::class.java, started(MyCouponsActivity::class.java)).setup().get()
        home.pause().stop().destroy()
        val tab = coupons.supportFragmentManager.fragments.filterIsInstance<CouponListFragment>()
            .single { it.arguments!!.getString("business_type") == "26" } // the first tab, open
        val list = tab.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        waitFor { list.getChildAt(list.headerViewsCount)?.findViewById<View>(R.id.tv_coupon_name) != null }
        touch(list.getChildAt(list.headerViewsCount))
        started(com.ralrevel.kotlin.modules.vehicle_situation.SituationQueryActivity::class.java) // 综合车况's query
    }
}
