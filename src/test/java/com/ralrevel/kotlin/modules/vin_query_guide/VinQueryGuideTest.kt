package com.ralrevel.kotlin.modules.vin_query_guide

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.component.ScanEditText
import com.ralrevel.kotlin.modules.vin.VinDivisionActivity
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The VIN query guide: its tools wait for a VIN; a VIN names the car and its tool opens with it. */
@RunWith(HostRunner::class)
class VinQueryGuideTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun aVinNamesTheCarAndOpensItsTool() {
        val activity = Robolectric.buildActivity(VinQueryGuideActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), VinQueryGuideActivity::class.java)).setup().get()
        val result = activity.findViewById<TextView>(R.id.tv_query_result)!!
        val tools = activity.findViewById<RecyclerView>(R.id.gv_tool)!!
        val tool = { name: String ->
            tools.measure(0, 0); tools.layout(0, 0, 1080, 400)
            (0 until tools.childCount).map { tools.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_text)!!.text == name }
        }
        // the screen's own first query answers first: typed before it, a short VIN asks for the default tools again, late
        waitFor(Duration.ofMillis(100)) { result.text.toString() == "输入或扫描17位车架号，可使用以下功能" }
        activity.findViewById<ScanEditText>(R.id.scan_edit_text)!!.getEditText().setText("LFV3A23C")
        waitFor(Duration.ofMillis(100)) { result.text.toString() == "输入或扫描17位车架号，可使用以下功能" }
        tool("车型识别").performClick()
        assertEquals("请先输入17位车架号", ShadowToast.getTextOfLatestToast())

        activity.findViewById<ScanEditText>(R.id.scan_edit_text)!!.getEditText().setText("LFV3A23C7K3012345")
        waitFor(Duration.ofMillis(100)) { result.text.toString().replace(" ", "") == "2019款迈腾，可使用以下功能" }
        tool("车型识别").performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VinDivisionActivity::class.java.name, next.component!!.className)
        assertEquals("LFV3A23C7K3012345", next.getStringExtra("vin"))
    }

    @Test
    fun eachOfThreeVinsNamesItsCarAndIsKeptInTheHistory() {
        val activity = Robolectric.buildActivity(VinQueryGuideActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), VinQueryGuideActivity::class.java)).setup().get()
        val result = activity.findViewById<TextView>(R.id.tv_query_result)!!
        val input = activity.findViewById<ScanEditText>(R.id.scan_edit_text)!!.getEditText()
        // the screen's own first query (its default tools) answers first, as a user sees it before typing
        waitFor(Duration.ofMillis(100)) { result.text.toString() == "输入或扫描17位车架号，可使用以下功能" }
        for ((vin, name) in listOf("LBVPH1104KS012345" to "宝马3系", "LHGCM5605JA012345" to "雅阁", "LFV3A23C7K3012345" to "迈腾")) {
            input.setText(vin)
            waitFor(Duration.ofMillis(100)) { result.text.toString().contains(name) }
        }
        input.setText("")
        assertEquals(listOf("LFV3A23C7K3012345", "LHGCM5605JA012345", "LBVPH1104KS012345"), activity.adapter.data)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_search_history)!!.visibility)
    }
}
