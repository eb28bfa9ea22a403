package com.ralrevel.kotlin.modules.selfsupport

import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.chenenyu.router.Router
import com.peldevia.viewlibrary.MultiSelectView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.modules.selfsupport.filter.SelfSupportFilterActivity
import com.ralrevel.kotlin.modules.selfsupport.list.SelfSupportActivity
import com.ralrevel.price.R
import com.ralrevel.price.component.ItemLabelLayout
import com.ralrevel.price.data.selfsupport.SelfSupportCarInfo
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Self-support cars: the list, its filter with the city pick, and a franchise list. */
@RunWith(HostRunner::class)
class SelfSupportTest {
    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun cars() {
        @Suppress("UNCHECKED_CAST")
        val cars = serverRule.server.store.getOrPut("selfsupport.cars") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>
        cars.add(mapOf("task_id" to 1, "model_name" to "宝马3系 2019款", "reg_date" to "2019-06", "mileage" to "3.5", "prov_id" to 1,
                "city_id" to 1, "city_name" to "北京", "vehicle_condition_level" to "A", "updated_at" to "2026-12-01", "link" to "car/1", "pic_url" to ""))
        cars.add(mapOf("task_id" to 2, "model_name" to "帕萨特 2018款", "reg_date" to "2018-03", "mileage" to "6", "prov_id" to 2,
                "city_id" to 21, "city_name" to "上海", "vehicle_condition_level" to "B", "updated_at" to "2026-12-05", "link" to "car/2", "pic_url" to ""))
    }

    private fun titles(list: RefreshLayout) = list.list.map { (it as SelfSupportCarInfo).model_name }

    @Test
    fun listIsNarrowedToTheCityPickedInItsFilter() {
        val activity = Robolectric.buildActivity(SelfSupportActivity::class.java, Router.build("quality").getIntent(app)!!).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { list.list.size == 2 }
        assertEquals(listOf("帕萨特 2018款", "宝马3系 2019款"), titles(list))
        val lv = list.listView
        assertEquals("2018-03 上牌-6万公里-上海", lv.adapter.getView(lv.headerViewsCount, null, lv).findViewById<TextView>(R.id.tv_info)!!.text.toString())

        // the filter icon, then the area of the filter
        activity.titleBar.getChildAt(activity.titleBar.childCount - 2).let { assert(it is ImageView); it.performClick() }
        val toFilter = shadowOf(activity).nextStartedActivityForResult.intent
        val filter = Robolectric.buildActivity(SelfSupportFilterActivity::class.java, toFilter).setup().get()
        filter.findViewById<ItemLabelLayout>(R.id.label_location)!!.performClick()
        val toCity = shadowOf(filter).nextStartedActivityForResult.intent

        val city = Robolectric.buildActivity(SelfSupportCityActivity::class.java, toCity).setup().get()
        val cities = city.findViewById<MultiSelectView>(R.id.msv_city)!!
        waitFor { cities.childCount == 3 }
        val boxes = (0 until 3).map { cities.getChildAt(it) as CheckBox }
        assertEquals(listOf("全部", "北京", "上海"), boxes.map { it.text.toString() })
        boxes[0].performClick()
        boxes[2].performClick()
        city.titleBar.rightButton.performClick()
        shadowOf(filter).receiveResult(toCity, Activity.RESULT_OK, shadowOf(city).resultIntent)
        assertEquals("上海", filter.findViewById<ItemLabelLayout>(R.id.label_location)!!.rightTextView.text.toString())

        filter.findViewById<TextView>(R.id.tv_sure)!!.performClick()
        shadowOf(activity).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        waitFor { list.list.size == 1 }
        assertEquals(listOf("帕萨特 2018款"), titles(list))
    }

    @Test
    fun franchiseListShowsTheCarsOfItsLink() {
        val intent = Router.build("field").getIntent(app)!!.putExtra("url", "api/diposal/saleList").putExtra("title", "品质专场")
        val activity = Robolectric.buildActivity(SelfFranchiseListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { list.list.size == 2 }
        val lv = list.listView
        val row = lv.adapter.getView(lv.headerViewsCount + 1, null, lv)
        assertEquals("宝马3系 2019款", row.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        row.performClick()
        assertEquals("car/1", shadowOf(activity).nextStartedActivity.getStringExtra("url"))
    }
}
