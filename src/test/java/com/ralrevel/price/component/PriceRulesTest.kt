package com.ralrevel.price.component

import com.ralrevel.stubserver.HostRunner
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import com.peldevia.utillibrary.SharedUtil2
import com.ralrevel.kotlin.modules.platformcar.HighlightConfigStore
import com.ralrevel.price.data.DataUtil
import com.ralrevel.price.data.ProvinceInfo
import com.ralrevel.price.ddshare.DDShareActivity
import com.ralrevel.price.help.CarBookFilters
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration

/** Rules of the price package's shared views and helpers: gauge and chart value mapping, car-book filters, parsers, text/date helpers. */
@RunWith(HostRunner::class)
class PriceRulesTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun percentOf(gauge: PriceGaugeView) =
        PriceGaugeView::class.java.getDeclaredField("percent").apply { isAccessible = true }.getFloat(gauge)

    @Test
    fun gaugeMapsThePriceBetweenItsEnds() {
        val gauge = PriceGaugeView(app)
        gauge.animatePercent(15f, 0) // before setPriceRange the value is ignored
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals(0f, percentOf(gauge), 0f)
        gauge.setPriceRange(10f, 20f)
        gauge.animatePercent(15f, 100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(0.5f, percentOf(gauge), 1e-4f)
        gauge.animatePercent(20f, 100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(1f, percentOf(gauge), 1e-4f)
    }

    @Test
    fun barChartRaisesBarsBetweenTheWidenedAxisEnds() {
        val chart = BarChartView(app, Robolectric.buildAttributeSet().build())
        chart.setItems(listOf(BarChartView.BarItem("一月", "10"), BarChartView.BarItem("二月", "100")))
        chart.measure(1000 or (1 shl 30), 600 or (1 shl 30))
        chart.layout(0, 0, 1000, 600)
        val rects = ArrayList<RectF>()
        val lines = ArrayList<Float>()
        chart.draw(object : Canvas() {
            override fun drawRect(l: Float, t: Float, r: Float, b: Float, p: Paint) { rects.add(RectF(l, t, r, b)) }
            override fun drawLine(x0: Float, y0: Float, x1: Float, y1: Float, p: Paint) { lines.add(y0) }
        })
        val gridTop = lines.minOrNull()!!
        val bottom = lines.maxOrNull()!!
        // axis runs from 10 - 100/20 = 5 to 100 + 5 = 105
        assertEquals(2, rects.size)
        assertEquals(gridTop + (bottom - gridTop) * 95 / 100, rects[0].top, 0.5f)
        assertEquals(gridTop + (bottom - gridTop) * 5 / 100, rects[1].top, 0.5f)
        assertEquals(bottom, rects[0].bottom, 0.5f)
        assertTrue(rects[1].left > rects[0].right)
    }

    @Test
    fun lineChartPutsPricesInItsBandAndColumns() {
        val chart = LineChartView(app)
        chart.setPrices(listOf(LineChartView.ItemInfo(10f, "a"), LineChartView.ItemInfo(30f, "b"), LineChartView.ItemInfo(20f, "c"), LineChartView.ItemInfo(10f, "d")))
        chart.measure(1000 or (1 shl 30), 800 or (1 shl 30))
        chart.layout(0, 0, 1000, 800)
        val low = chart.toPoint(0, 10f)
        val high = chart.toPoint(1, 30f)
        val mid = chart.toPoint(2, 20f)
        assertEquals(listOf(125f, 375f, 625f), listOf(low.x, high.x, mid.x))
        assertEquals(200f, low.y - high.y, 0.01f) // a band of a quarter of the height
        assertEquals((low.y + high.y) / 2, mid.y, 0.01f)
        chart.setPrices(listOf(LineChartView.ItemInfo(5f, "a"), LineChartView.ItemInfo(5f, "b")))
        assertEquals(chart.toPoint(0, 5f).y, chart.toPoint(1, 5f).y, 0f) // equal prices: no division by zero
    }

    @Test
    fun carBookFilterTagsMapBackToTheirIndex() {
        fun check(tags: List<com.ralrevel.price.data.FilterTag>, index: (String) -> Int) =
            tags.forEachIndexed { i, t -> assertEquals(t.name, i, index(t.key)) }
        check(CarBookFilters.priceTags(), CarBookFilters::priceIndex)
        check(CarBookFilters.mileageTags(), CarBookFilters::mileageIndex)
        check(CarBookFilters.ageTags(), CarBookFilters::ageIndex)
        check(CarBookFilters.fuelTypeTags(), CarBookFilters::fuelTypeIndex)
        check(CarBookFilters.displacementTags(), CarBookFilters::displacementIndex)
        check(CarBookFilters.transmissionTags(), CarBookFilters::transmissionIndex)
        check(CarBookFilters.intakeTags(), CarBookFilters::intakeIndex)
        check(CarBookFilters.driveTags(), CarBookFilters::driveIndex)
        check(CarBookFilters.emissionTags(), CarBookFilters::emissionIndex)
        check(CarBookFilters.sellerTags(), CarBookFilters::sellerIndex)
        check(CarBookFilters.originTags(), CarBookFilters::originIndex)
        assertEquals(listOf(-1, 0, -1), listOf(CarBookFilters.priceIndex(""), CarBookFilters.fuelTypeIndex(""), CarBookFilters.fuelTypeIndex("9")))

        assertEquals(13, CarBookFilters.buildFilters(app).size) // no highlight configs: no highlight section
        SharedUtil2.putString(app, HighlightConfigStore.KEY_DATA, """[{"id":"7","name":"全景天窗"}]""")
        val sections = CarBookFilters.buildFilters(app)
        assertEquals("亮点配置（多选）" to "7", sections.last().name to sections.last().tags[0].key)
        assertTrue(sections.all { it.selectedIndex.toList() == listOf(0) })
    }

    @Test
    fun dataUtilAndJsonUtilParseTheServersShapes() {
        val byName = HashMap<String, ProvinceInfo>()
        val byId = HashMap<Int, ProvinceInfo>()
        val list = DataUtil.convertProvinceInfo("""[{"prov_id":11,"prov_name":"北京","expand1":"12,13","region_id":1,"sld":"bj","initial":"B"}]""", byName, byId)
        assertEquals("11,12,13", list[0].realateProvience)
        assertTrue(byName["北京"] === byId[11])

        val series = DataUtil.convertCarsForBrandToJava("""{"keys":["一汽","进口"],"data":{"进口":[{"id":2,"name":"Q7","alias_name":"q"}],"一汽":[{"id":1,"name":"A4L","alias_name":"a"}]}}""")
        assertEquals(listOf("一汽" to "A4L", "进口" to "Q7"), series.map { it.seriesGroupName to it.name })
        assertEquals(0, DataUtil.convertCarsForBrandToJava("""{"data":[]}""").size)

        val models = DataUtil.convertCarsDetailsToJava("""{"keys":["2019"],"data":{"2019":[{"id":5,"name":"1.4T","full_name":"A4L 1.4T","liter":"1.4T","gear_type":"自动","max_reg_year":2020,"max_make_year":2019}]},
            "gears":["自动"],"liters":{"自动":[{"name":"1.4T","value":"14"}]}}""")
        assertEquals("2019", models.modelInfos[0].year)
        assertTrue(models.modelInfos[0].price.isNaN())
        assertEquals("14", models.gearMap["自动"]!![0].value)

        val json = """{"n":3.9,"s":"x","b":true}"""
        assertEquals(listOf<Any>(3, -1, "x", "", true, false, 0.0), listOf(JsonUtil.getInt(json, "n"), JsonUtil.getInt(json, "s"),
            JsonUtil.getString(json, "s"), JsonUtil.getString("{bad", "s"), JsonUtil.getBoolean(json, "b"), JsonUtil.getBoolean(json, "s"), JsonUtil.getDouble(json, "s")))
    }

    @Test
    fun textAndDateHelpers() {
        val day = SimpleDateFormat("yyyy-MM-dd")
        assertEquals("2020-05-06", day.format(Util.parseDate("2020-05-06")))
        assertEquals("2020-05-01", day.format(Util.parseDate("2020-5")))
        assertEquals("2020-05-06", day.format(Util.parseDate("2020.05.06")))
        assertEquals("2020-05-06", day.format(Util.parseDate("20200506")))
        assertNull(Util.parseDate("May 6"))
        assertEquals("", Util.formatDate(null))
        assertEquals("2020年05月06日", Util.formatDate(Util.parseDate("2020-05-06"), "yyyy年MM月dd日"))

        assertEquals(listOf(Int.MAX_VALUE, 0, 12), listOf(Util.getIntValue("不限"), Util.getIntValue("null"), Util.getIntValue(12)))
        assertEquals(listOf("5", "1200", "0", "1.25"), listOf("5.00", "1200", ".", "1.250").map { Util.formatPrettyDecimal(it) })
        assertEquals(listOf(true, false, false), listOf("13912345678", "12912345678", "1391234567").map { Util.isMobileNO(it) })
        assertEquals(listOf(true, true, false), listOf(" ", "null", "a").map { Util.isEmpty(it) })
        assertEquals("12.50", Util.formatPrice("12.5"))
        assertEquals("3.142", Util.formatDecimal("3.14159", 3))
    }

    @Test
    fun dingTalkShareCallbackOpensAndCloses() {
        val intent = Intent().setClassName(app, DDShareActivity::class.java.name)
        assertTrue(app.packageManager.resolveActivity(intent, 0) != null)
        val activity = Robolectric.buildActivity(DDShareActivity::class.java, intent).setup().get()
        assertTrue(activity.isFinishing)
    }
}
