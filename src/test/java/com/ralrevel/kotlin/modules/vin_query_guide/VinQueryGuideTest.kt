package com.ralrevel.kotlin.modules.vin_query_guide

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.component.ScanEditText
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.kotlin.modules.vin.VinDivisionActivity
import com.ralrevel.kotlin.scan.ScanActivity
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.price.R
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.settled
import com.ralrevel.stubserver.started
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

    /** From the home's 17位车架号查询 module: its scan mark opens the guide on the scanner, its box the guide to type in. */
    @Test
    fun aVinNamesTheCarAndOpensItsTool() {
        startAgreed()
        waitFor { com.ralrevel.price.data.DataLoader.getInstance(RuntimeEnvironment.getApplication()).homeInfo?.vin_query != null } // the server's home, asked at the start
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        touch(settled { home.findViewById<View>(R.id.iv_vin_scan)!!.takeIf { it.isShown } })
        val scanning = Robolectric.buildActivity(VinQueryGuideActivity::class.java, started(VinQueryGuideActivity::class.java)).setup().get()
        assertEquals(true, scanning.intent.getBooleanExtra("scan", false))
        started(ScanActivity::class.java) // the scanner, opened on the guide
        touch(home.findViewById(R.id.tv_search_vin)!!)
        val activity = Robolectric.buildActivity(VinQueryGuideActivity::class.java, started(VinQueryGuideActivity::class.java)).setup().get()
        assertEquals(false, activity.intent.getBooleanExtra("scan", false))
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
