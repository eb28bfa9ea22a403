package com.ralrevel.kotlin.modules.subscribe

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.chenenyu.router.Router
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.ralrevel.stubserver.waitFor
import android.app.Activity
import android.content.Intent
import com.ralrevel.kotlin.modules.enquiry.EnquiryListActivity
import com.ralrevel.price.activity.AddBookActivity
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.open
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.kotlin.modules.platformcar.filter.PlatformCarFilterActivity
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.stubserver.started
import com.ralrevel.stubserver.texts
import android.view.ViewGroup
import com.ralrevel.kotlin.modules.auth.certify
import com.ralrevel.kotlin.modules.cars.postUsedCar
import com.ralrevel.kotlin.modules.platformcar.HighlightConfigStore

/** Subscription manager: the platform tab lists the subscriptions kept on the server; deleting one drops it there and from the list. */
@RunWith(HostRunner::class)
class SubscribeManagerTest {
    @get:Rule
    val serverRule = ServerRule()

    /**
     * 我的 → 我的记录 → 订阅通知: 添加订阅 → 立即订阅, twice, and back on the platform tab both subscriptions are listed;
     * a row's 删除 → 是 drops it there and from the list.
     */
    @Test
    fun subscriptionsAddedFromTheManagerAreListedAndOneIsDeletedByItsRow() {
        startAgreed()
        logInAs(serverRule.server, "13800000095")
        val manager = manager()
        val page = manager.get().supportFragmentManager.fragments.filterIsInstance<PlatformSubscribeFragment>().single().requireView()
        val list = page.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        for (add in listOf<() -> View?>({ named(list, "添加订阅") }, { page.findViewById<View>(R.id.v_subscribe) })) {
            var button: View? = null
            waitFor(step) { button = add(); button?.isShown == true }
            touch(button!!)
            manager.pause().stop()
            val filter = Robolectric.buildActivity(PlatformCarFilterActivity::class.java, started(PlatformCarFilterActivity::class.java)).setup().get()
            touch(filter.findViewById(R.id.tv_filter_yes)!!)
            waitFor(step) { filter.isFinishing }
            manager.restart().start().resume()
            waitFor(step) { list.list.size == (if (button!!.id == R.id.v_subscribe) 2 else 1) }
        }
        val lv = list.listView
        var row: View? = null
        waitFor(step) { row = (0 until lv.childCount).map(lv::getChildAt).firstOrNull { it.findViewById<View>(R.id.delete) != null }; row?.findViewById<View>(R.id.delete)?.isShown == true }
        assertEquals(listOf("不限品牌", "删除", "修改"), texts(row!!).filter { it.isNotEmpty() }.let { listOf(it.first()) + it.takeLast(2) })
        touch(row!!.findViewById(R.id.delete)!!)
        var asked: View? = null // the delete's question (the start's own dialogs may come later)
        waitFor(step) { asked = ShadowDialog.getShownDialogs().lastOrNull { texts(it.window!!.decorView).contains("是否删除此条订阅条件") }?.findViewById(R.id.sure); asked != null }
        touch(asked!!)
        waitFor(step) { list.list.size == 1 }
        assertEquals(1, (serverRule.server.store["carsource.subscriptions"] as List<*>).size)
    }

    /** 订阅管理 made anew, as a turn of the phone makes it, still reloads the tab touched: 同行批发, then 平台车源 shows its list again. */
    @Test
    fun aRecreatedManagersTabsStillReloadTheirPages() {
        startAgreed()
        logInAs(serverRule.server, "13800000098")
        val manager = manager().recreate()
        val tabs = manager.get().findViewById<ViewGroup>(R.id.tab_layout)!!.getChildAt(0) as ViewGroup
        touch(tabs.getChildAt(1))
        touch(tabs.getChildAt(0))
        val page = manager.get().supportFragmentManager.fragments.filterIsInstance<PlatformSubscribeFragment>().single().requireView()
        var add: View? = null
        waitFor(step) { add = named(page, "添加订阅"); add?.isShown == true }
    }

    private val step = java.time.Duration.ofMillis(100)

