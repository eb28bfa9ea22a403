package com.ralrevel.kotlin.modules.job_log

import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.HostRunner
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.ralrevel.kotlin.data.JobLogItem
import com.ralrevel.price.R
import com.ralrevel.stubserver.ServerRule
import com.peldevia.viewlibrary.refresh.RefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.ralrevel.stubserver.waitFor
import com.ralrevel.stubserver.started
import com.ralrevel.stubserver.touchedUntil
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.kotlin.modules.job_log.widget.CalendarWidget
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.kotlin.modules.pricetool.drag
import com.ralrevel.stubserver.texts
import com.ralrevel.stubserver.settled
import org.robolectric.Robolectric
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Job log: the list from the server and the edit screen's submit, opened by their routes; the list's 添加日期 from 我的. */
@RunWith(HostRunner::class)
class JobLogTest {

    @get:Rule
    val serverRule = ServerRule()

    @Suppress("UNCHECKED_CAST")
    private fun stored(key: String) = serverRule.server.store[key] as MutableList<Map<String, Any>>

    @Test
    fun listShowsTheServersRecordsAndAddOpensTheEditor() {
        stored("joblog.records").add(mapOf("record_id" to "2", "business_type" to "3", "title" to "客户回访", "remarks" to "约了周六看车"))
        stored("joblog.records").add(mapOf("record_id" to "1", "business_type" to "4", "title" to "收车", "remarks" to "收一台卡罗拉"))
        val screen = open<JobLogListActivity>("workLogList")
        val list = screen.findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        val rows = { (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it) as Any? }.filterIsInstance<JobLogItem>() }
        waitFor(Duration.ofMillis(100)) { rows().size == 2 }
        assertEquals(listOf("约了周六看车", "收一台卡罗拉"), rows().map { it.remarks })

        screen.findViewById<View>(R.id.v_add_log)!!.performClick()
        assertEquals(EditJobLogActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun editorSubmitsTheLogUnderThePickedBusinessType() {
        val screen = open<EditJobLogActivity>("editWorkLog")
        waitFor(Duration.ofMillis(100)) { screen.bTypes.isNotEmpty() }

        screen.findViewById<View>(R.id.tv_submit)!!.performClick()
        assertEquals("请选择业务类型", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))

        screen.findViewById<View>(R.id.ll_business_type)!!.performClick()
        val grid = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView!!.findViewById<GridView>(R.id.gv_pop)!!
        grid.adapter.getView(0, null, grid).findViewById<TextView>(R.id.tv_car_color)!!.performClick()
        assertEquals("客户回访", screen.findViewById<TextView>(R.id.tv_business_type)!!.text.toString())
        screen.findViewById<EditText>(R.id.et_name)!!.setText("李先生")
        screen.findViewById<EditText>(R.id.et_log)!!.setText("约了周六看车")
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()
        waitFor(Duration.ofMillis(100)) { stored("joblog.records").isNotEmpty() }
        val record = stored("joblog.records")[0]
        assertEquals("1", record["business_type"])
        assertEquals("李先生", record["customer_name"])
        assertEquals("约了周六看车", record["remarks"])
        waitFor(Duration.ofMillis(100)) { screen.isFinishing }
        assertTrue(stored("joblog.records").size == 1)
    }

    private fun write(type: Int, name: String, log: String) {
        val step = Duration.ofMillis(100)
        val editor = open<EditJobLogActivity>("editWorkLog")
        waitFor(step) { editor.bTypes.size == 4 } // the types the server holds
        editor.findViewById<View>(R.id.ll_business_type)!!.performClick()
        val grid = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView!!.findViewById<GridView>(R.id.gv_pop)!!
        grid.adapter.getView(type, null, grid).findViewById<TextView>(R.id.tv_car_color)!!.performClick()
        editor.findViewById<EditText>(R.id.et_name)!!.setText(name)
        editor.findViewById<EditText>(R.id.et_log)!!.setText(log)
        editor.findViewById<View>(R.id.tv_submit)!!.performClick()
        waitFor(step) { editor.isFinishing }
    }

