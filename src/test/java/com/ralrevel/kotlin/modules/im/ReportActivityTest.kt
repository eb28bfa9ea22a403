package com.ralrevel.kotlin.modules.im

import com.ralrevel.stubserver.HostRunner
import android.content.Intent
import android.os.Looper
import android.view.View
import com.ralrevel.price.R
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The report screen's rules: it needs the reported user's uuid and a chosen reason before anything is sent. */
@RunWith(HostRunner::class)
class ReportActivityTest {

    @get:Rule
    val serverRule = ServerRule()

    private fun open(uuid: String?) = Robolectric.buildActivity(ReportActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ReportActivity::class.java).putExtra(ReportActivity.EXTRA_UUID, uuid)).setup().get()

    @Test
    fun closesWithoutAUserAndRefusesAReportWithoutAReason() {
        val anonymous = open(null)
        assertEquals("用户id不可为空", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(anonymous.isFinishing)

        val screen = open("u7")
        // its reasons are in before it is used (a late reply would lay out this screen during the next test's start)
        com.ralrevel.stubserver.waitFor { screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_reasons)!!.adapter!!.itemCount == 4 }
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun aReasonNeedingWordsIsSentWithThem() {
        val screen = open("u7")
        val reasons = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_reasons)!!
        com.ralrevel.stubserver.waitFor { reasons.adapter!!.itemCount == 4 }
        reasons.adapter!!.let { a -> a.createViewHolder(reasons, a.getItemViewType(3)).also { a.bindViewHolder(it, 3) }.itemView.performClick() }
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()
        com.ralrevel.stubserver.waitFor { ShadowToast.showedToast("请填写文字说明") }
        screen.findViewById<android.widget.EditText>(R.id.et_reason)!!.setText("冒充车商骗取定金")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()
        com.ralrevel.stubserver.waitFor { ShadowToast.showedToast("已提交") }
        @Suppress("UNCHECKED_CAST")
        val sent = (serverRule.server.store["im.reports"] as List<Map<String, Any>>).single()
        assertEquals(listOf("u7", "4", "冒充车商骗取定金"), listOf(sent["reported_uuid"], sent["report_reason"], sent["remark"]))
    }
}
