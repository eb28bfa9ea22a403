package com.ralrevel.kotlin.modules.illegal

import com.ralrevel.stubserver.texts
import com.ralrevel.stubserver.open
import android.app.Activity
import android.content.Intent
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.util.SharedUtil
import org.robolectric.RuntimeEnvironment
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.ralrevel.price.R
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.QueryPaths
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration

/** The violation tool and the violation monitor, opened by their routes. */
@RunWith(HostRunner::class)
class IllegalToolTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server
    private val vin = "LSVAM4185C2184846"

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    @Suppress("UNCHECKED_CAST")
    private fun monitors() = (server.store[QueryPaths.MONITORS] as? List<Map<String, Any>>).orEmpty()

    /** The tool's query opens its result page; the monitor entry names the user's watched cars and opens the monitor, where the queried car is added. */
    @Test
    fun toolQueriesTheCarAndListsIt() {
        startAgreed()
        logInAs(server, "13800000081")
        val tool = open<Activity>("illegal")
        val monitor = tool.findViewById<TextView>(R.id.tv_monitor)!!
        waitFor(Duration.ofMillis(100)) { monitor.text.toString() == "违章监控（0辆）" }
        tool.type(R.id.et_vin_num, vin)
        tool.type(R.id.et_plate_num, "京A12345")
        tool.type(R.id.et_engine_num, "E12345")
        tool.findViewById<CheckBox>(R.id.checkbox)!!.isChecked = true
        tool.findViewById<View>(R.id.bt_query)!!.performClick()
        waitFor(Duration.ofMillis(100)) { monitors().isNotEmpty() }
        assertEquals("京A12345", monitors().single()["license_no"])
        var result: Intent? = null
        waitFor(Duration.ofMillis(100)) { result = shadowOf(tool).nextStartedActivity; result?.component?.className == SimpleWebViewActivity::class.java.name }
        assertEquals(server.url() + "pro/v1/illegal/result?check_id=1", result!!.getStringExtra("url"))
        monitor.performClick()
        waitFor(Duration.ofMillis(100)) { shadowOf(tool).peekNextStartedActivity()?.component?.className == IllegalMonitorActivity::class.java.name }
        val history = open<Activity>("illegalOrder")
        waitFor(Duration.ofMillis(100)) { texts(history.window.decorView).any { it.contains(vin) } }
        monitorTheCar(open("illegalMonitor")) // queried, not yet watched
        logInAs(server, "13800000082") // another dealer watches none
        val other = open<Activity>("illegal").findViewById<TextView>(R.id.tv_monitor)!!
        waitFor(Duration.ofMillis(100)) { other.text.toString() == "违章监控（0辆）" }
    }

    /** The car queried on the tool with its plate and an engine number; the result page it opens. */
    private fun query(car: String, plate: String): Intent {
        val tool = open<Activity>("illegal")
        tool.type(R.id.et_vin_num, car)
        tool.type(R.id.et_plate_num, plate)
        tool.type(R.id.et_engine_num, "E12345")
        tool.findViewById<CheckBox>(R.id.checkbox)!!.isChecked = true
        tool.findViewById<View>(R.id.bt_query)!!.performClick()
        var result: Intent? = null
        waitFor(Duration.ofMillis(100)) { result = shadowOf(tool).nextStartedActivity; result?.component?.className == SimpleWebViewActivity::class.java.name }
        return result!!
    }

    /** The result page the web view opens lists the plate's violations, or says it has none. */
    @Test
    fun theResultPageListsThePlatesViolations() {
        SharedUtil.putString(RuntimeEnvironment.getApplication(), "userid", "7")
        val pages = listOf(vin to "京A12345", "LSVAU218XN2183294" to "浙A54321").map { (car, plate) -> URL(query(car, plate).getStringExtra("url")).readText() }
        assertTrue(pages[0], pages[0].contains("京A12345 违章2次 罚款400元 扣6分") && pages[0].contains("2026-11-03 18:05<br>北京市海淀区中关村大街<br>机动车违反规定停放"))
        assertTrue(pages[1], pages[1].contains("浙A54321 暂无违章记录"))
    }

    /** A car queried after one is deleted takes an id of its own: the car kept still opens its own result. */
    @Test
    fun aCarQueriedAfterADeleteTakesNoKeptCarsId() {
        startAgreed()
        logInAs(server, "13800000083")
        fun rows(): Pair<com.peldevia.viewlibrary.refresh.RefreshLayout, List<View>> {
            val screen = Robolectric.buildActivity(IllegalOrderActivity::class.java, com.chenenyu.router.Router.build("illegalOrder").getIntent(RuntimeEnvironment.getApplication())!!).create()
            val layout = screen.get().findViewById<com.peldevia.viewlibrary.refresh.RefreshLayout>(R.id.rl_refresh)!!
            // the screen loads its list on creation and again on resume: its rows are those of the second load
            var loads = 0
            (layout.adapter as android.widget.Adapter).registerDataSetObserver(object : android.database.DataSetObserver() { override fun onChanged() { loads++ } })
            screen.start().postCreate(null).resume().visible()
            waitFor(Duration.ofMillis(100)) { loads >= 2 && layout.list.size == 2 }
            return layout to layout.list.indices.map { (layout.adapter as android.widget.Adapter).getView(it, null, layout.listView) }
        }
        fun plate(rows: List<View>, plate: String) = rows.single { it.findViewById<TextView>(R.id.tv_license_num)!!.text.toString() == plate }
        query(vin, "京A12345")
        query("LSVAU218XN2183294", "沪B67890")
        val (layout, shown) = rows()
        plate(shown, "京A12345").findViewById<View>(R.id.delete)!!.performClick()
        waitFor(Duration.ofMillis(100)) { layout.list.size == 1 }
        query("LFV3A23C7K3012345", "浙A88888")
        plate(rows().second, "沪B67890").performClick()
        var result: Intent? = null
        waitFor(Duration.ofMillis(100)) { result = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; result?.component?.className == SimpleWebViewActivity::class.java.name }
        val page = URL(result!!.getStringExtra("url")).readText()
        assertTrue(page, page.contains("沪B67890 违章1次"))
    }

    /** The monitor's add screen, from the monitor list's add button, switched to typing the car in. */
    private fun addMonitorScreen(list: Activity): Activity {
        list.findViewById<View>(R.id.tv_add)!!.performClick()
        val add = Robolectric.buildActivity(AddNewMonitorActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val transfer = add.findViewById<TextView>(R.id.tv_transfer)!!
        (transfer.text as Spanned).getSpans(0, transfer.text.length, ClickableSpan::class.java).single().onClick(transfer)
        return add
    }

    /** The car typed in on the add screen of the monitor [list], added: it is watched and the list shows it. */
    private fun monitorTheCar(list: Activity) {
        val add = addMonitorScreen(list)
        add.type(R.id.et_vin, vin)
        add.type(R.id.et_engine, "E12345")
        add.type(R.id.et_plate, "京A12345")
        add.findViewById<CheckBox>(R.id.cb_protocol)!!.isChecked = true
        add.findViewById<View>(R.id.tv_add_monitor)!!.performClick()
        waitFor(Duration.ofMillis(100)) { ShadowToast.showedToast("车辆添加成功") }
        assertEquals(true, monitors().single()["is_control"])
        waitFor(Duration.ofMillis(100)) { texts(list.window.decorView).contains("京A12345") }
    }

    @Test
    fun newMonitorIsWatchedAndShownInTheMonitorList() = monitorTheCar(open("illegalMonitor"))

    @Test
    fun monitorFormChecksVinEnginePlateAndAgreementInTurn() {
        val add = addMonitorScreen(open<Activity>("illegalMonitor"))
        fun submit(): String {
            add.findViewById<View>(R.id.tv_add_monitor)!!.performClick()
            waitFor(Duration.ofSeconds(2)) { true }
            return ShadowToast.getTextOfLatestToast()
        }
        add.type(R.id.et_vin, vin.dropLast(1))
        assertEquals("请输入正确的车架号", submit())
        add.type(R.id.et_vin, vin)
        assertEquals("请输入发动机号", submit())
        add.type(R.id.et_engine, "E12345")
        add.type(R.id.et_plate, "京A·12-3,4")
        assertEquals("京A1234", add.findViewById<EditText>(R.id.et_plate)!!.text.toString())
        assertEquals("请输入正确的车牌号", submit())
        add.type(R.id.et_plate, "京A12345")
        assertEquals("您需要先同意并勾选用户协议", submit())
        assertEquals(emptyList<Any>(), monitors())
    }
}
