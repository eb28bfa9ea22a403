package com.ralrevel.kotlin.modules.visitor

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

/** Visitors of a synced number's cars, opened from its row on the sync screen; deleting one needs a membership. */
@RunWith(HostRunner::class)
class VisitorManagerTest {
    @get:Rule
    val serverRule = ServerRule()
    private val store get() = serverRule.server.store

    @Suppress("UNCHECKED_CAST")
    private fun visitor(id: String, tel: String) = (store["carsource.visitors"] as MutableList<Map<String, Any>>).add(mutableMapOf(
            "id" to id, "car_tel" to tel, "visitor_tel" to "1360000$id", "tip" to "访客$id", "mile_age" to "3",
            "reg_date" to "", "groups" to ArrayList<String>(), "type" to "2", "status" to "0"))

    private fun openVisitorsOf(tel: String): RefreshLayout {
        @Suppress("UNCHECKED_CAST")
        (store.getOrPut("carsource.synced") { ArrayList<String>() } as MutableList<String>).add(tel)
        val sync = Robolectric.buildActivity(SyncCarActivity::class.java).setup().get()
        val nums = sync.findViewById<ListView>(R.id.list_num)!!
        waitFor { nums.adapter.count > 2 }
        nums.adapter.getView(2, null, nums).findViewById<View>(R.id.tv_visitor_record)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(sync).nextStartedActivity
        val visitors = Robolectric.buildActivity(VisitorManagerActivity::class.java, next).setup().get()
        return visitors.findViewById(R.id.refresh_layout)!!
    }

    /** Each tab (看过, 收藏过, 联系过) lists the visitors of its kind: the number's own and those of every number. */
    @Test
    fun listsTheVisitorsOfTheSyncedNumberByTab() {
        visitor("31", "13800138000")
        visitor("32", "13900139000")
        val list = openVisitorsOf("13800138000")
        waitFor { list.list.size == 2 }
        assertEquals(listOf("21", "31"), list.list.map { (it as VisitorInfo).id })
        val activity = list.context as VisitorManagerActivity
        for ((tab, id) in listOf(1 to "22", 2 to "23")) {
            activity.findViewById<ViewPager>(R.id.view_pager)!!.currentItem = tab
            shadowOf(Looper.getMainLooper()).idle()
            val shown = activity.supportFragmentManager.fragments.first { it.arguments?.getString("type") == "${tab + 2}" }
                .requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
            waitFor { shown.list.isNotEmpty() }
            assertEquals(listOf(id), shown.list.map { (it as VisitorInfo).id })
        }
    }

    @Test
    fun onlyAMemberDeletesAVisitor() {
        visitor("31", "13800138000")
        val list = openVisitorsOf("13800138000")
        waitFor { list.list.size == 2 }
        val lv = list.listView
        val row = lv.adapter.getView(lv.headerViewsCount + 1, null, lv)
        row.findViewById<View>(R.id.delete)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.message)?.text == "此功能需要开通会员" }
        ShadowDialog.getLatestDialog().dismiss()

        store["account.membership"] = 1
        row.findViewById<View>(R.id.delete)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.message)?.text == "确定要删除此条信息吗？" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
        waitFor { list.list.size == 1 }
        @Suppress("UNCHECKED_CAST")
        assertEquals("-1", (store["carsource.visitors"] as List<Map<String, Any>>).first { it["id"] == "31" }["status"])
    }
}
