package com.ralrevel.kotlin.modules.subscribe

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.chenenyu.router.Router
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.PlatformFilter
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

/** Subscription manager: the platform tab lists the subscriptions kept on the server; deleting one drops it there and from the list. */
@RunWith(HostRunner::class)
class SubscribeManagerTest {
    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun listsSubscriptionsAndDeletesOne() {
        for (title in listOf("宝马3系", "奥迪A4L")) {
            HttpUtil.Builder("pro/v1/subscribe/add").Params(SubscribeApi.toServerParams(hashMapOf("brand" to "2")))
                    .Params("title", title).Params("id", "").Obpost().toBlocking().first()
        }
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(SubscribeManagerActivity::class.java, Router.build("subscribeList").getIntent(app)!!).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { list.list.size == 2 }
        assertEquals(listOf("宝马3系", "奥迪A4L"), list.list.map { (it as PlatformFilter).title })

        val lv = list.listView
        val row = lv.adapter.getView(lv.headerViewsCount, null, lv)
        assertEquals("宝马3系", row.findViewById<TextView>(R.id.model)!!.text.toString())
        row.findViewById<View>(R.id.delete)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
        waitFor { list.list.size == 1 }
        assertEquals("奥迪A4L", (list.list[0] as PlatformFilter).title)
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
