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
        val step = java.time.Duration.ofMillis(100)
        startAgreed()
        logInAs(serverRule.server, "13800000095")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        touch(main.findViewById(R.id.mine)!!)
        val records = main.findViewById<ViewGroup>(R.id.menu_list)!!.getChildAt(0) as ViewGroup
        var item: View? = null
        waitFor(step) { item = (0 until records.childCount).map(records::getChildAt).firstOrNull { texts(it).contains("订阅通知") }; item?.isShown == true }
        touch(item!!)
        val manager = Robolectric.buildActivity(SubscribeManagerActivity::class.java, started(SubscribeManagerActivity::class.java)).setup()
        val page = manager.get().supportFragmentManager.fragments.filterIsInstance<PlatformSubscribeFragment>().single().requireView()
        val list = page.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        fun named(v: View, word: String): View? = if (v is TextView && v.text.toString() == word) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { named(g.getChildAt(it), word) } }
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
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.sure)!!)
        waitFor(step) { list.list.size == 1 }
        assertEquals(1, (serverRule.server.store["carsource.subscriptions"] as List<*>).size)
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
