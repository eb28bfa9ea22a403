package com.ralrevel.kotlin.modules.car_model

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chenenyu.router.Router
import com.google.gson.Gson
import com.ralrevel.kotlin.component.MultiTouchViewPager
import com.ralrevel.price.R
import android.widget.GridView
import com.ralrevel.price.data.CarConfigCmpInfo
import com.ralrevel.price.data.VinModelResult.Model.NetPic
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The VIN result with its tools, the manual check it opens, and the model's net pictures. */
@RunWith(HostRunner::class)
class CarModelTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun resultShowsTheDecodedModelAndOpensTheManualCheck() {
        val intent = Router.build("carConfigSearchResult").getIntent(RuntimeEnvironment.getApplication())!!
            .putExtra("vin", "LFV3A23C7K3012345").putExtra("order_id", "7")
        val activity = Robolectric.buildActivity(VinDivisionResultActivity::class.java, intent).setup().get()
        val tags = activity.findViewById<ListView>(R.id.lv_result)!!
        waitFor(Duration.ofMillis(100)) { tags.adapter?.count == 3 } // price, gearbox, displacement
        assertEquals("LFV3A23C7K3012345", activity.findViewById<TextView>(R.id.tv_vin)!!.text.toString())
        val row = tags.adapter.getView(0, null, tags)
        assertEquals("18.69万", row.findViewById<TextView>(R.id.tv_value)!!.text.toString())
        // Both 迈腾 models made in 2019 (the VIN's year) match; the count opens the config filter with them.
        val matched = activity.findViewById<TextView>(R.id.tv_model_num)!!
        assertEquals("已匹配2款车型", matched.text.toString())
        matched.performClick()
        assertEquals("50201,50202", shadowOf(activity).nextStartedActivity.getStringExtra("model_ids"))

