package com.ralrevel.kotlin.modules.cars

import com.ralrevel.kotlin.modules.auth.certify
import android.content.Intent
import android.widget.TextView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.data.VinModelInfo
import com.ralrevel.price.R
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Picking the model to post from the VINs recognised before. */
@RunWith(HostRunner::class)
class SelectHistoryModelTest {
    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun theRecognisedVinsAreListedAndThePickedOnesModelReturned() {
        certify()
        @Suppress("UNCHECKED_CAST")
        val orders = serverRule.server.store.getOrPut("vin.orders") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>
        orders.add(mapOf("order_id" to "1001", "vin" to "LSVAU2180N2183294", "status" to 2, "model_name" to "2020款 帕萨特", "format_time" to "12-01"))
        orders.add(mapOf("order_id" to "1002", "vin" to "LFV3A23C8K3012345", "status" to 1, "model_name" to "", "format_time" to "12-02"))
        // declared in the manifest; no screen of the tree opens it yet
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(SelectHistoryModelActivity::class.java, Intent(app, SelectHistoryModelActivity::class.java)).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_history_model)!!
        waitFor { list.list.isNotEmpty() }
        assertEquals(1, list.list.size)
        val lv = list.listView
        val row = lv.adapter.getView(lv.headerViewsCount, null, lv)
        assertEquals("2020款 帕萨特", row.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        row.performClick()
        waitFor { activity.isFinishing }
        val model = shadowOf(activity).resultIntent.getParcelableExtra<VinModelInfo>("vin_model_info")!!
        assertEquals(listOf("LSVAU2180N2183294", "2020款 帕萨特"), listOf(model.vin, model.model_name))
    }
}