    private fun named(v: View, word: String): View? = if (v is TextView && v.text.toString() == word) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { named(g.getChildAt(it), word) } }

    /** 我的 → 我的记录 → 订阅通知: the subscription manager. */
    private fun manager(): org.robolectric.android.controller.ActivityController<SubscribeManagerActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        touch(main.findViewById(R.id.mine)!!)
        val records = main.findViewById<ViewGroup>(R.id.menu_list)!!.getChildAt(0) as ViewGroup
        // found anew and touched again until the manager starts: a later load lays the cell out anew
        val opened = com.ralrevel.stubserver.touchedUntil(SubscribeManagerActivity::class.java) { (0 until records.childCount).map(records::getChildAt).firstOrNull { it.isShown && texts(it).contains("订阅通知") } }
        return Robolectric.buildActivity(SubscribeManagerActivity::class.java, opened).setup()
    }

    /**
     * 添加订阅's 亮点配置 row offers the server's highlights: with 全景天窗 picked (电动尾门 touched on and off again by mistake),
     * the subscription lists of the dealer's two cars the one whose model has it.
     */
    @Test
    fun aSubscriptionsHighlightListsTheCarsWhoseModelHasIt() {
        val app = RuntimeEnvironment.getApplication()
        startAgreed()
        logInAs(serverRule.server, "13800000096")
        certify()
        for (car in listOf("101,奥迪A4L,10101,2020款 40 TFSI 时尚型", "601,卡罗拉,60101,2019款 1.2T S-CVT GL").map { it.split(",") })
            postUsedCar(Router.build("release_car").getIntent(app)!!, "\"series_id\":${car[0]},\"series_name\":\"${car[1]}\",\"model_id\":${car[2]},\"model_name\":\"${car[3]}\"", "20")
        waitFor { HighlightConfigStore.getConfigs(app).isNotEmpty() } // the start's own request for them
        val manager = manager()
        val list = manager.get().supportFragmentManager.fragments.filterIsInstance<PlatformSubscribeFragment>().single().requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        var add: View? = null
        waitFor(step) { add = named(list, "添加订阅"); add?.isShown == true }
        touch(add!!)
        manager.pause().stop()
        val filter = Robolectric.buildActivity(PlatformCarFilterActivity::class.java, started(PlatformCarFilterActivity::class.java)).setup().get()
        for (name in listOf("电动尾门", "电动尾门", "全景天窗")) touch(named(filter.findViewById(R.id.rv_car_filter)!!, name)!!)
        touch(filter.findViewById(R.id.tv_filter_yes)!!)
        waitFor(step) { filter.isFinishing }
        manager.restart().start().resume()
        var row: View? = null
        waitFor(step) { row = (0 until list.listView.childCount).map(list.listView::getChildAt).firstOrNull { it.findViewById<View>(R.id.delete) != null }; row?.isShown == true }
        touch(row!!)
        val cars = Robolectric.buildActivity(PlatformListActivity::class.java, started(PlatformListActivity::class.java)).setup().get()
        val found = cars.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor(step) { found.list?.isNotEmpty() == true }
        assertEquals(listOf("奥迪A4L 2020款 40 TFSI 时尚型"), found.list.map { (it as com.ralrevel.price.data.PlatformCarInfo).title })
    }

    @Test
    fun localFilterIsSentInTheServersNames() {
        val sent = SubscribeApi.toServerParams(hashMapOf("city" to "{\"prov_id\":1,\"city_id\":2}",
                "ignoreCity" to "[{\"prov_id\":3,\"city_id\":4}]"))
        assertEquals("-1", sent["fuel_type"])         // unset fuel and engine go out as -1
        assertEquals("-1", sent["engine"])
        assertEquals("2", sent["city_id"])
        assertEquals("1", sent["prov_id"])
        assertEquals("[{\"prov\":3,\"city\":4}]", sent["ignore_city"])
        val named = SubscribeApi.toServerParams(hashMapOf("fuel_type" to "5", "brand" to "2"))
        assertEquals("5", named["fuel_type"])
        assertEquals("2", named["brand_id"])
        assertEquals(null, named["brand"])
    }

    @Test
    fun wholesaleSubscriptionsAddedFromTheListShowTheirSeries() {
        val app = RuntimeEnvironment.getApplication()
        startAgreed()
        logInAs(serverRule.server, "13800000097")
        val list = open<EnquiryListActivity>("enquiry")
        list.supportFragmentManager.fragments.firstNotNullOf { it.view?.findViewById<View>(R.id.v_subscribe) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val toAdd = shadowOf(list).nextStartedActivity
        for ((series, name) in listOf(201 to "宝马3系", 501 to "帕萨特")) {
            val add = Robolectric.buildActivity(AddBookActivity::class.java, toAdd).setup().get()
            add.findViewById<View>(R.id.car_layout)!!.performClick()
            shadowOf(add).receiveResult(shadowOf(add).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
                .putExtra("noLimit", "不限车型").putExtra("brandId", series / 100).putExtra("seriesId", series).putExtra("series_name", name))
            shadowOf(Looper.getMainLooper()).idle()
            add.findViewById<View>(R.id.book)!!.performClick()
            waitFor { add.isFinishing }
        }
        fun subscriptions() = Robolectric.buildActivity(SubscribeManagerActivity::class.java, Router.build("subscribeList?tab=1").getIntent(app)!!).setup().get()
            .supportFragmentManager.fragments.filterIsInstance<EnquirySubscribeFragment>().single().requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        val subs = subscriptions()
        waitFor { subs.list.size == 2 }
        val lv = subs.listView
        assertEquals(listOf("宝马 宝马3系", "大众 帕萨特"), (0..1).map { lv.adapter.getView(lv.headerViewsCount + it, null, lv).findViewById<TextView>(R.id.model)!!.text.toString() })
        // another user has none of them
        logInAs(serverRule.server, "13800000098")
        val none = subscriptions()
        waitFor { (0 until none.childCount).map { none.getChildAt(it) }.filterIsInstance<com.peldevia.viewlibrary.refresh.RefreshEmptyView>().single().visibility == View.VISIBLE }
        assertEquals(0, none.list.size)
    }

    @Test
    fun aConditionsAgeAndMileageArePickedByTouchingTheirFields() {
        startAgreed()
        logInAs(serverRule.server, "13800000096")
        val list = open<EnquiryListActivity>("enquiry")
        list.supportFragmentManager.fragments.firstNotNullOf { it.view?.findViewById<View>(R.id.v_subscribe) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val add = Robolectric.buildActivity(AddBookActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        for ((field, words) in listOf(R.id.year to "3年内", R.id.mile to "3万公里内")) {
            touch(add.findViewById(field)!!) // the field itself, as the row does
            val options = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<android.widget.GridView>(R.id.gv_pop)!!
            touch(options.getChildAt(2))
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)) // a list's tap clicks after its pressed state
            assertEquals(words, add.findViewById<TextView>(field)!!.text.toString())
        }
        touch(add.findViewById(R.id.book)!!)
        waitFor { add.isFinishing }
        val sub = (serverRule.server.store["carsource.enquirySubscriptions"] as List<*>).single() as Map<*, *>
        assertEquals(listOf("2", "2"), listOf(sub["year"], sub["mile"]))
    }
}
