package com.ralrevel.kotlin.modules.store

import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.store.DealerInfo
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.time.Duration

/** Store search: the dealers whose name holds what was typed, in the city of the list. */
@RunWith(HostRunner::class)
class StoreSearchTest {
    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun typingSearchesTheDealersOfTheCityByName() {
        @Suppress("UNCHECKED_CAST")
        val dealers = serverRule.server.store.getOrPut("store.dealers") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>
        dealers.add(mapOf("dealer_name" to "北四环车行", "address" to "北京朝阳", "city_id" to "1", "score" to "4.8", "manage" to "", "is_top" to "0"))
        dealers.add(mapOf("dealer_name" to "南三环车行", "address" to "北京丰台", "city_id" to "1", "score" to "4.5", "manage" to "", "is_top" to "0"))
        dealers.add(mapOf("dealer_name" to "北外滩车行", "address" to "上海虹口", "city_id" to "21", "score" to "4.6", "manage" to "", "is_top" to "0"))
        val app = RuntimeEnvironment.getApplication()
        // as the store list opens it, with its city
        val intent = Intent(app, DirectStoreSearchActivity::class.java).putExtra("cityId", "1")
        val activity = Robolectric.buildActivity(DirectStoreSearchActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.et_search)!!.setText("北")
        val list = activity.findViewById<RefreshLayout>(R.id.store_list)!!
        waitFor(Duration.ofMillis(100)) { list.list.isNotEmpty() }
        assertEquals(listOf("北四环车行"), list.list.map { (it as DealerInfo).dealer_name })
        // the part of the name that was searched for stands out
        val lv = list.listView
        val name = lv.adapter.getView(lv.headerViewsCount, null, lv).findViewById<TextView>(R.id.name)!!.text as Spanned
        assertEquals("北四环车行", name.toString())
        val span = name.getSpans(0, name.length, ForegroundColorSpan::class.java).single()
        assertEquals(0 to 1, name.getSpanStart(span) to name.getSpanEnd(span))
    }
}
