package com.ralrevel.commonepc

import com.ralrevel.stubserver.texts
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.branerio.library.RefreshLayout
import com.chenenyu.router.Router
import com.google.android.material.tabs.TabLayout
import com.privetor.retrofit.ApiClient
import com.privetor.retrofit.HttpUtil
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.ralrevel.commonepc.base.ProApiPaths
import com.ralrevel.commonepc.data.EditedModelItem
import com.ralrevel.commonepc.data.OemSearchItem
import com.ralrevel.commonepc.data.ReplaceNum
import com.ralrevel.commonepc.data.SuitModule
import com.ralrevel.commonepc.epc.EpcHistoryActivity
import com.ralrevel.commonepc.epc.EpcSelectModelActivity
import com.ralrevel.commonepc.epc.OeDetailActivity
import com.ralrevel.commonepc.epc.OeModelGroupActivity
import com.ralrevel.commonepc.fault_code.FaultCodeListActivity
import com.ralrevel.commonepc.oem.OemSearchRepository
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.kotlin.modules.pricetool.touch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** EPC jobs opened from the app's start (the EPC routes its startup registers), against the server stand-in. */
@RunWith(HostRunner::class)
class EpcScreensTest {

    @get:Rule
    val serverRule = ServerRule(ApiClient.SERVER_PROPERTY)
    private val paths = ProApiPaths()
    private val frame = Duration.ofMillis(20)

    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    private fun route(url: String) = open(Router.build(url).getIntent(RuntimeEnvironment.getApplication())!!)

