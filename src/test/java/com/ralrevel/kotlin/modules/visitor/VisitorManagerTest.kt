package com.ralrevel.kotlin.modules.visitor

import com.ralrevel.kotlin.modules.auth.certify
import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.modules.synccar.SyncCarActivity
import com.ralrevel.price.R
import com.ralrevel.kotlin.data.VisitorInfo
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.ralrevel.stubserver.waitFor
import com.chenenyu.router.Router
import com.ralrevel.kotlin.modules.cars.postUsedCar
import com.ralrevel.kotlin.modules.pay.boughtWithCoins
import com.ralrevel.kotlin.modules.pay.rechargePaid
import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import org.robolectric.RuntimeEnvironment

/** Visitors of a synced number's cars, opened from its row on the sync screen; deleting one needs a membership. */
@RunWith(HostRunner::class)
class VisitorManagerTest {
    @get:Rule
    val serverRule = ServerRule()
    private val store get() = serverRule.server.store
    private val app get() = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    private fun visitor(id: String, tel: String, type: String = "2") = (store["carsource.visitors"] as MutableList<Map<String, Any>>).add(mutableMapOf(
            "id" to id, "car_tel" to tel, "visitor_tel" to "1360000$id", "tip" to "访客$id", "mile_age" to "3",
            "reg_date" to "", "groups" to ArrayList<String>(), "type" to type, "status" to "0"))

    private fun openVisitorsOf(tel: String, syncedBy: String = ""): RefreshLayout {
        @Suppress("UNCHECKED_CAST")
        (store["carsource.synced"] as MutableMap<String, MutableList<String>>).getOrPut(syncedBy) { ArrayList() }.add(tel)
        val sync = Robolectric.buildActivity(SyncCarActivity::class.java).setup().get()
        val nums = sync.findViewById<ListView>(R.id.list_num)!!
        waitFor { nums.adapter.count > 2 }
        nums.adapter.getView(2, null, nums).findViewById<View>(R.id.tv_visitor_record)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(sync).nextStartedActivity
        val visitors = Robolectric.buildActivity(VisitorManagerActivity::class.java, next).setup().get()
        return visitors.findViewById(R.id.refresh_layout)!!
    }

    /** Each tab (看过, 收藏过, 联系过) lists the number's own visitors of its kind. */
    @Test
    fun listsTheVisitorsOfTheSyncedNumberByTab() {
        visitor("31", "13800138000")
        visitor("32", "13900139000")
        visitor("33", "13800138000", "3")
        visitor("34", "13800138000", "4")
        val list = openVisitorsOf("13800138000")
        waitFor { list.list.size == 1 }
        assertEquals(listOf("31"), list.list.map { (it as VisitorInfo).id })
        val activity = list.context as VisitorManagerActivity
        for ((tab, id) in listOf(1 to "33", 2 to "34")) {
            activity.findViewById<ViewPager>(R.id.view_pager)!!.currentItem = tab
            shadowOf(Looper.getMainLooper()).idle()
            val shown = activity.supportFragmentManager.fragments.first { it.arguments?.getString("type") == "${tab + 2}" }
                .requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
            waitFor { shown.list.isNotEmpty() }
            assertEquals(listOf(id), shown.list.map { (it as VisitorInfo).id })
        }
    }

    /** Past twenty visitors, load-more appends the next page. */
    @Test
    fun loadMoreAppendsTheNextPageOfVisitors() {
        for (i in 1..21) visitor("$i", "13800138000")
        val list = openVisitorsOf("13800138000")
        waitFor { list.list.size == 20 }
        list.loadMore()
        waitFor { list.list.size > 20 }
        assertEquals((1..21).map { "$it" }, list.list.map { (it as VisitorInfo).id })
    }

    /** Deleting needs a membership: 去开通 opens the packages page, where the membership bought with coins lets him delete. */
    @Test
    fun onlyAMemberDeletesAVisitor() {
        visitor("31", "13800138000")
        startAgreed()
        logInAs(serverRule.server, "13800000457")
        rechargePaid(serverRule.server) // 10 coins
        val list = openVisitorsOf("13800138000", "13800000457")
        waitFor { list.list.size == 1 }
        val lv = list.listView
        val row = lv.adapter.getView(lv.headerViewsCount, null, lv)
        row.findViewById<View>(R.id.delete)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.message)?.text == "此功能需要开通会员" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
        boughtWithCoins(serverRule.server, shadowOf(list.context as VisitorManagerActivity).nextStartedActivity, "会员（30天）")
        row.findViewById<View>(R.id.delete)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.message)?.text == "确定要删除此条信息吗？" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
        waitFor { list.list.isEmpty() }
        @Suppress("UNCHECKED_CAST")
        assertEquals("-1", (store["carsource.visitors"] as List<Map<String, Any>>).first { it["id"] == "31" }["status"])
    }

    /** A dealer's posted car opened by another dealer lists him, titled by whom and which car, among the poster's visitors only. */
    @Test
    fun anotherDealerWhoOpensADealersCarIsHisVisitor() {
        postedCarOpenedByAnother(serverRule.server, "13800000091", "13800000092")
        fun visitors() = Robolectric.buildActivity(VisitorManagerActivity::class.java).setup().get().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        val none = visitors()
        waitFor { !(none.getChildAt(0) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout).isRefreshing }
        assertEquals(0, none.list.size)
        logInAs(serverRule.server, "13800000091")
        val list = visitors()
        waitFor { list.list.size == 1 }
        val row = list.listView.adapter.getView(list.listView.headerViewsCount, null, list.listView)
        assertEquals("138****0092 看过您的宝马3系 2019款 320i 运动套装", row.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_title)!!.text.toString())
        assertEquals("3.5万公里|2019-06上牌|北京", row.findViewById<TextView>(R.id.tv_text)!!.text.toString())
    }
}

/** From a plain start, certified dealer [poster] posts a 宝马3系 and dealer [viewer] then opens it on its detail page. */
internal fun postedCarOpenedByAnother(server: com.ralrevel.stubserver.StubServer, poster: String, viewer: String) {
    val app = RuntimeEnvironment.getApplication()
    startAgreed()
    logInAs(server, poster)
    certify()
    postUsedCar(Router.build("release_car").getIntent(app)!!, "\"series_id\":201,\"series_name\":\"宝马3系\",\"model_id\":20102,\"model_name\":\"2019款 320i 运动套装\"", "22.5")
    logInAs(server, viewer)
    @Suppress("UNCHECKED_CAST")
    val id = (server.store["carsource.platformCars"] as List<Map<String, Any>>)[0]["id"] as String
    val car = Robolectric.buildActivity(CarBasicInfoActivity::class.java, Router.build("carDetail").getIntent(app)!!.putExtra("id", id)).setup().get()
    waitFor { car.findViewById<TextView>(R.id.tv_car_title)!!.text.isNotEmpty() }
}
