package com.ralrevel.kotlin.modules.stock

import com.ralrevel.stubserver.texts
import com.ralrevel.stubserver.open
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.peldevia.amoycar.data.BrandInfo
import com.peldevia.amoycar.data.SeriesInfo
import com.peldevia.amoycar.activity.CarSelectorActivity
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.price.R
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.StubServer
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The stock query (its route): a series picked in the car selector, in the user's city, opens its stock amount, trend, ranking and sources, and is listed with its city. */
@RunWith(HostRunner::class)
class StockAmountTest {

    @get:Rule
    val serverRule = ServerRule()

    private fun postCar(series: Int, city: Int, prov: Int = 11) = HttpUtil.Builder("demo/car/send").Params("brand_id", "2").Params("series_id", "$series").Params("model_id", "${series}01")
        .Params("prov_id", "$prov").Params("city_id", "$city").Params("price", "12.5").Obpost().toBlocking().first()

    private fun ListView.pick(id: Int, idOf: (Any?) -> Int?) {
        waitFor(Duration.ofMillis(100)) { adapter != null && (0 until adapter.count).any { idOf(adapter.getItem(it)) == id } }
        val position = (0 until adapter.count).first { idOf(adapter.getItem(it)) == id }
        performItemClick(adapter.getView(position, null, this), position, position.toLong())
    }

    /** From the 库存 query, in 杭州: series 201 of brand 2 picked in the car selector, and the query sent. */
    private fun amountOfSeries201InHangzhou(): StockAmountActivity {
        CityHelp.saveSelectedCity(RuntimeEnvironment.getApplication(), CityHelp.findCityByName("杭州"))
        val query = open<Activity>("inventory")
        query.findViewById<View>(R.id.mode_layout)!!.performClick()
        val toSelector = shadowOf(query).nextStartedActivityForResult.intent
        val selector = Robolectric.buildActivity(CarSelectorActivity::class.java, toSelector).setup().get()
        selector.findViewById<ListView>(R.id.carBrandList)!!.pick(2) { (it as? BrandInfo)?.id }
        selector.findViewById<ListView>(R.id.carSerieslist)!!.pick(201) { (it as? SeriesInfo)?.id }
        shadowOf(query).receiveResult(toSelector, Activity.RESULT_OK, shadowOf(selector).resultIntent)
        query.findViewById<View>(R.id.tv_query_submit)!!.performClick()
        val activity = Robolectric.buildActivity(StockAmountActivity::class.java, shadowOf(query).nextStartedActivity).setup().get()
        return activity
    }

    @Test
    fun openedWithoutItsQueryTheScreenCloses() {
        val activity = Robolectric.buildActivity(StockAmountActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun amountCountsTheSeriesCarsInTheCountryProvinceAndCity() {
        postCar(201, 1101); postCar(201, 1102); postCar(202, 1101); postCar(201, 1901, 19)
        val activity = amountOfSeries201InHangzhou()
        waitFor(Duration.ofMillis(100)) { texts(activity.window.decorView).contains("本市") }
        val shown = texts(activity.window.decorView).filter { it.isNotEmpty() }
        assertEquals(listOf("全国", "3", "全省", "2", "本市", "1"), shown.subList(shown.indexOf("全国"), shown.indexOf("本市") + 2))
        // its trend down to the city, its cities' ranking and its cars by source (in the city, in the country)
        val sources = activity.findViewById<ListView>(R.id.stock_list)!!
        waitFor(Duration.ofMillis(100)) { sources.adapter?.count == 1 && activity.findViewById<TextView>(R.id.tv_location)!!.text == "杭州库存量走势" }
        assertEquals(listOf("平台车源", "1辆", "3辆"), listOf(R.id.platflam, R.id.view_stock_city, R.id.stock_prov)
            .map { sources.adapter.getView(0, null, sources).findViewById<TextView>(it)!!.text.toString() })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_country_stock_layout)!!.visibility)
        // the province's cars: those of 浙江 only
        val stock = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_stock)!!
        stock.measure(0, 0); stock.layout(0, 0, 1000, 200)
        stock.getChildAt(1).performClick()
        val cars = Robolectric.buildActivity(com.ralrevel.price.activity.StockCarSourseActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val rows = cars.findViewById<com.peldevia.viewlibrary.refresh.RefreshLayout>(R.id.listview)!!
        waitFor(Duration.ofMillis(100)) { rows.list?.size == 2 }
        // opened again, the query is listed with its city
        val history = open<Activity>("inventory").findViewById<ListView>(R.id.nslv_recent)!!
        assertEquals("杭州", history.adapter.getView(0, null, history).findViewById<TextView>(R.id.tv_city)!!.text.toString())
    }

    /** A trend with no province series: the city, picked by default, shows its own trend. */
    @Test
    fun aTrendWithoutTheProvinceShowsTheCitysOwn() {
        postCar(201, 1101)
        serverRule.server.register("pro/v1/estimate/stock_trend") {
            fun points(n: Int) = listOf(mapOf("date" to "2024-01", "num" to "$n"))
            StubServer.Reply.ok("", mapOf("stock_trend" to mapOf("country" to points(9), "province" to emptyList<Any>(), "city" to points(4))))
        }
        val activity = amountOfSeries201InHangzhou()
        waitFor(Duration.ofMillis(100)) { activity.findViewById<TextView>(R.id.tv_location)!!.text == "杭州库存量走势" }
        assertEquals(listOf(4f), activity.findViewById<com.ralrevel.price.component.LineChartView>(R.id.future_chart)!!.items.map { it.price })
    }

    /** A series with no cars, its count coming back empty too: the page says it holds no data, in whatever order the four loads answer. */
    @Test
    fun aSeriesWithNothingInStockShowsTheNoDataView() {
        serverRule.server.register("pro/v2/estimate/stock") { StubServer.Reply.ok("", mapOf("stock" to emptyList<Any>())) }
        val activity = amountOfSeries201InHangzhou()
        val sections = listOf(R.id.rv_stock, R.id.fl_stock_trend, R.id.fl_stock, R.id.ll_country_stock_layout).map { activity.findViewById<View>(it)!! }
        waitFor(Duration.ofMillis(100)) { sections.all { it.visibility == View.GONE } }
        val container = activity.findViewById<ViewGroup>(R.id.ll_container)!!
        assertEquals(View.VISIBLE, (0 until container.childCount).map(container::getChildAt).single { "暂无更多数据" in texts(it) }.visibility)
    }
}