    @Test
    fun twoLogsAreWrittenOneIsEditedInPlaceAndTheOtherDeleted() {
        val step = Duration.ofMillis(100)
        write(0, "李先生", "约了周六看车")
        write(1, "王女士", "收一台卡罗拉")
        val screen = open<JobLogListActivity>("workLogList")
        val list = screen.findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        val rows = { (0 until (list.adapter?.count ?: 0)).filter { list.adapter.getItem(it) is JobLogItem } }
        val remarks = { rows().map { (list.adapter.getItem(it) as JobLogItem).remarks } }
        waitFor(step) { remarks() == listOf("收一台卡罗拉", "约了周六看车") }

        list.adapter.getView(rows()[0], null, list).performClick()
        val editor = org.robolectric.Robolectric.buildActivity(EditJobLogActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val log = editor.findViewById<EditText>(R.id.et_log)!!
        waitFor(step) { log.text.toString() == "收一台卡罗拉" }
        assertEquals("收车", editor.findViewById<TextView>(R.id.tv_business_type)!!.text.toString())
        log.setText("收一台卡罗拉，已成交")
        editor.findViewById<View>(R.id.tv_submit)!!.performClick()
        waitFor(step) { editor.isFinishing }
        waitFor(step) { remarks() == listOf("收一台卡罗拉，已成交", "约了周六看车") }

        list.adapter.getView(rows()[1], null, list).findViewById<View>(R.id.tv_job_log_delete)!!.performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
        waitFor(step) { remarks() == listOf("收一台卡罗拉，已成交") }
    }

    /** The home → 我的 → 工作日志 (the menu row's last): the job log list. */
    private fun jobLogs(): JobLogListActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        touch(main.findViewById(R.id.mine)!!)
        val records = main.findViewById<android.view.ViewGroup>(R.id.menu_list)!!.getChildAt(0) as androidx.recyclerview.widget.RecyclerView
        waitFor(Duration.ofMillis(100)) { texts(records).contains("订阅通知") }
        // 工作日志, the row's last, is further along: the row is dragged until it shows it whole
        val last = { (records.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findLastCompletelyVisibleItemPosition() == records.adapter!!.itemCount - 1 }
        var opened: Intent? = null // found, dragged and touched again if a reload of 我的 laid the row out anew before the touch
        waitFor(Duration.ofMillis(100)) {
            val item = (0 until records.childCount).map(records::getChildAt).firstOrNull { texts(it).contains("工作日志") }
            if (item?.isShown == true && last()) touch(item) else drag(records, -records.width / 2f)
            opened = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull { it.component?.className == JobLogListActivity::class.java.name }
            opened != null
        }
        return Robolectric.buildActivity(JobLogListActivity::class.java, opened).setup().get()
    }

    /** 工作日志 → 新增: a VIN with a wrong check digit is told so; the right one's brand and series open the model pick, and the log keeps the model picked. */
    @Test
    fun aLogsVinLeadsItsModelPick() {
        startAgreed()
        logInAs(serverRule.server, "13800000064")
        val logs = jobLogs()
        val editor = Robolectric.buildActivity(EditJobLogActivity::class.java, touchedUntil(EditJobLogActivity::class.java) { logs.findViewById(R.id.v_add_log) }).setup().get()
        waitFor(Duration.ofMillis(100)) { editor.bTypes.isNotEmpty() }
        touch(editor.findViewById(R.id.ll_business_type)!!) // 收车, whose log holds a car
        val grid = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView!!.findViewById<GridView>(R.id.gv_pop)!!
        touch(grid.getChildAt(1).findViewById(R.id.tv_car_color)!!)
        val vin = editor.findViewById<EditText>(R.id.et_vin)!!
        vin.setText("LSVAB2180L2012345")
        waitFor(Duration.ofMillis(100)) { ShadowToast.showedToast("车架号校验位错误") }
        vin.setText("LSVAB2189L2012345") // a 2020 帕萨特
        touch(editor.findViewById(R.id.ll_model)!!)
        val toPick = started(com.ralrevel.price.activity.CarSelectorActivity::class.java)
        val pick = Robolectric.buildActivity(com.ralrevel.price.activity.CarSelectorActivity::class.java, toPick).setup().get()
        val models = pick.findViewById<android.widget.ListView>(R.id.carModelList)!!
        touch(settled { (0 until models.childCount).map(models::getChildAt).firstOrNull { texts(it).contains("280TSI 商务版 18.19 万元") } }) // its drawer drawn open
        waitFor(Duration.ofMillis(100)) { pick.isFinishing } // a list's tap takes its row's press first
        shadowOf(editor).receiveResult(toPick, android.app.Activity.RESULT_OK, shadowOf(pick).resultIntent)
        assertEquals("2020款 280TSI 商务版", editor.findViewById<TextView>(R.id.tv_model)!!.text.toString())
        touch(editor.findViewById(R.id.tv_submit)!!)
        waitFor(Duration.ofMillis(100)) { editor.isFinishing }
        assertEquals(listOf("2", "LSVAB2189L2012345", "50101"), listOf("business_type", "vin", "model_id").map { stored("joblog.records").single()[it] })
    }

    /** 我的 → 工作日志 → 添加日期: the calendar heads with the day touched (the log's, today), and 确定 puts that day in the list's tags. */
    @Test
    fun addDatesCalendarPicksTheLogsDay() {
        startAgreed()
        logInAs(serverRule.server, "13800000063")
        write(0, "李先生", "约了周六看车")
        val logs = jobLogs()
        waitFor(Duration.ofMillis(100)) { texts(logs.window.decorView).contains("约了周六看车") }
        touch(logs.findViewById(R.id.cv_date_add)!!)
        val calendar = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView!!.findViewById<CalendarWidget>(R.id.cw)!!
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).run { parse(format(Date())) }
        val day = calendar.adapter.days.indexOfFirst { it.viewType == CalendarWidget.DEFAULT_ROW && it.date == today }
        touch(calendar.rv.findViewHolderForAdapterPosition(day)!!.itemView)
        val head = calendar.findViewById<TextView>(R.id.tv_time_content)!!.text.toString()
        assertEquals(SimpleDateFormat("M-d", Locale.CHINA).format(today), head.dropLast(2))
        val sure = calendar.findViewById<TextView>(R.id.tv_calendar_confirm)!!
        assertEquals("确定", sure.text.toString())
        touch(sure)
        assertTrue(texts(logs.findViewById(R.id.lv_tag_rv)!!).contains(SimpleDateFormat("MM月dd日", Locale.CHINA).format(today)))
        waitFor(Duration.ofMillis(100)) { texts(logs.window.decorView).contains("约了周六看车") }
        // the day before, with no log: the list holds none of today's
        val first = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // touched again should a touch have come before the closed calendar gave its check back
        waitFor(Duration.ofMillis(100)) { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.let { it !== first && it.isShowing } || run { touch(logs.findViewById(R.id.cv_date_add)!!); false } }
        val again = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView!!.findViewById<CalendarWidget>(R.id.cw)!!
        val before = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).run { parse(format(Date(today.time - 12 * 3600_000))) }
        val at = again.adapter.days.indexOfFirst { it.viewType == CalendarWidget.DEFAULT_ROW && it.date == before }
        touch(settled { again.rv.findViewHolderForAdapterPosition(at)?.itemView })
        touch(again.findViewById(R.id.tv_calendar_confirm)!!)
        assertTrue(texts(logs.findViewById(R.id.lv_tag_rv)!!).contains(SimpleDateFormat("MM月dd日", Locale.CHINA).format(before)))
        waitFor(Duration.ofMillis(100)) { !texts(logs.window.decorView).contains("约了周六看车") }
    }

    @Test
    fun eachUserListsOnlyTheLogsHeWrote() {
        startAgreed()
        fun writeAndList(tel: String, log: String): List<String?> {
            logInAs(serverRule.server, tel)
            val editor = open<EditJobLogActivity>("editWorkLog")
            waitFor(Duration.ofMillis(100)) { editor.bTypes.isNotEmpty() }
            editor.findViewById<View>(R.id.ll_business_type)!!.performClick()
            val grid = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView!!.findViewById<GridView>(R.id.gv_pop)!!
            grid.adapter.getView(0, null, grid).findViewById<TextView>(R.id.tv_car_color)!!.performClick()
            editor.findViewById<EditText>(R.id.et_log)!!.setText(log)
            editor.findViewById<View>(R.id.tv_submit)!!.performClick()
            waitFor(Duration.ofMillis(100)) { editor.isFinishing }
            val list = open<JobLogListActivity>("workLogList").findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
            val remarks = { (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it) }.filterIsInstance<JobLogItem>().map { it.remarks } }
            waitFor(Duration.ofMillis(100)) { remarks().isNotEmpty() }
            return remarks()
        }
        assertEquals(listOf("约了周六看车"), writeAndList("13800000001", "约了周六看车"))
        assertEquals(listOf("收一台卡罗拉"), writeAndList("13800000002", "收一台卡罗拉"))
    }
}
