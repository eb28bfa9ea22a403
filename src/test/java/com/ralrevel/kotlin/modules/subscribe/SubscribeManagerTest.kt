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
}
