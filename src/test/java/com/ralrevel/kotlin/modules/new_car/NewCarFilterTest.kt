package com.ralrevel.kotlin.modules.new_car

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ralrevel.price.R
import com.ralrevel.kotlin.modules.cars.NewCarFilterActivity
import com.ralrevel.kotlin.modules.cars.NewCarListActivity
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.custom_tools.catalogue
import com.ralrevel.kotlin.modules.custom_tools.catalogueRows
import com.ralrevel.price.data.City
import com.ralrevel.price.activity.NewModelActivity
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.texts
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** New cars by conditions: a price range counts the models in it, and the result lists their series; no model, no result. */
@RunWith(HostRunner::class)
class NewCarFilterTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun aPriceRangeListsTheSeriesWithModelsInIt() {
        val activity = openFilter()
        val prices = activity.getFilterFragment()!!.requireView().findViewById<RecyclerView>(R.id.rv_price_tag)!!
        val adapter = prices.adapter!!
        val tag = adapter.createViewHolder(prices, adapter.getItemViewType(5)).also { adapter.bindViewHolder(it, 5) }.itemView
        tag.findViewById<TextView>(R.id.filter_tag_radio)!!.apply { assertEquals("25-40万", text.toString()) }.performClick()
        waitFor(Duration.ofMillis(100)) { countText(activity) == "查看5条车源" }
        activity.getFilterFragment()!!.requireView().findViewById<View>(R.id.tv_count)!!.performClick()