        val menu = activity.findViewById<RecyclerView>(R.id.rv_menu)!!
        menu.measure(0, 0); menu.layout(0, 0, 1000, 200)
        val verify = (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name)?.text == "人工校验" }
        verify.performClick()
        waitFor(Duration.ofMillis(100)) { shadowOf(activity).peekNextStartedActivity() != null }
        val check = shadowOf(activity).nextStartedActivity
        assertEquals(ManualCheckUpActivity::class.java.name, check.component!!.className)
        val manual = Robolectric.buildActivity(ManualCheckUpActivity::class.java, check).setup().get()
        manual.findViewById<TextView>(R.id.tv_submit_manual)!!.performClick()
        assertEquals("请上传行驶证照片", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun netPicturesPageThroughWithTheirTitles() {
        val pics = Gson().fromJson("""[{"url":"a.jpg","url_thumb":"a_s.jpg","title":"外观"},
            {"url":"b.jpg","url_thumb":"b_s.jpg","title":"内饰"},{"url":"c.jpg","url_thumb":"c_s.jpg","title":"空间"}]""",
            Array<NetPic>::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), CarNetImageActivity::class.java)
            .putExtra("list", ArrayList(pics.toList())).putExtra("index", 1)
        val activity = Robolectric.buildActivity(CarNetImageActivity::class.java, intent).setup().get()
        assertEquals("内饰", activity.titleBar.title)
        activity.findViewById<MultiTouchViewPager>(R.id.view_pager)!!.currentItem = 2
        assertEquals("空间", activity.titleBar.title)
    }

    private val vin = "LFV3A23C7K3012345"

    /** A VIN order whose model the filter pages fix. */
    private fun order(): MutableMap<String, Any> {
        @Suppress("UNCHECKED_CAST")
        val orders = serverRule.server.store["vin.orders"] as MutableList<MutableMap<String, Any>>
        return mutableMapOf<String, Any>("order_id" to "7", "vin" to vin, "business_type" to "1", "status" to 2).also { orders.add(it) }
    }

    private fun rows(list: RecyclerView): List<String> {
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_car)!!.text.toString() }
    }

    @Test
    fun modelFilterKeepsTheModelsWithTheTappedConfigAndFixesTheOrdersModel() {
        val order = order()
        val intent = Router.build("modelDifferentConfig").getIntent(RuntimeEnvironment.getApplication())!!
            .putExtra("order_id", "7").putExtra("vin", vin).putExtra("model_ids", "10101,10102,10103").putExtra("IsFromDj", false)
        val activity = Robolectric.buildActivity(CarModelFilterActivity::class.java, intent).setup().get()
        val grid = activity.findViewById<GridView>(R.id.gv_config)!!
        waitFor(Duration.ofMillis(100)) { grid.adapter.count == 4 }
        assertEquals(listOf("2020款", "2.0L", "2019款", "1.4L"), (0 until 4).map { grid.adapter.getItem(it) })

        grid.adapter.getView(0, null, grid).performClick()
        waitFor { activity.modelAdapter.data.size == 2 }
        val list = activity.findViewById<RecyclerView>(R.id.lv_car_model)!!
        assertEquals(listOf("2020款 40 TFSI 时尚型 30.58万", "2020款 45 TFSI quattro 臻选动感型 39.68万"), rows(list))
        list.getChildAt(1).performClick()
        waitFor(Duration.ofMillis(100)) { shadowOf(activity).peekNextStartedActivity() != null }
        val result = shadowOf(activity).nextStartedActivity
        assertEquals(VinDivisionResultActivity::class.java.name, result.component!!.className)
        assertEquals("10102", result.getStringExtra("model_id"))
        assertEquals("10102", order["model_id"])
    }

    @Test
    fun aLongPressedConfigExcludesTheModelsHavingItUntilTappedAgain() {
        val intent = Router.build("modelDifferentConfig").getIntent(RuntimeEnvironment.getApplication())!!
            .putExtra("order_id", "7").putExtra("vin", vin).putExtra("model_ids", "10101,10103,20101")
        val activity = Robolectric.buildActivity(CarModelFilterActivity::class.java, intent).setup().get()
        val grid = activity.findViewById<GridView>(R.id.gv_config)!!
        waitFor(Duration.ofMillis(100)) { grid.adapter.count == 4 }
        val count = activity.findViewById<TextView>(R.id.tv_matched_count)!!
        grid.measure(0, 0); grid.layout(0, 0, 1000, 2000)
        grid.getChildAt(1).performLongClick()
        waitFor { count.text.toString() == "已匹配1款车型" }
        assertEquals(listOf(10103), activity.modelAdapter.data.map { (it as CarConfigCmpInfo.ModelInfo).model_id })
        grid.adapter.getView(0, null, grid).performClick()
        waitFor { activity.modelAdapter.data.size == 3 }
    }

    @Test
    fun configCompareIncludesTheModelsOfTheTappedConfigFirstAndConfirmsOne() {
        val order = order()
        val info = Gson().fromJson("""{"diff_config":["2020款","2019款"],"model_list":[
            {"model_id":10103,"model_name":"2019款 35 TFSI 进取型","price":"29.98","parameters":["2019款","1.4L"]},
            {"model_id":10101,"model_name":"2020款 40 TFSI 时尚型","price":"30.58","parameters":["2020款","2.0L"]},
            {"model_id":20101,"model_name":"2020款 325Li M运动套装","price":"32.39","parameters":["2.0L"]}]}""", CarConfigCmpInfo::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), CarConfigCmpActivity::class.java)
            .putExtra("vin", vin).putExtra("modelIds", "10103,10101,20101").putExtra("order_id", "7").putExtra("info", info)
        val activity = Robolectric.buildActivity(CarConfigCmpActivity::class.java, intent).setup().get()
        val grid = activity.findViewById<GridView>(R.id.gv_config)!!
        // The third model has neither config listed, so "none of these" is offered.
        assertEquals(listOf("2020款", "2019款", "以上配置均无"), (0 until grid.adapter.count).map { grid.adapter.getItem(it) })

        grid.adapter.getView(0, null, grid).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.lv_car_model)!!
        waitFor { rows(list)[0].endsWith(">") }
        assertEquals(listOf("2020款 40 TFSI 时尚型 30.58万 >", "2019款 35 TFSI 进取型 29.98万", "2020款 325Li M运动套装 32.39万"), rows(list))
        list.getChildAt(0).performClick()
        waitFor(Duration.ofMillis(100)) { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("10101", shadowOf(activity).nextStartedActivity.getStringExtra("model_id"))
        assertEquals("10101", order["model_id"])
    }
}
