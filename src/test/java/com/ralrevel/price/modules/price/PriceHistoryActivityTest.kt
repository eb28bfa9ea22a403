package com.ralrevel.price.modules.price

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.chenenyu.router.Router
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.AssessRecordInfo
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.ralrevel.stubserver.waitFor

/** Valuation history: each tab lists the server's valuations of its type; a row can be deleted or picked for posting. */
@RunWith(HostRunner::class)
class PriceHistoryActivityTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    private fun record(id: String, type: String, price: String, accident: Boolean = false) = mutableMapOf<String, Any>(
        "report_id" to id, "report_type" to type, "brand_name" to "宝马", "series_name" to "宝马3系", "model_name" to "2020款 325Li",
        "model_id" to "20101", "city_name" to "北京", "reg_year" to "2019", "reg_month" to "3", "mile_age" to "4.5",
        "c2b_price" to price, "b2c_price" to "20", "format_time" to "2026-12-01", "is_accident" to accident)

    private fun open(extra: Pair<String, Any>?): PriceHistoryActivity {
        @Suppress("UNCHECKED_CAST")
        (server.store["price.history"] as MutableList<Map<String, Any>>).addAll(listOf(
            record("1", "eval_price", "18.5"), record("2", "eval_price", "0.3"),
            record("3", "vehicle_history", "15", accident = true), record("4", "vehicle_history", "16")))
        val intent = Router.build("price_his").getIntent(RuntimeEnvironment.getApplication())!!
        when (val v = extra?.second) { is Boolean -> intent.putExtra(extra.first, v); is Int -> intent.putExtra(extra.first, v) }
        return Robolectric.buildActivity(PriceHistoryActivity::class.java, intent).setup().get()
    }

    private fun list(activity: PriceHistoryActivity, tab: Int) =
        activity.fragments[tab].view!!.findViewById<RefreshLayout>(R.id.refresh_layout)!!

    @Test
    fun freeValuationsAreListedAndADeletedOneGoesFromTheServer() {
        val activity = open(null)
        val list = list(activity, 0)
        waitFor { list.list.size == 2 }
        val row = list.listView.adapter.getView(1, null, list.listView)
        assertEquals("0.30万", row.findViewById<TextView>(R.id.tv_price)!!.text.toString())
        assertEquals("2019-3上牌", row.findViewById<TextView>(R.id.tv_reg_date)!!.text.toString())

        list.listView.adapter.getView(0, null, list.listView).findViewById<TextView>(R.id.delete_item)!!.performClick()
        waitFor { list.list.size == 1 }
        assertEquals(listOf("2", "3", "4"), (server.store["price.history"] as List<*>).map { (it as Map<*, *>)["report_id"] })
        assertEquals("2", (list.list[0] as AssessRecordInfo).report_id)
    }

    @Test
    fun pickingForAPostRefusesAnAccidentCarAndReturnsAnother() {
        val activity = open("post" to true)
        activity.viewpager.currentItem = 2
        val list = list(activity, 2)
        waitFor { list.list.size == 2 }
        list.listView.adapter.getView(0, null, list.listView).findViewById<TextView>(R.id.btn_detail)!!.performClick()
        assertEquals("事故车辆无法发布车源", ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.isFinishing)
        list.listView.adapter.getView(1, null, list.listView).findViewById<TextView>(R.id.btn_detail)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("4", (shadowOf(activity).resultIntent.getSerializableExtra("report") as AssessRecordInfo).report_id)
    }
}
