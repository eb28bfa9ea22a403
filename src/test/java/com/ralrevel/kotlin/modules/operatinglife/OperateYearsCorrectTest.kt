package com.ralrevel.kotlin.modules.operatinglife

import com.ralrevel.stubserver.HostRunner
import android.content.Intent
import android.os.Looper
import android.view.View
import com.ralrevel.price.R
import com.ralrevel.stubserver.QueryPaths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule
import com.ralrevel.stubserver.waitFor

/** The dealer's operating-years correction: the report reaches the server, and the commit checks. */
@RunWith(HostRunner::class)
class OperateYearsCorrectTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    private fun open(): OperateYearsCorrectActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), OperateYearsCorrectActivity::class.java)
            .putExtra("dealer_id", "7").putExtra("this_start_time", "2015-03-01").putExtra("year_str", "经营10年")
        return Robolectric.buildActivity(OperateYearsCorrectActivity::class.java, intent).setup().get()
    }

    @Test
    fun reportedCorrectionIsStoredAndTheScreenCloses() {
        val activity = open()
        OperatingLifePresenter(activity).reportDealerYearError("7", "2016-05-01", "http://pic/licence.jpg")
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        val stored = QueryPaths.corrections(server).single()
        assertEquals("7", stored["dealer_id"])
        assertEquals("2016-05-01", stored["start_time"])
    }

    @Test
    fun commitWithoutAStartTimeIsRefused() {
        val activity = open()
        activity.findViewById<View>(R.id.bt_commit)!!.performClick()
        assertEquals("请选择开始经营时间", ShadowToast.getTextOfLatestToast())
        assertTrue(QueryPaths.corrections(server).isEmpty())
    }
}
