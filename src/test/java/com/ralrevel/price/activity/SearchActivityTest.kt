package com.ralrevel.price.activity

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.view.inputmethod.EditorInfo
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.kotlin.modules.platformcar.ModelNameSearchActivity
import com.ralrevel.kotlin.modules.search_car.SearchCarListActivity
import com.ralrevel.price.data.ModelNameSearchInfo
import com.ralrevel.price.R
import com.ralrevel.price.data.CarSearchInfo
import com.ralrevel.price.data.DataLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule
import com.ralrevel.stubserver.waitFor

/** Model search: typed words ask the server for brands and series; a pick is returned and kept in the history. */
@RunWith(HostRunner::class)
class SearchActivityTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    @Before
    fun setUp() {
        HttpUtil.SingletonBuilder(RuntimeEnvironment.getApplication()).versionApi("api/v246/").build()
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).clearSearchInfo()
    }

    @After
    fun tearDown() {
        HttpUtil.SingletonBuilder(RuntimeEnvironment.getApplication()).build()
    }

    @Test
    fun typedSeriesIsFoundPickedAndRemembered() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("fromCarSelector", true)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.tv_car1)!!.text.isNotEmpty() }
        assertEquals("奥迪A4L", activity.findViewById<TextView>(R.id.tv_car1)!!.text.toString())

        activity.findViewById<EditText>(R.id.et_search)!!.setText("宝马")
        val results = activity.findViewById<ListView>(R.id.lv_fuzzy)!!
        waitFor { results.adapter != null }
        assertEquals(listOf("宝马", "宝马3系", "宝马5系"), (0 until results.adapter.count).map { results.adapter.getItem(it).toString() })

        results.performItemClick(null, 1, 1)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        @Suppress("UNCHECKED_CAST")
        val picked = shadowOf(activity).resultIntent.getSerializableExtra("CarSearchMap") as Map<String, String>
        assertEquals(mapOf("brand" to "2", "series" to "201", "series_name" to "宝马3系"), picked)
        assertEquals(listOf("宝马3系"), DataLoader.getInstance(activity).searchInfo.map { it.title })
    }

    /** The home's 搜索车源: hot series, the catalogue's cars whose name holds what is typed; a result or a typed name opens the car list. */
    @Test
    fun homeSearchFindsTheCatalogueAndAResultOpensTheCarList() {
        startAgreed()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.findViewById<android.view.View>(R.id.rl_search_car) != null }
        main.findViewById<android.view.View>(R.id.rl_search_car)!!.performClick()
        val opened = shadowOf(main).nextStartedActivity
        fun search(typed: String): Pair<ModelNameSearchActivity, ListView> {
            val search = Robolectric.buildActivity(ModelNameSearchActivity::class.java, opened).setup().get()
            val hot = search.findViewById<android.widget.GridView>(R.id.gv_hot)!!
            waitFor { hot.adapter.count == 6 }
            search.findViewById<EditText>(R.id.et_search)!!.setText(typed)
            return search to search.findViewById(R.id.lv_result)!!
        }
        val (search, results) = search("宝马")
        waitFor { results.adapter.count > 0 }
        assertEquals(listOf("宝马", "宝马3系", "宝马5系", "宝马3系 2020款 325Li M运动套装", "宝马3系 2019款 320i 运动套装"),
            (0 until results.adapter.count).map { (results.adapter.getItem(it) as ModelNameSearchInfo).title })
        results.adapter.getView(1, null, results).performClick()
        fun listOpened(from: Activity): Intent { // the started screens are the app's, the home's own among them
            var next: Intent? = null
            waitFor { next = shadowOf(from).nextStartedActivity; next?.component?.className == SearchCarListActivity::class.java.name }
            return next!!
        }
        val list = listOpened(search)
        assertEquals(mapOf("brand" to "2", "series" to "201", "brandName" to "宝马", "series_name" to "宝马3系"), list.getSerializableExtra("CarSearchMapKey"))

        val (typed, _) = search("帕萨特")
        typed.findViewById<EditText>(R.id.et_search)!!.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(mapOf("model_name" to "帕萨特"), listOpened(typed).getSerializableExtra("CarSearchMapKey"))
    }

    @Test
    fun historyKeepsEachCarOnceNewestFirstAndClearEmptiesTheShownList() {
        val loader = DataLoader.getInstance(RuntimeEnvironment.getApplication())
        fun car(title: String) = CarSearchInfo().apply { brand = "2"; series = "0"; this.title = title }
        loader.addSearchInfo(car("宝马"))
        loader.addSearchInfo(car("奥迪"))
        loader.addSearchInfo(car("宝马"))
        val shown = loader.searchInfo
        assertEquals(listOf("宝马", "奥迪"), shown.map { it.title })
        loader.clearSearchInfo()
        assertEquals(0, shown.size)
    }
}
