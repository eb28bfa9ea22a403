package com.ralrevel.kotlin.modules.illegal

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.widget.TextView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.stubserver.QueryPaths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule
import com.ralrevel.stubserver.waitFor
import com.ralrevel.kotlin.modules.pricetool.touch

/** The illegal-query history lists what the server keeps, and a delete removes it there. */
@RunWith(HostRunner::class)
class IllegalOrderTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    @Before
    fun setUp() {
        server.store[QueryPaths.MONITORS] = mutableListOf<Map<String, Any>>(
            mutableMapOf("check_id" to "1", "vin" to "LSVAM4187C2184846", "license_no" to "京A12345", "engine_no" to "E1", "check_time" to "2026-12-15"))
    }

    @Test
    fun historyShowsTheServersQueriesAndDeleteRemovesThem() {
        val activity = Robolectric.buildActivity(IllegalOrderActivity::class.java).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.rl_refresh)!!
        waitFor { list.list.size == 1 }
        val row = list.listView.adapter.getView(0, null, list.listView)
        assertEquals("VIN LSVAM4187C2184846", row.findViewById<TextView>(R.id.tv_vin)!!.text.toString())

        // the title bar's delete mark, the row ticked, then the screen's 删除
        val bar = activity.titleBar
        val mark = (0 until bar.childCount).map { bar.getChildAt(it) }.last { it is android.widget.ImageView && it !== bar.leftButton }
        waitFor { mark.isShown }
        touch(mark)
        touch(list.listView.getChildAt(list.listView.headerViewsCount))
        touch(activity.findViewById<TextView>(R.id.tv_sure)!!.apply { assertEquals("删除", text.toString()) })
        waitFor { (server.store[QueryPaths.MONITORS] as List<*>).isEmpty() }
        assertTrue((server.store[QueryPaths.MONITORS] as List<*>).isEmpty())
    }
}
