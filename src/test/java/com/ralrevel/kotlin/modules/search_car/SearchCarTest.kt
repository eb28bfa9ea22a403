package com.ralrevel.kotlin.modules.search_car

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import com.branerio.library.RefreshLayout
import com.chenenyu.router.Router
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.kotlin.data.NewCarSaleItem
import com.ralrevel.kotlin.modules.cars.NewCarListActivity
import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity
import com.ralrevel.kotlin.modules.platformcar.PlatformCarActivity
import com.ralrevel.kotlin.modules.platformcar.filter.PlatformCarFilterActivity
import com.ralrevel.kotlin.modules.platformcar.ModelNameSearchActivity
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.kotlin.modules.selfsupport.SelfFranchiseListActivity
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.price.data.selfsupport.SelfSupportCarInfo
import com.ralrevel.stubserver.settled
import com.ralrevel.stubserver.started
import com.ralrevel.stubserver.texts
import com.ralrevel.price.R
import com.ralrevel.price.data.BookCarInfo
import com.ralrevel.price.data.PlatformCarInfo
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Platform cars, their filter, the search tabs and the new-car hall, each opened as the app opens it. */
@RunWith(HostRunner::class)
class SearchCarTest {
    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    private fun post(series: String, name: String, price: String) = BaseModel(HttpUtil.Builder("demo/car/send")
            .Params("opt", "add").Params("brand_id", series.take(1)).Params("series_id", series).Params("model_id", "${series}01").Params("series_name", name)
            .Params("model_name", "2020款").Params("price", price).Params("reg_date", "2020-05").Params("mile_age", "2")
            .Obpost().toBlocking().first()).status

    @Suppress("UNCHECKED_CAST")
    private fun stored(key: String) = serverRule.server.store.getOrPut(key) { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>

    @Suppress("UNCHECKED_CAST")
    private fun newCars() = serverRule.server.store.getOrPut("newcar.cars") { LinkedHashMap<String, Any>() } as MutableMap<String, Map<String, Any>>

    private fun newCar(id: String, brand: String, series: String, title: String) = newCars().put(id, mapOf("car_id" to id,
            "brand_id" to brand, "series_id" to series, "title" to title, "car_pic" to "", "color_info" to "白", "location_info" to "北京",
            "wholesale_price" to "20.5", "guiding_price" to "25", "balance" to "-4.5", "publish_time" to "今天", "trend" to "-1", "status" to "10"))

    /** The row at data position i, bound by the list's own adapter. */
    private fun row(list: RefreshLayout, i: Int): View {
        val rv = list.recyclerView
        val adapter = rv.adapter!!
        val p = (list.adapter as com.peldevia.adapterlibrary.adapter.RBAdapter<*>).headers.size + i
        return adapter.createViewHolder(rv, adapter.getItemViewType(p)).also { adapter.bindViewHolder(it, p) }.itemView
    }

    private fun lists(activity: FragmentActivity) = activity.supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<RefreshLayout>(R.id.refresh_layout) }

    @Test
    fun platformCarListShowsThePostedCarsAndOpensTheDetail() {
        assertTrue(post("201", "宝马3系", "25") && post("501", "帕萨特", "16"))
        val activity = Robolectric.buildActivity(PlatformCarActivity::class.java, Router.build("car").getIntent(app)!!).setup().get()
        val list = lists(activity).single()
        waitFor { list.list.size == 2 }
        assertEquals(listOf("帕萨特 2020款", "宝马3系 2020款"), list.list.map { (it as PlatformCarInfo).title })
        val second = row(list, 1)
        assertEquals("宝马3系 2020款", second.findViewById<TextView>(R.id.tv_car)!!.text.toString())
        assertEquals("25万", second.findViewById<TextView>(R.id.tv_price)!!.text.toString())
        assertTrue(second.findViewById<View>(R.id.ll_assess)!!.findViewById<TextView>(R.id.assess_price)!!.text.toString().toDouble() > 0) // its valuation, in its row
        assertEquals(View.GONE, second.findViewById<View>(R.id.iv_tag)!!.visibility)

        second.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(CarBasicInfoActivity::class.java.name, detail.component!!.className)
        assertEquals((list.list[1] as PlatformCarInfo).id, detail.getStringExtra("id"))
    }

    @Test
    fun theListsFilterSubscribesToItsConditions() {
        SharedUtil.putString(app, "userid", "7")
        val activity = Robolectric.buildActivity(PlatformCarActivity::class.java, Router.build("car").getIntent(app)!!).setup().get()
        activity.supportFragmentManager.fragments.single().requireView().findViewById<View>(R.id.v_subscribe)!!.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(2, opened.getIntExtra("bookCarActivityType", 0))

        val filter = Robolectric.buildActivity(PlatformCarFilterActivity::class.java, opened).setup().get()
        val yes = filter.findViewById<TextView>(R.id.tv_filter_yes)!!
        assertEquals("立即订阅", yes.text.toString())
        yes.performClick()
        waitFor { filter.isFinishing }
        assertEquals(1, stored("carsource.subscriptions").size)
    }

