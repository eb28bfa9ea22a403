package com.ralrevel.kotlin.modules.tourists

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.TouristsInfo
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.ralrevel.stubserver.waitFor

/** Buyers (tourists): the new ones are listed; deleting one needs the optional package and drops it on the server. */
@RunWith(HostRunner::class)
class TouristsListTest {
    @get:Rule
    val serverRule = ServerRule()
    private val store get() = serverRule.server.store

    private fun dialogSays(msg: String) = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.message)?.text == msg

    @Test
    fun listsNewBuyersAndDeletesOneOnlyWithThePackage() {
        val activity = Robolectric.buildActivity(TouristsListActivity::class.java).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { list.list.size == 2 }
        val lv = list.listView
        val row = lv.adapter.getView(lv.headerViewsCount, null, lv)
        assertEquals("尾号1234用户的求购意向：帕萨特", row.findViewById<TextView>(R.id.title)!!.text.toString())

        row.findViewById<View>(R.id.delete)!!.performClick()
        waitFor { dialogSays("此功能需要开通会员") }
        ShadowDialog.getLatestDialog().dismiss()

        store["account.optionalPackages"] = listOf("4")
        row.findViewById<View>(R.id.delete)!!.performClick()
        waitFor { dialogSays("确认删除此客源?") }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
        waitFor { list.list.size == 1 }
        assertEquals("2", (list.list[0] as TouristsInfo).sourceId)
        @Suppress("UNCHECKED_CAST")
        assertEquals("-1", (store["carsource.customers"] as List<Map<String, Any>>)[0]["status"])
    }
}
