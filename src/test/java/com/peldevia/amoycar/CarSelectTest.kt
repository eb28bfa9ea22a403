package com.peldevia.amoycar

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import java.time.Duration
import com.google.gson.reflect.TypeToken
import com.peldevia.amoycar.activity.CarSelectorActivity
import com.peldevia.amoycar.adapter.ModelListAdapter
import com.peldevia.amoycar.adapter.SeriesListAdapter
import com.peldevia.amoycar.cache.SharedCache
import com.peldevia.amoycar.data.BrandInfo
import com.peldevia.amoycar.data.CarSearchInfo
import com.peldevia.amoycar.data.ModelInfo
import com.peldevia.amoycar.data.SeriesInfo
import com.peldevia.amoycar.util.CarJsonParser
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.JsonUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule
import com.ralrevel.stubserver.waitFor

/** The car selector screen (brand, series, model) and its requests (paths and parameters as CarSelectorFragment and SearchActivity send them) and their parsing. */
@RunWith(HostRunner::class)
class CarSelectTest {

    @get:Rule
    val serverRule = ServerRule()

    @Before
    fun setUp() {
        HttpUtil.SingletonBuilder(RuntimeEnvironment.getApplication()).versionApi("api/v246/").build()
    }

    @After
    fun tearDown() {
        HttpUtil.SingletonBuilder(RuntimeEnvironment.getApplication()).build()
    }

    private fun post(path: String, vararg params: Pair<String, String>): String =
        HttpUtil.Builder(path).Params(params.toMap()).Obpost().toBlocking().first()

    @Test
    fun picksBrandThenSeriesThenModel() {
        val brands = JSONObject(post(HttpUtil.V("util/brand/list"), "unlimited" to "1"))
        assertEquals("#", brands.getJSONArray("initial").getString(0))
        assertEquals(2, brands.getJSONObject("data").getJSONArray("B").getJSONObject(0).getInt("id"))

        val series = CarJsonParser.parseSeriesList(post(HttpUtil.V("util/brand/find_series_by_brand"), "brand" to "2", "unlimited" to "0"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val seriesAdapter = SeriesListAdapter(activity, series)
        val position = seriesAdapter.findPositionById(201)
        val picked = seriesAdapter.getItem(position) as SeriesInfo
        val row = seriesAdapter.getView(position, null, ListView(activity)) as TextView
        assertEquals("宝马3系", row.text.toString())
        assertNull(row.parent)
        assertEquals(listOf("宝马3系", "宝马5系"), series.map { it.name })

        val models = CarJsonParser.parseModelList(post("api/v286/util/series/find_model_by_series", "series" to picked.id.toString(), "unlimited" to "0"))
        assertEquals(listOf(20101, 20102), models.modelInfos.map { it.id })
        assertEquals(setOf("自动", "手动"), models.gearMap.keys)
        val modelAdapter = ModelListAdapter(RuntimeEnvironment.getApplication(), models, 500f)
        val model = (0 until modelAdapter.count).map { modelAdapter.getItem(it) }.filterIsInstance<ModelInfo>().first()
        assertEquals("325Li M运动套装", model.simpleName)
        assertEquals("2020款", model.year)

        assertEquals("[]", JSONObject(post(HttpUtil.V("util/brand/find_series_by_brand"), "brand" to "99")).getString("data"))
    }

    private fun ListView.click(match: (Any?) -> Boolean) {
        val position = (0 until adapter.count).first { match(adapter.getItem(it)) }
        performItemClick(adapter.getView(position, null, this), position, position.toLong())
    }

    @Test
    fun selectorScreenReturnsThePickedModel() {
        val controller = Robolectric.buildActivity(CarSelectorActivity::class.java).setup()
        val activity = controller.get()
        val brands = activity.findViewById<ListView>(R.id.carBrandList)!!
        waitFor(Duration.ofMillis(100)) { brands.adapter != null && brands.adapter.count > 0 }
        brands.click { it is BrandInfo && it.id == 2 }
        val series = activity.findViewById<ListView>(R.id.carSerieslist)!!
        waitFor(Duration.ofMillis(100)) { series.adapter != null && series.adapter.count > 0 }
        series.click { it is SeriesInfo && it.id == 201 }
        val models = activity.findViewById<ListView>(R.id.carModelList)!!
        waitFor(Duration.ofMillis(100)) { models.adapter != null && models.adapter.count > 0 }
        models.click { it is ModelInfo && it.id == 20102 }

        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals(2, result.getIntExtra("brandId", 0))
        assertEquals("宝马3系", result.getStringExtra("series_name"))
        assertEquals(20102, (result.getSerializableExtra("modelInfo") as ModelInfo).id)
    }

    @Test
    fun selectorWithoutNoLimitLeavesOutTheNoLimitBrandOnItsFirstLoad() {
        SharedCache.brands = null // as in a new process: the brands come from the server
        val activity = Robolectric.buildActivity(CarSelectorActivity::class.java).setup().get()
        val brands = activity.findViewById<ListView>(R.id.carBrandList)!!
        waitFor(Duration.ofMillis(100)) { brands.adapter != null && brands.adapter.count > 0 }
        val names = (0 until brands.adapter.count).map { brands.adapter.getItem(it) }.filterIsInstance<BrandInfo>().map { it.name }
        assertTrue(names.contains("宝马"))
        assertTrue(!names.contains("不限品牌"))
    }

    @Test
    fun searchesBrandsAndSeriesByName() {
        val hits = JsonUtils.fromJsonList(post("/api/lib/util/fuzzy/brand_or_series", "string" to "奥迪"),
            object : TypeToken<List<CarSearchInfo>>() {})
        assertEquals(listOf("奥迪", "奥迪A4L", "奥迪A6L", "奥迪Q7"), hits.map { it.toString() })
        assertEquals("0", hits[0].series)
        assertEquals("102", hits[2].series)
        assertEquals("奥迪", hits[2].brand_name)
        assertEquals(1, JsonUtils.fromJsonList(post("/api/lib/util/fuzzy/brand_or_series", "string" to "迈腾"),
            object : TypeToken<List<CarSearchInfo>>() {}).size)

        val hot = CarJsonParser.parseCarSearchTitles(JSONArray(HttpUtil.Builder(HttpUtil.V("util/brand/hot_search_list")).Obget().toBlocking().first()))
        assertEquals(6, hot.size)
    }
}
