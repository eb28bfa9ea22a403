package com.ralrevel.kotlin.modules.discover_business

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.widget.ListView
import com.chenenyu.router.Router
import com.chenenyu.router.template.RouteTable
import com.ralrevel.price.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule

@RunWith(HostRunner::class)
class DiscoverBusinessActivityTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    @Test
    fun listsTheServersBusinessTypesAndOpensTheClickedOne() {
        @Suppress("UNCHECKED_CAST")
        val types = server.store.getOrPut("business.types") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>
        val held = types.size
        types.add(mapOf("title" to "车商贷款", "type" to 1, "url" to "seekBusiness"))
        types.add(mapOf("title" to "", "type" to 2, "url" to "seekBusiness"))
        types.add(mapOf("title" to "拍卖", "type" to 3, "url" to ""))
        Router.handleRouteTable(object : RouteTable {
            override fun handle(routes: MutableMap<String, Class<*>>) {
                routes["seekBusiness"] = DiscoverBusinessActivity::class.java
            }
        })

        val activity = Robolectric.buildActivity(DiscoverBusinessActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.lv_business)!!
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.adapter != null) break
            Thread.sleep(20)
        }

        assertEquals(held + 2, list.adapter.count)
        assertEquals("车商贷款", list.adapter.getItem(held))
        assertEquals("拍卖", list.adapter.getItem(held + 1))

        list.performItemClick(null, held + 1, held + 1L)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        list.performItemClick(null, held, held.toLong())
        assertEquals(DiscoverBusinessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
