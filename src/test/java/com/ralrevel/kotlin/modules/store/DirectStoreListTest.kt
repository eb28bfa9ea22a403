package com.ralrevel.kotlin.modules.store

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.widget.TextView
import com.chenenyu.router.Router
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.store.DealerInfo
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Direct stores: the dealers kept on the server are listed with name and address. */
@RunWith(HostRunner::class)
class DirectStoreListTest {
    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun listsTheDealers() {
        @Suppress("UNCHECKED_CAST")
        val dealers = serverRule.server.store.getOrPut("store.dealers") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>
        dealers.add(mapOf("dealer_name" to "北四环车行", "address" to "北京朝阳", "score" to "4.8", "manage" to "二手车", "manage_id" to "1", "is_top" to "0"))
        dealers.add(mapOf("dealer_name" to "南三环车行", "address" to "北京丰台", "score" to "4.5", "manage" to "新车", "manage_id" to "2", "is_top" to "0"))
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(DirectStoreListActivity::class.java, Router.build("businessshop").getIntent(app)!!).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh)!!
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.adapter != null && list.list.size == 2) break
            Thread.sleep(20)
        }
        assertEquals(listOf("北四环车行", "南三环车行"), list.list.map { (it as DealerInfo).dealer_name })
        val lv = list.listView
        val row = lv.adapter.getView(lv.headerViewsCount, null, lv)
        assertEquals("北京朝阳", row.findViewById<TextView>(R.id.location)!!.text.toString())
    }
}
