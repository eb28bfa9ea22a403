package com.ralrevel.kotlin.modules.pricetool

import com.ralrevel.stubserver.HostRunner
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.AssessRecordInfo
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.ralrevel.stubserver.waitFor

/** The price history search: the typed model name is looked up among the user's valuations of the chosen type. */
@RunWith(HostRunner::class)
class PriceHistorySearchTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun typedNameFindsTheValuations() {
        @Suppress("UNCHECKED_CAST")
        val history = serverRule.server.store["price.history"] as MutableList<Map<String, Any>>
        for ((id, name, type) in listOf(Triple("1", "帕萨特", "eval_price"), Triple("2", "迈腾", "eval_price"), Triple("3", "帕萨特", "precise_price"))) {
            history.add(mapOf("report_id" to id, "report_type" to type, "brand_name" to "大众", "series_name" to name, "model_name" to "2020款 $name",
                "reg_year" to "2020", "reg_month" to "6", "mile_age" to "3", "eval_price" to "12.50"))
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), PriceHistorySearchActivity::class.java).putExtra("tabPosition", 0)
        val activity = Robolectric.buildActivity(PriceHistorySearchActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        activity.findViewById<EditText>(R.id.et_search)!!.setText("帕萨特")
        waitFor(Duration.ofMillis(100)) { list.list?.isNotEmpty() == true }
        assertEquals(listOf("1"), list.list.map { (it as AssessRecordInfo).report_id })

        activity.findViewById<EditText>(R.id.et_search)!!.setText("宝马")
        waitFor(Duration.ofMillis(100)) { list.list?.isEmpty() == true }
    }
}