        val next = shadowOf(activity).nextStartedActivity
        val result = Robolectric.buildActivity(NewCarResultActivity::class.java, next).setup().get()
        val rows = result.findViewById<ListView>(R.id.lv_result)!!
        waitFor(Duration.ofMillis(100)) { rows.adapter.count == 2 }
        val row = rows.adapter.getView(1, null, rows)
        assertEquals(listOf("宝马3系", "指导价：29.39-40.99万", "2款车型符合条件"), texts(row))
        row.performClick()
        val models = shadowOf(result).nextStartedActivity
        assertEquals(NewModelActivity::class.java.name, models.component!!.className)
        assertEquals("201", models.getStringExtra("series"))
    }

    @Test
    fun aTypedRangeCountsFromItsLowerBoundAndAnInvertedOneFindsNothing() {
        val activity = openFilter()
        val form = activity.getFilterFragment()!!.requireView()
        val lower = form.findViewById<EditText>(R.id.tw_price_lower)!!
        com.ralrevel.kotlin.modules.pricetool.touch(com.ralrevel.stubserver.settled { lower }) // once its page has turned; focused, the typed range counts instead of the price tags
        waitFor { lower.hasFocus() }
        lower.setText("30")
        waitFor(Duration.ofMillis(100)) { countText(activity) == "查看4条车源" }
        form.findViewById<EditText>(R.id.tw_price_upper)!!.setText("20")
        waitFor(Duration.ofMillis(100)) { countText(activity) == "未找到合适的车型" }
        val error = form.findViewById<TextView>(R.id.tv_car_price_error)!!
        assertEquals(View.VISIBLE to "最低价不能高于最高价", error.visibility to error.text.toString())
        form.findViewById<View>(R.id.tv_count)!!.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aBrandsSeriesOpenTheirModelsWithTheDealerQuotesOfTheUsersCity() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        CityHelp.saveSelectedCity(app, City(1, "北京", 1, "北京")) // where the user was located
        val activity = open<CarMultiWayFilterActivity>("newCarPrice")
        fun ListView.row(name: String): View {
            var row: View? = null
            waitFor(Duration.ofMillis(100)) { row = (headerViewsCount until (adapter?.count ?: 0)).map { adapter.getView(it, null, this) }
                .firstOrNull { it.findViewById<TextView>(R.id.name)?.let { n -> n.visibility == View.VISIBLE && n.text == name } == true }; row != null }
            return row!!
        }
        val brands = activity.findViewById<ListView>(R.id.brand_list)!!
        val series = activity.findViewById<ListView>(R.id.series_list)!!
        for ((name, rows, quote) in listOf(Triple("奥迪A6L", 2, "39.37"), Triple("奥迪A4L", 5, "28.13"))) {
            brands.row("奥迪").findViewById<View>(R.id.name)!!.performClick()
            series.row(name).findViewById<View>(R.id.fl_series)!!.performClick()
            val models = Robolectric.buildActivity(NewModelActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            val list = models.findViewById<ListView>(R.id.list)!!
            waitFor(Duration.ofMillis(100)) { list.adapter.count == rows } // the years' headers and their models
            assertEquals("4S店报价：${quote}万",
                list.adapter.getView(1, null, list).findViewById<TextView>(R.id.price_4s)!!.text.toString())
        }
    }

    /** 条件选车, touched in the home's 全部工具: its hot row shows the hot brands. */
    @Test
    fun theHotRowShowsTheHotBrands() {
        val hot = fromTools("13800000653", "条件选车", CarMultiWayFilterActivity::class.java).findViewById<android.widget.GridView>(R.id.gv_hot_brand)!!
        waitFor(Duration.ofMillis(100)) { hot.adapter.count == 9 }
        assertEquals(listOf("奥迪", "宝马"), (0 until 2).map { (hot.adapter.getItem(it) as com.ralrevel.price.data.CarBrandInfo).name })
        // the side bar names each initial of the brand list once, after 热门
        val bar = (hot.rootView.findViewById<android.view.ViewGroup>(R.id.slideBar)!!).getChildAt(0)
        val letters = bar.javaClass.getField("letters").apply { isAccessible = true }
        waitFor(Duration.ofMillis(100)) { (letters.get(bar) as Array<*>).size > 1 }
        assertEquals(listOf("热门", "A", "B", "D", "F", "R", "X"), (letters.get(bar) as Array<*>).toList())
    }

    /** 条件选车's 城市 and 车型级别 rows say what they pick, and a touch on each opens its picker. */
    @Test
    fun theCityAndTypeRowsOpenTheirPickers() {
        val page = openFilter().getFilterFragment()!!.requireView()
        for ((row, word, picker) in listOf(Triple(R.id.mil_city, "城市", com.ralrevel.kotlin.component.GetCityActivity::class.java),
                Triple(R.id.mil_type, "车型级别", com.peldevia.amoycar.activity.CarTypeActivity::class.java))) {
            assertEquals(word, texts(page.findViewById(row)!!).first())
            com.ralrevel.kotlin.modules.pricetool.touch(com.ralrevel.stubserver.settled { page.findViewById(row) })
            com.ralrevel.stubserver.started(picker)
        }
    }

    /** 新车大厅's 筛选: a custom price 5-10 comes back into its two boxes, and raising only the upper bound to 12 keeps the lower: 5-12万. */
    @Test
    fun aReopenedCustomPriceKeepsItsLowerBoundWhenOnlyTheUpperIsEdited() {
        val hall = hallReady(fromTools("13800000655", "新车大厅", NewCarListActivity::class.java))
        fun filtered(vararg typed: Pair<Int, String>): List<String> {
            val toFilter = com.ralrevel.stubserver.touchedUntil(NewCarFilterActivity::class.java) { hall.findViewById(R.id.cv_filter) }
            val filter = Robolectric.buildActivity(NewCarFilterActivity::class.java, toFilter).setup().get()
            fun box(id: Int) = com.ralrevel.stubserver.settled {
                filter.findViewById<RecyclerView>(R.id.rv_car_filter)?.findViewHolderForAdapterPosition(1)?.itemView?.findViewById(id) } as EditText
            val shown = listOf(R.id.ret_input_lower, R.id.ret_input_upper).map { box(it).text.toString() }
            for ((id, text) in typed) box(id).apply { com.ralrevel.kotlin.modules.pricetool.touch(this) }.setText(text)
            com.ralrevel.kotlin.modules.pricetool.touch(filter.findViewById(R.id.tv_filter)!!)
            shadowOf(hall).receiveResult(toFilter, android.app.Activity.RESULT_OK, shadowOf(filter).resultIntent)
            return shown
        }
        assertEquals(listOf("", ""), filtered(R.id.ret_input_lower to "5", R.id.ret_input_upper to "10"))
        val tags = hall.findViewById<RecyclerView>(R.id.lv_tag_rv)!!
        waitFor(Duration.ofMillis(100)) { texts(tags).contains("5-10万") }
        assertEquals(listOf("5", "10"), filtered(R.id.ret_input_upper to "12"))
        waitFor(Duration.ofMillis(100)) { !texts(tags).contains("5-10万") }
        assertEquals(listOf("5-12万"), texts(tags).filter(String::isNotBlank)) // not 12万以下: the restored lower bound is kept
    }

    /** 新车大厅's 筛选: a whole province picked as 可售区域 (the saved city, 广东) comes back to the hall as its 可售广东 tag. */
    @Test
    fun aWholeProvinceAsTheSaleAreaIsKeptByTheFilter() {
        CityHelp.saveSelectedCity(org.robolectric.RuntimeEnvironment.getApplication(), City(0, "全省", 19, "广东"))
        val hall = hallReady(fromTools("13800000658", "新车大厅", NewCarListActivity::class.java))
        val toFilter = com.ralrevel.stubserver.touchedUntil(NewCarFilterActivity::class.java) { hall.findViewById(R.id.cv_filter) }
        val filter = Robolectric.buildActivity(NewCarFilterActivity::class.java, toFilter).setup().get()
        com.ralrevel.stubserver.settled { filter.findViewById<RecyclerView>(R.id.rv_car_filter)?.findViewHolderForAdapterPosition(0)?.itemView } // its rows, and with them its touches
        com.ralrevel.kotlin.modules.pricetool.touch(filter.findViewById(R.id.mill_sale)!!)
        val toPicker = shadowOf(filter).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(com.ralrevel.kotlin.component.GetCityActivity::class.java, toPicker).setup().get()
        picker.findViewById<View>(R.id.ll_gps_city)!!.performClick() // the saved city's row
        shadowOf(filter).receiveResult(toPicker, android.app.Activity.RESULT_OK, shadowOf(picker).resultIntent)
        com.ralrevel.kotlin.modules.pricetool.touch(filter.findViewById(R.id.tv_filter)!!)
        shadowOf(hall).receiveResult(toFilter, android.app.Activity.RESULT_OK, shadowOf(filter).resultIntent)
        val tags = hall.findViewById<RecyclerView>(R.id.lv_tag_rv)!!
        waitFor(Duration.ofMillis(100)) { texts(tags).contains("可售广东") }
    }

    /** [tel] logged in, the home's 全部工具, then the tool named [tool]: the screen it starts. */
    private fun <T : android.app.Activity> fromTools(tel: String, tool: String, screen: Class<T>): T {
        com.ralrevel.price.activity.startAgreed()
        com.ralrevel.price.activity.logInAs(serverRule.server, tel)
        val tools = catalogue(Robolectric.buildActivity(com.ralrevel.price.activity.MainActivity::class.java).setup().get())
        com.ralrevel.kotlin.modules.pricetool.touch(catalogueRows(tools).single { texts(it).contains(tool) })
        return Robolectric.buildActivity(screen, com.ralrevel.stubserver.started(screen)).setup().get()
    }

    /** The hall once its price and colour lists have come: before that, it drops what the filter hands back, whatever the machine's speed. */
    private fun hallReady(hall: NewCarListActivity) = hall.also {
        val list = it.supportFragmentManager.fragments.single()
        val ready = list.javaClass.getDeclaredMethod("isDataReady").apply { isAccessible = true }
        waitFor(Duration.ofMillis(100)) { ready.invoke(list) == true }
    }

    /**
     * The filter's second tab, once the count of every model has come: the filter counts twice as it starts (initViews,
     * initData), both answered here, so neither's 11 lands after a count the test asks for.
     */
    private fun openFilter(): CarMultiWayFilterActivity {
        val path = "api/lib/util/car_model/model_filter_count"
        val answered = java.util.concurrent.atomic.AtomicInteger()
        serverRule.server.handler(path).let { h -> serverRule.server.register(path) { r -> h.handle(r).also { answered.incrementAndGet() } } }
        return open<CarMultiWayFilterActivity>("newCarPrice").also {
            it.findViewById<ViewPager>(R.id.vp_view)!!.currentItem = 1
            waitFor(Duration.ofMillis(100)) { answered.get() >= 2 && countText(it) == "查看11条车源" }
        }
    }

    private fun countText(a: CarMultiWayFilterActivity) = a.getFilterFragment()?.view?.findViewById<TextView>(R.id.tv_count)?.text.toString()
}