    /** The screen [from] starts next (often once a request has answered), past a page with no screen of the app's own. */
    private fun next(from: Activity): Intent {
        var next: Intent? = null
        waitFor(frame) { next = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component != null }; next != null }
        return next!!
    }

    private fun rows(list: RecyclerView): List<View> {
        waitFor(frame) { list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun data(list: RefreshLayout): List<*> {
        waitFor { list.adapter != null && list.adapter.data.isNotEmpty() }
        return list.adapter.data
    }

    private fun post(path: String, vararg params: Pair<String, String>) = HttpUtil.Builder(path).params(mapOf(*params)).obPost().blockingFirst()

    private fun partDetail(url: String): Activity = route(url).also { a -> waitFor { a.findViewById<TextView>(R.id.tv_part)!!.text.isNotEmpty() } }

    @Suppress("UNCHECKED_CAST")
    private fun orders() = serverRule.server.store["epc.orders"] as List<Map<String, Any>>

    /** On the EPC home, taps the first brand (宝马) and its first series (3系); gives the model list. */
    private fun pickFirstSeries(home: Activity): RecyclerView {
        val brands = home.findViewById<com.peldevia.viewlibrary.refresh.RefreshLayout>(R.id.refresh_brand_list)!!.listView
        waitFor(frame) { brands.childCount > 1 }
        assertEquals(listOf("B", "宝马"), texts(brands.getChildAt(0)))
        brands.getChildAt(0).performClick()
        rows(home.findViewById<RefreshLayout>(R.id.refresh_series_list)!!.recyclerView)[0].performClick()
        return home.findViewById(R.id.refresh_model_list)!!
    }

    /** The home's EPC section (汽配、汽修必备), as the server's home gives it: each of its tools, touched on the home, opens its screen. */
    @Test
    fun theHomesEpcSectionOpensEachEpcTool() {
        startAgreed()
        logInAs(serverRule.server, "13800000003") // the home's data asked anew, as at each login
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val section = main.findViewById<View>(R.id.ll_epc_part)!!
        waitFor(frame) { section.isShown && texts(section).contains("汽配、汽修必备") }
        for (word in listOf("EPC免费查询", "原厂配件OEM查询", "车辆故障码查询")) {
            val opened = openedCell(main, word)
            assertTrue(word, texts(opened.window.decorView).contains(word))
        }
    }

    /** The screen the home's EPC cell [word] opens: the cell found anew and touched again every 20 frames until a screen starts, as a later load lays the section out anew. */
    private fun openedCell(main: Activity, word: String): Activity {
        var next: Intent? = null
        var round = 0
        waitFor(frame) {
            next = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component != null }
            next != null || run {
                val cells = main.findViewById<ViewGroup>(R.id.epc_list)!!.getChildAt(0) as? RecyclerView
                if (round++ % 20 == 0) cells?.let { c -> (0 until c.childCount).map(c::getChildAt).firstOrNull { it.isShown && texts(it).contains(word) } }?.let { runCatching { touch(it) } }
                false
            }
        }
        return open(next!!)
    }

    @Test
    fun homePicksBrandSeriesAndModelThenOpensItsCatalogue() {
        val home = route("epc")
        val model = rows(pickFirstSeries(home))[0]
        assertEquals("宝马 3系 2022款 2.0L 自动", model.findViewById<TextView>(R.id.series_name)!!.text.toString())
        model.performClick()
        val catalogue = open(next(home))
        assertEquals("宝马 3系 2022款 2.0L 自动", catalogue.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        val groups = rows(catalogue.findViewById<RefreshLayout>(R.id.refresh_layout)!!.recyclerView)
        assertEquals(listOf("发动机", "制动系统", "电气系统"), groups.map { texts(it).first() })
    }

    @Test
    fun aLiterTapFiltersTheModelsAndASecondTapClearsIt() {
        val home = route("epc")
        val models = pickFirstSeries(home)
        rows(models)
        val liters = home.findViewById<GridView>(R.id.gv_liter)!!
        waitFor(frame) { liters.childCount == 2 }
        fun names() = (models.adapter as RPAdapter<*>).data.map { (it as EditedModelItem).name!! }
        liters.getChildAt(0).performClick()
        assertEquals(5, names().size)
        assertTrue(names().all { it.contains("1.5L") })
        waitFor(Duration.ofMillis(1100)) { true }
        liters.getChildAt(0).performClick()
        assertEquals(10, names().size)
    }

    @Test
    fun aVinWhoseEngineIsOpenAsksForTheModelThenOpensItsCatalogue() {
        val home = route("epc")
        home.findViewById<View>(R.id.ll_vin_input)!!.performClick()
        val query = open(next(home))
        query.findViewById<EditText>(R.id.cet_vin)!!.setText("LBVPH18A2N1234567")
        query.findViewById<CheckBox>(R.id.check_box)!!.isChecked = true
        query.findViewById<View>(R.id.tv_query)!!.performClick()
        val select = open(next(query).also { assertEquals(EpcSelectModelActivity::class.java.name, it.component!!.className) })
        assertEquals("LBVPH18A2N1234567", orders().single()["vin"])
        val models = rows(select.findViewById(R.id.rl_select)!!)
        assertEquals(listOf("宝马 3系 2022款 1.5L 自动", "宝马 3系 2022款 2.0L 自动"), models.map { texts(it).first() })
        models[1].performClick()
        val catalogue = open(next(select))
        assertEquals("宝马 3系 2022款 2.0L 自动", catalogue.findViewById<TextView>(R.id.tv_content)!!.text.toString())
    }

    @Test
    fun partDetailShowsThePartAndHowManyNumbersReplaceIt() {
        val detail = partDetail("oemPartDetail?oe=11427953129")
        assertEquals("机油滤清器", detail.findViewById<TextView>(R.id.tv_part)!!.text.toString())
        assertEquals("原厂替换号码列表(1)", detail.findViewById<TextView>(R.id.tv_oe_num)!!.text.toString())
        assertEquals("宝马", detail.findViewById<TextView>(R.id.tv_brand_name)!!.text.toString())
    }

    @Test
    fun aPartsAftermarketReplacementNumbersAreListed() {
        val detail = partDetail("oemPartDetail?oe=06A115561B")
        detail.findViewById<View>(R.id.tv_replace_num)!!.performClick()
        val numbers = data(open(next(detail)).findViewById(R.id.refresh_layout)!!).map { (it as ReplaceNum).brand_name + ":" + it.replace_number }
        assertEquals(listOf("马勒:OC593/4", "曼牌:W719/45"), numbers)
    }

    @Test
    fun modelsAPartFitsAreListedNewestFirst() {
        val detail = partDetail("oemPartDetail?oe=11427953129")
        detail.findViewById<View>(R.id.tv_model_num)!!.performClick()
        val first = data(open(next(detail)).findViewById(R.id.refresh_layout)!!)[0] as SuitModule
        assertEquals("2", first.brand_id)
        assertEquals("宝马 3系 2022款 1.5L 自动", first.name)
    }

    /** The home's 原厂配件OEM查询: an OE number typed lists its parts; a part touched opens its detail, loaded (no network error over it). */
    @Test
    fun anOeNumberTypedInTheSearchListsItsPartsWhichOpenTheirDetail() {
        startAgreed()
        logInAs(serverRule.server, "13800000004") // the home's data asked anew, as at each login
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val search = openedCell(main, "原厂配件OEM查询")
        search.findViewById<EditText>(R.id.cet_oem_search)!!.setText("11427-953")
        val found = rows(search.findViewById<RefreshLayout>(R.id.refresh_layout)!!.recyclerView)
        assertEquals(listOf("宝马", "11427953129", "机油滤清器"), texts(found[0]))
        touch(found[0])
        val intent = next(search)
        assertEquals(OeDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("11427953129", intent.getStringExtra("oe"))
        val detail = open(intent)
        waitFor(frame) { detail.findViewById<TextView>(R.id.tv_part)!!.text.toString() == "机油滤清器" }
        assertTrue(!detail.findViewById<View>(R.id.bad_network)!!.isShown && detail.findViewById<View>(R.id.tv_part)!!.isShown)
    }

    @Test
    fun searchingWithinAModelOffersEachGroupThePartSitsIn() {
        val detail = partDetail("oemPartDetail?oe=101905601F&model_id=101_2020_1.5L")
        detail.findViewById<View>(R.id.tv_near)!!.performClick()
        val search = open(next(detail)) as FragmentActivity
        search.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.select()
        waitFor(frame) { search.supportFragmentManager.findFragmentByTag("f1")?.view != null }
        search.findViewById<EditText>(R.id.cet_oem_search)!!.setText("101905601F")
        val list = search.supportFragmentManager.findFragmentByTag("f1")!!.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        rows(list.recyclerView)[0].performClick()
        val groups = open(next(search).also { assertEquals(OeModelGroupActivity::class.java.name, it.component!!.className) })
        val rows = rows(groups.findViewById(R.id.rl_model_group)!!)
        assertEquals(listOf("火花塞", "点火系统"), rows.map { texts(it).first() })
        rows[1].performClick()
        assertEquals("101_2020_1.5L", next(groups).getStringExtra("model_id"))
    }

    @Test
    fun queryHistoryListsTheOrdersAndDeletesOne() {
        post(paths.createOrderPath, "business_type" to "33", "vin" to "LSVAB2180M1234567")
        post(paths.createOrderPath, "business_type" to "33", "vin" to "LHGCD4120L1234567")
        val home = route("epc")
        fun find(v: View): View? = if (v is TextView && v.text == "查询历史") v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(home.window.decorView)!!.performClick()
        val history = open(next(home).also { assertEquals(EpcHistoryActivity::class.java.name, it.component!!.className) })
        val list = history.findViewById<RefreshLayout>(R.id.refresh_layout)!!.recyclerView
        val rows = rows(list)
        assertEquals("LHGCD4120L1234567", rows[0].findViewById<TextView>(R.id.tv_vin)!!.text.toString())
        rows[0].findViewById<View>(R.id.tv_delete)!!.performClick()
        waitFor(frame) { orders().size == 1 && list.adapter!!.itemCount == 1 }
        assertEquals("LSVAB2180M1234567", orders().single()["vin"])
    }

    @Test
    fun aFaultCodeQueryOpensItsReportAndJoinsTheRecentList() {
        val query = route("faultCode")
        query.findViewById<EditText>(R.id.cet_code)!!.setText("P0301")
        query.findViewById<View>(R.id.tv_query)!!.performClick()
        val report = next(query)
        assertTrue(report.getStringExtra("url"), report.getStringExtra("url")!!.contains("obdReport?order_id=${orders().single()["order_id"]}"))
        val recent = rows(query.findViewById(R.id.rv_fault_code_history)!!)
        assertEquals(listOf("故障码 P0301"), recent.map { it.findViewById<TextView>(R.id.item_fault_code_title)!!.text.toString() })
    }

    @Test
    fun faultCodeHistoryListsEveryQueryAndDeletesOne() {
        for (code in listOf("P0301", "C1234", "B0001", "U0100")) post(paths.createOrderAliasPath, "business_type" to "34", "obd_code" to code)
        val query = route("faultCode")
        val more = query.findViewById<View>(R.id.ll_more_history)!!
        waitFor(frame) { more.visibility == View.VISIBLE }
        more.performClick()
        val history = open(next(query).also { assertEquals(FaultCodeListActivity::class.java.name, it.component!!.className) })
        val list = history.findViewById<RefreshLayout>(R.id.refresh_layout)!!.recyclerView
        val rows = rows(list)
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals("故障码 U0100", rows[0].findViewById<TextView>(R.id.item_fault_code_title)!!.text.toString())
        rows[0].findViewById<View>(R.id.tv_delete)!!.performClick()
        waitFor(frame) { orders().size == 3 && list.adapter!!.itemCount == 3 }
        assertTrue(orders().none { it["title"] == "故障码 U0100" })
    }

    @Test
    fun anOeNumberWithNoPartEmptiesTheListOfTheNumberBefore() {
        val search = route("oem")
        val field = search.findViewById<EditText>(R.id.cet_oem_search)!!
        field.setText("11427-953")
        val list = search.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        data(list)
        field.setText("99999-999")
        waitFor(frame) { list.adapter.data.isEmpty() }
    }

    @Test
    fun eachUserSeesOnlyHisOwnFaultCodeQueries() {
        fun query(tel: String, code: String): List<String> {
            logInAs(serverRule.server, tel)
            val query = route("faultCode")
            query.findViewById<EditText>(R.id.cet_code)!!.setText(code)
            query.findViewById<View>(R.id.tv_query)!!.performClick()
            next(query)
            return rows(query.findViewById(R.id.rv_fault_code_history)!!).map { it.findViewById<TextView>(R.id.item_fault_code_title)!!.text.toString() }
        }
        assertEquals(listOf("故障码 P0301"), query("13800000001", "P0301"))
        assertEquals(listOf("故障码 C1234"), query("13800000002", "C1234"))
    }

    @Test
    fun oeSearchHistoryKeepsEachPartOnceNewestFirstAndAtMostTwenty() {
        val app = RuntimeEnvironment.getApplication()
        for (i in 1..21) OemSearchRepository.saveSearchHistory(app, OemSearchItem(name = "配件$i", oe = "OE$i"))
        OemSearchRepository.saveSearchHistory(app, OemSearchItem(name = "配件5", oe = "OE5"))
        val history = data(route("oem").findViewById(R.id.rv_oem_history)!!).map { (it as OemSearchItem).oe }
        assertEquals(listOf("OE5", "OE21", "OE20"), history.take(3))
        assertEquals(20, history.size)
        assertEquals(1, history.count { it == "OE5" })
    }
}
