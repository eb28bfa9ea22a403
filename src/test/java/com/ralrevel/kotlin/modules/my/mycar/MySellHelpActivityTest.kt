package com.ralrevel.kotlin.modules.my.mycar

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.widget.TextView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.modules.my.mycar.mysellhelp.MySellHelpActivity
import com.ralrevel.price.R
import com.ralrevel.price.data.sellhelp.MySellHelpInfo
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.ralrevel.stubserver.waitFor

/** My sell help: the server's records are listed, and a confirmed delete removes one and reloads. */
@RunWith(HostRunner::class)
class MySellHelpActivityTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun listsTheRecordsAndDeletesTheConfirmedOne() {
        @Suppress("UNCHECKED_CAST")
        val records = serverRule.server.store.getOrPut("sellhelp") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>
        records += mapOf("sell_id" to "5", "car_id" to "50", "model_name" to "宝马3系", "price" to "12.50", "orig_price" to "15", "url" to "")
        records += mapOf("sell_id" to "6", "car_id" to "60", "model_name" to "奥迪A4L", "price" to "0.00", "orig_price" to "20", "url" to "")

        val activity = Robolectric.buildActivity(MySellHelpActivity::class.java).setup().get()
        val layout = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { layout.list.size == 2 }
        val row = (layout.adapter as com.peldevia.adapterlibrary.adapter.ListViewAdapter<*>).getView(1, null, layout.listView)
        assertEquals("面议", row.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_price)!!.text.toString())

        row.findViewById<android.view.View>(R.id.delete)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.sure)!!.performClick()
        waitFor { layout.list.size == 1 }
        assertEquals("5", (layout.list[0] as MySellHelpInfo).sell_id)
        assertEquals(listOf("5"), records.map { it["sell_id"] })
    }
}
