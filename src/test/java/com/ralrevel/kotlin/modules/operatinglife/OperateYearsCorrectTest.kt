package com.ralrevel.kotlin.modules.operatinglife

import com.ralrevel.stubserver.HostRunner
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.ralrevel.price.component.CustomMaxDateWheelDatePicker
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

    /** The 金融 tab's page names 运营年限纠错: its link, run as the page's script runs it (the user read from the bridge), opens the user's correction. */
    @Test
    fun theTabPagesCorrectionLinkOpensTheUsersCorrection() {
        com.ralrevel.price.activity.startAgreed()
        com.ralrevel.price.activity.logInAs(server, "13800000061")
        val (main, page, bridge) = com.ralrevel.kotlin.modules.sellhelp.tabPage()
        assertTrue(page.contains("<a href=\"javascript:correctYears()\">运营年限纠错</a>"))
        val user = org.json.JSONObject(bridge.getUserInfo()).getString("user_id")
        bridge.jumpWithData("{\"url\":\"che300://open/native/operate_years_correct\",\"dealer_id\":\"$user\",\"year\":\"\",\"time\":\"\"}")
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(OperateYearsCorrectActivity::class.java.name to user, intent.component!!.className to intent.getStringExtra("dealer_id"))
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

    /** The start time is picked on the date wheels, which open on the original start; an unchanged one is refused. */
    @Test
    fun startTimeIsPickedOnTheDateWheels() {
        val activity = open()
        fun pick(years: Int): String {
            activity.findViewById<View>(R.id.fl_start_time)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            val year = pop.findViewById<CustomMaxDateWheelDatePicker>(R.id.wheel_date_picker)!!.yearPicker
            val step = 32f * year.resources.displayMetrics.scaledDensity * years // an item's height a year
            for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 200f, MotionEvent.ACTION_MOVE to 200f - step, MotionEvent.ACTION_UP to 200f - step))
                year.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
            pop.findViewById<View>(com.peldevia.amoycar.R.id.tv_sure)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return activity.findViewById<TextView>(R.id.tv_start_time)!!.text.toString()
        }
        activity.findViewById<View>(R.id.fl_start_time)!!.performClick()
        val picker = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        com.ralrevel.kotlin.modules.pricetool.touch(picker.contentView.findViewById<TextView>(com.ralrevel.commonepc.R.id.tv_cancel)!!.also { assertEquals("取消", it.text.toString()) })
        assertTrue(!picker.isShowing && activity.findViewById<TextView>(R.id.tv_start_time)!!.text.isEmpty()) // 取消 closes the wheels, nothing picked
        assertEquals("2015-03-01", pick(0))
        activity.findViewById<View>(R.id.bt_commit)!!.performClick()
        assertEquals("开始经营时间没有变化", ShadowToast.getTextOfLatestToast())
        assertEquals("2016-03-01", pick(1))
        assertEquals("2017-03-01", pick(2)) // it opens on the original start again
    }
}
