package com.ralrevel.kotlin.modules.selfsupport

import android.app.Activity
import android.widget.CheckBox
import android.widget.GridView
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
import com.ralrevel.stubserver.texts
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.kotlin.modules.custom_tools.catalogue
import com.ralrevel.kotlin.modules.custom_tools.catalogueRows
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Self-support cars: the list, its filter with the city pick, and a franchise list. */
@RunWith(HostRunner::class)
class SelfSupportTest {
    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    // the self-support cars the server holds: 雅阁 (杭州, newest) and 奥迪A4L (北京)
    private fun titles(list: RefreshLayout) = list.list.map { (it as SelfSupportCarInfo).model_name }

    @Test
    fun listIsNarrowedToTheCityPickedInItsFilter() {
        val activity = Robolectric.buildActivity(SelfSupportActivity::class.java, Router.build("quality").getIntent(app)!!).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { list.list.size == 2 }
        assertEquals(listOf("雅阁 2018款", "奥迪A4L 2019款"), titles(list))
        val lv = list.listView
        assertEquals("2018-08 上牌-5.2万公里-杭州", lv.adapter.getView(lv.headerViewsCount, null, lv).findViewById<TextView>(R.id.tv_info)!!.text.toString())

        // the filter icon, then the area of the filter
        activity.titleBar.getChildAt(activity.titleBar.childCount - 2).let { assert(it is ImageView); touch(it) }
        val toFilter = shadowOf(activity).nextStartedActivityForResult.intent
        val filter = Robolectric.buildActivity(SelfSupportFilterActivity::class.java, toFilter).setup().get()
        // each row says what it filters
        assertEquals(listOf("品牌车系", "车身颜色", "车龄", "排放标准", "变速箱", "价格", "车况评级", "里程", "所在地"),
                listOf(R.id.label_brand, R.id.label_color, R.id.label_year, R.id.label_discharge, R.id.label_box, R.id.label_price, R.id.label_car_grade, R.id.label_mile, R.id.label_location)
                        .map { texts(filter.findViewById(it)!!).first() })
        touch(filter.findViewById<ItemLabelLayout>(R.id.label_location)!!)
        val toCity = shadowOf(filter).nextStartedActivityForResult.intent

        val city = Robolectric.buildActivity(SelfSupportCityActivity::class.java, toCity).setup().get()
        val cities = city.findViewById<MultiSelectView>(R.id.msv_city)!!
        waitFor { cities.childCount == 3 }
        val boxes = (0 until 3).map { cities.getChildAt(it) as CheckBox }
        assertEquals(listOf("全部", "北京", "杭州"), boxes.map { it.text.toString() })
        boxes[0].performClick()
        boxes[2].performClick()
        city.titleBar.rightButton.performClick()
        shadowOf(filter).receiveResult(toCity, Activity.RESULT_OK, shadowOf(city).resultIntent)
        assertEquals("杭州", filter.findViewById<ItemLabelLayout>(R.id.label_location)!!.rightTextView.text.toString())

        filter.findViewById<TextView>(R.id.tv_sure)!!.performClick()
        shadowOf(activity).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        waitFor { list.list.size == 1 }
        assertEquals(listOf("雅阁 2018款"), titles(list))
    }

    /** A user logged in as [tel] opens 自营品质 from the tool catalogue; its list shows the two cars held. */
    private fun selfSupport(tel: String): Pair<SelfSupportActivity, RefreshLayout> {
        startAgreed()
        logInAs(serverRule.server, tel)
        val tools = catalogue(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        touch(catalogueRows(tools).single { texts(it).contains("自营品质") })
        val activity = Robolectric.buildActivity(SelfSupportActivity::class.java, shadowOf(tools).nextStartedActivity).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { list.list.size == 2 }
        return activity to list
    }

    /** 自营品质 from the tool catalogue: a price and a gearbox picked in 高级筛选 narrow the list to the car they fit. */
    @Test
    fun listIsNarrowedToThePriceAndGearboxPicked() {
        val (activity, list) = selfSupport("13800000057")
        touch(activity.titleBar.getChildAt(activity.titleBar.childCount - 2))
        val toFilter = shadowOf(activity).nextStartedActivityForResult.intent
        val filter = Robolectric.buildActivity(SelfSupportFilterActivity::class.java, toFilter).setup().get()
        for ((label, word) in listOf(R.id.label_price to "20-25万", R.id.label_box to "自动")) {
            touch(filter.findViewById(label)!!)
            val grid = shadowOf(app).latestPopupWindow!!.contentView.findViewById<GridView>(R.id.gv_pop)!!
            touch((0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.txt)!! }.single { it.text.toString() == word })
            assertEquals(word, filter.findViewById<ItemLabelLayout>(label)!!.rightTextView.text.toString())
        }
        touch(filter.findViewById(R.id.tv_sure)!!)
        shadowOf(activity).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        waitFor { list.list.size == 1 }
        assertEquals(listOf("奥迪A4L 2019款"), titles(list))
    }

    /** 自营品质's 品牌 offers the brands of the cars held for sale; a brand touched by mistake is packed up, another's series picked narrows the list to its car. */
    @Test
    fun theBrandPickOffersTheHeldCarsBrandsAndItsSeriesNarrowsTheList() {
        val (activity, list) = selfSupport("13800000058")
        touch(activity.findViewById(R.id.cv_brand)!!)
        val toPick = shadowOf(activity).nextStartedActivityForResult.intent
        val pick = Robolectric.buildActivity(SelfSupportCarSelectActivity::class.java, toPick).setup().get()
        val brands = pick.findViewById<android.widget.ListView>(R.id.lv_brand)!!
        fun shown(v: android.view.ViewGroup) = (0 until v.childCount).flatMap { texts(v.getChildAt(it)).filter(String::isNotEmpty) }
        waitFor { shown(brands) == listOf("#", "不限品牌", "A", "奥迪", "B", "本田", "更多品牌陆续开通中，敬请关注") }
        val series = pick.findViewById<android.widget.ListView>(R.id.lv_series)!!
        fun touchShown(list: android.widget.ListView, name: String) = touch((0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name) }.single { it?.text == name && it.isShown }!!)
        touchShown(brands, "奥迪")
        waitFor { shown(series) == listOf("#", "不限车系", "一汽-大众奥迪", "奥迪A4L") }
        touch(pick.findViewById(R.id.ll_packup_series)!!) // 收起
        touchShown(brands, "本田")
        waitFor { shown(series) == listOf("#", "不限车系", "广汽本田", "雅阁") }
        touchShown(series, "雅阁")
        shadowOf(activity).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        waitFor { titles(list) == listOf("雅阁 2018款") }
    }

    @Test
    fun franchiseListShowsTheCarsOfItsLink() {
        val intent = Router.build("field").getIntent(app)!!.putExtra("url", "api/diposal/saleList").putExtra("title", "品质专场")
        val activity = Robolectric.buildActivity(SelfFranchiseListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { list.list.size == 2 }
        val lv = list.listView
        val row = lv.adapter.getView(lv.headerViewsCount + 1, null, lv)
        assertEquals("奥迪A4L 2019款", row.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        row.performClick()
        // the car's page, served by the stand-in
        assertTrue(URL(shadowOf(activity).nextStartedActivity.getStringExtra("url")).readText().contains("奥迪A4L 2019款"))
    }
}