    @Test
    fun searchTabsShowTheSearchedSeriesOfPlatformCarsPeerSalesAndNewCars() {
        assertTrue(post("201", "宝马3系", "25") && post("501", "帕萨特", "16"))
        stored("price.peer.sales").add(mapOf("car_id" to "1", "brand_id" to "2", "series_id" to "201", "model_name" to "宝马3系 求购", "priceDesc" to "18万", "type" to 1))
        stored("price.peer.sales").add(mapOf("car_id" to "2", "brand_id" to "5", "series_id" to "501", "model_name" to "帕萨特 求购", "priceDesc" to "12万", "type" to 1))
        newCar("1", "2", "201", "宝马3系 2021款 新车")
        newCar("2", "5", "501", "帕萨特 2021款 新车")
        val search = hashMapOf("brand" to "2", "series" to "201", "brandName" to "宝马", "series_name" to "宝马3系")
        val activity = Robolectric.buildActivity(SearchCarListActivity::class.java,
                Intent(app, SearchCarListActivity::class.java).putExtra("CarSearchMapKey", search)).setup().get()
        val (cars, sales, news) = lists(activity)
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)!!.currentItem = 2
        waitFor { cars.list.size == 1 && sales.list.size == 1 && news.list.size == 1 }
        assertEquals("宝马3系 2020款", (cars.list[0] as PlatformCarInfo).title)
        assertEquals("宝马3系 求购", row(sales, 0).findViewById<TextView>(R.id.model)!!.text.toString())
        assertEquals("宝马3系 2021款 新车", row(news, 0).findViewById<TextView>(R.id.tv_title)!!.text.toString())
    }

    /** The home's search → a hot series → 同行求购: the specials above the list, one a city of the self-support cars, each opening its city's cars at a touch. */
    @Test
    fun peerWantedTabsSpecialsOpenTheirCitysSelfSupportCars() {
        startAgreed()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.findViewById<View>(R.id.rl_search_car)?.isShown == true }
        touch(main.findViewById(R.id.rl_search_car)!!)
        val search = Robolectric.buildActivity(ModelNameSearchActivity::class.java, started(ModelNameSearchActivity::class.java)).setup().get()
        val hot = search.findViewById<android.widget.GridView>(R.id.gv_hot)!!
        waitFor { hot.childCount == 6 }
        touch(hot.getChildAt(0))
        val tabs = Robolectric.buildActivity(SearchCarListActivity::class.java, started(SearchCarListActivity::class.java)).setup().get()
        val wanted = tabs.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!
        assertEquals("同行求购", wanted.text)
        touch(wanted.view)
        val cards = tabs.supportFragmentManager.fragments.filterIsInstance<EnquiryListFragment>().single().requireView().findViewById<RecyclerView>(R.id.rv_notice)!!
        waitFor { cards.isShown && cards.childCount == 2 && cards.getChildAt(1).width > 0 }
        assertEquals(listOf(listOf("北京自营专场", "1台在售"), listOf("杭州自营专场", "1台在售")), (0 until 2).map { texts(cards.getChildAt(it)).filter(String::isNotEmpty) })
        touch(settled { cards.getChildAt(0) })
        val special = Robolectric.buildActivity(SelfFranchiseListActivity::class.java, started(SelfFranchiseListActivity::class.java)).setup().get()
        assertEquals("北京自营专场", special.titleBar.title)
        val list = special.findViewById<com.peldevia.viewlibrary.refresh.RefreshLayout>(R.id.refresh_layout)!!
        waitFor { list.list.isNotEmpty() }
        assertEquals(listOf("奥迪A4L 2019款"), list.list.map { (it as SelfSupportCarInfo).model_name })
    }

    @Test
    fun newCarHallListsNewestFirstAndOpensTheCar() {
        newCar("1", "2", "201", "宝马3系 2021款 新车")
        newCar("2", "5", "501", "帕萨特 2021款 新车")
        val activity = Robolectric.buildActivity(NewCarListActivity::class.java, Router.build("newCar").getIntent(app)!!).setup().get()
        val list = lists(activity).single()
        waitFor { list.list.size == 2 }
        assertEquals(listOf("2", "1"), list.list.map { (it as NewCarSaleItem).car_id })
        val first = row(list, 0)
        assertEquals("20.5万", first.findViewById<TextView>(R.id.tv_price)!!.text.toString())
        first.performClick()
        assertEquals("2", shadowOf(activity).nextStartedActivity.getStringExtra("car_id"))
    }
}
