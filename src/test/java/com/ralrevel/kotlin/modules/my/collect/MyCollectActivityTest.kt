package com.ralrevel.kotlin.modules.my.collect

import android.widget.TextView
import com.chenenyu.router.Router
import com.google.android.material.tabs.TabLayout
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.viewlibrary.refresh.RefreshEmptyView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.CollectInfo
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.texts
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** My collections: the platform tab lists its saved cars with both tabs counted; removing one reloads. */
@RunWith(HostRunner::class)
class MyCollectActivityTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun listsThePlatformFavoritesAndRemovesOne() {
        @Suppress("UNCHECKED_CAST")
        val favorites = serverRule.server.store.getOrPut("favorites") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>
        favorites += mapOf("carId" to "11", "from" to "platform", "title" to "宝马3系", "carStatus" to "1", "evalPrice" to "20")
        favorites += mapOf("carId" to "12", "from" to "platform", "title" to "奥迪A4L", "carStatus" to "-2")
        favorites += mapOf("carId" to "13", "from" to "wholesale", "title" to "大众迈腾")
        favorites += mapOf("carId" to "14", "from" to "platform", "title" to "奔驰C级", "tel" to "13800000099") // another user's

        val activity = Robolectric.buildActivity(MyCollectActivity::class.java,
            Router.build("myCollection").getIntent(RuntimeEnvironment.getApplication())).setup().get()
        val layout = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { layout.list.size == 2 }
        assertEquals(listOf("11", "12"), layout.list.map { (it as CollectInfo).carId })
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)!!
        assertEquals("平台车源(2)" to "同行批发(1)", tabs.getTabAt(0)!!.text to tabs.getTabAt(1)!!.text)

        val sold = (layout.adapter as ListViewAdapter<*>).getView(1, null, layout.listView)
        assertEquals("售出", sold.findViewById<TextView>(R.id.sold_out)!!.text.toString())
        sold.findViewById<TextView>(R.id.tv_remove_item)!!.performClick()
        waitFor { layout.list.size == 1 }
        assertEquals(listOf("11", "13", "14"), favorites.map { it["carId"] })
        assertTrue(tabs.bottom <= layout.top) // the tabs above the list
        com.ralrevel.kotlin.modules.pricetool.touch(tabs.getTabAt(1)!!.view) // 同行批发's, touched
        waitFor { layout.list.map { (it as CollectInfo).carId } == listOf("13") }
    }

    @Test
    fun thePlatformTabWithNoFavoritesSaysSoAfterTheWholesaleTab() {
        @Suppress("UNCHECKED_CAST")
        val favorites = serverRule.server.store.getOrPut("favorites") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>
        favorites += mapOf("carId" to "13", "from" to "wholesale", "title" to "大众迈腾")
        val activity = Robolectric.buildActivity(MyCollectActivity::class.java,
            Router.build("myCollection").getIntent(RuntimeEnvironment.getApplication())).setup().get()
        val layout = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)!!
        waitFor { tabs.getTabAt(1)!!.text == "同行批发(1)" }
        com.ralrevel.kotlin.modules.pricetool.touch(tabs.getTabAt(1)!!.view)
        waitFor { layout.list.isNotEmpty() }
        com.ralrevel.kotlin.modules.pricetool.touch(tabs.getTabAt(0)!!.view) // back to 平台车源, which has none
        val empty = (0 until layout.childCount).map(layout::getChildAt).single { it is RefreshEmptyView }
        waitFor { empty.isShown }
        assertEquals(listOf("暂无收藏的车辆"), texts(empty).filter { it.startsWith("暂无") })
    }
}
