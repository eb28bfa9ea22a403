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
        val app = RuntimeEnvironment.getApplication()
        // as the store list opens it, with its city (北京; 北外滩名车行 is in 上海)
        val intent = Intent(app, DirectStoreSearchActivity::class.java).putExtra("cityId", "1")
        val activity = Robolectric.buildActivity(DirectStoreSearchActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.et_search)!!.setText("北")
        val list = activity.findViewById<RefreshLayout>(R.id.store_list)!!
        waitFor(Duration.ofMillis(100)) { list.list.isNotEmpty() }
        assertEquals(listOf("北四环二手车行"), list.list.map { (it as DealerInfo).dealer_name })
        // the part of the name that was searched for stands out
        val lv = list.listView
        val name = lv.adapter.getView(lv.headerViewsCount, null, lv).findViewById<TextView>(R.id.name)!!.text as Spanned
        assertEquals("北四环二手车行", name.toString())
        val span = name.getSpans(0, name.length, ForegroundColorSpan::class.java).single()
        assertEquals(0 to 1, name.getSpanStart(span) to name.getSpanEnd(span))
    }
}
