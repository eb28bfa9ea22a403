package com.ralrevel.kotlin.modules.platformcar

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.widget.TextView
import com.chenenyu.router.Router
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.price.R
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.waitFor
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import com.peldevia.amoycar.activity.CarSourceActivity
import com.ralrevel.kotlin.modules.platformcar.filter.PlatformCarFilterActivity
import com.ralrevel.kotlin.modules.subscribe.PlatformListActivity
import com.ralrevel.kotlin.modules.subscribe.PlatformSubscribeFragment
import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.texts
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import org.robolectric.shadows.ShadowToast

/** Platform cars: a car's detail shows what was posted. */
@RunWith(HostRunner::class)
class PlatformCarTest {
    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    private fun post(series: String, name: String, price: String, source: String = "") = BaseModel(HttpUtil.Builder("demo/car/send")
            .Params("opt", "add").Params("series_id", series).Params("model_id", "${series}01").Params("series_name", name).Params("model_name", "2020款").Params("car_source", source)
            .Params("price", price).Params("reg_date", "2020-05").Params("mile_age", "2").Params("city_name", "北京")
            .Obpost().toBlocking().first())

    @Test
    fun detailShowsThePostedCarAndAnUnknownIdShowsNothing() {
        val id = org.json.JSONObject(post("201", "宝马3系", "25").data).getString("car_id")
        val detail = Robolectric.buildActivity(CarBasicInfoActivity::class.java,
                Router.build("carDetail").getIntent(app)!!.putExtra("id", id)).setup().get()
        val title = detail.findViewById<TextView>(R.id.tv_car_title)!!
        waitFor { title.text.isNotEmpty() }
        assertEquals("宝马3系 2020款", title.text.toString())
        assertEquals("25万", detail.findViewById<TextView>(R.id.tv_car_price)!!.text.toString())
        assertEquals("北京", detail.findViewById<TextView>(R.id.tv_car_city)!!.text.toString())

        val none = Robolectric.buildActivity(CarBasicInfoActivity::class.java,
                Router.build("carDetail").getIntent(app)!!.putExtra("id", "99")).setup().get()
        waitFor { org.robolectric.shadows.ShadowToast.showedToast("车源不存在") }
        assertEquals("", none.findViewById<TextView>(R.id.tv_car_title)!!.text.toString())
    }

    /** Other dealers' cars of two sources; a subscription to one source, picked from the server's list, lists its cars only. */
    @Test
    fun aSubscriptionToOneSourceListsOnlyThatSourcesCars() {
        post("201", "宝马3系", "25")
        post("501", "帕萨特", "18", "personal")
        val filter = Robolectric.buildActivity(PlatformCarFilterActivity::class.java,
                Intent(app, PlatformCarFilterActivity::class.java).putExtra("bookCarActivityType", 2)).setup().get()
        filter.findViewById<View>(R.id.mill_source)!!.performClick()
        val pick = shadowOf(filter).nextStartedActivityForResult.intent
        val sources = Robolectric.buildActivity(CarSourceActivity::class.java, pick).setup().get()
        val list = sources.findViewById<ListView>(R.id.list)!!
        waitFor { list.adapter?.count == 4 }
        val at = (0 until 4).first { texts(list.adapter.getView(it, null, list)).contains("个人车源") }
        list.performItemClick(null, at, at.toLong())
        sources.findViewById<View>(R.id.bottom)!!.performClick()
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, shadowOf(sources).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        filter.findViewById<View>(R.id.tv_filter_yes)!!.performClick()
        waitFor { filter.isFinishing }

        val manager = open<androidx.fragment.app.FragmentActivity>("subscribeList").supportFragmentManager.fragments
        val rows = manager.first { it is PlatformSubscribeFragment }.requireView().findViewById<com.peldevia.viewlibrary.refresh.RefreshLayout>(R.id.refresh_layout)!!
        waitFor { rows.list?.size == 1 }
        rows.listView.adapter.getView(0, null, rows.listView).performClick()
        val cars = Robolectric.buildActivity(PlatformListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val found = cars.findViewById<com.peldevia.viewlibrary.refresh.RefreshLayout>(R.id.refresh_layout)!!
        waitFor { found.list?.isNotEmpty() == true }
        assertEquals(listOf("帕萨特 2020款"), found.list.map { (it as com.ralrevel.price.data.PlatformCarInfo).title })
    }

    @Test
    fun eachDealerListsHisOwnSubscriptionsUnderTheBrandHePicked() {
        startAgreed()
        fun subscribe(tel: String, brandId: Int, brand: String): List<String> {
            logInAs(serverRule.server, tel)
            val cars = Robolectric.buildActivity(PlatformCarActivity::class.java, Router.build("car").getIntent(app)!!).setup().get()
            val page = cars.supportFragmentManager.fragments.single().requireView()
            page.findViewById<View>(R.id.cv_brand)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // the brand picker answers with a brand and no series
            shadowOf(cars).receiveResult(shadowOf(cars).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                    Intent().putExtra("noLimit", "").putExtra("brandId", brandId).putExtra("brandName", brand))
            ShadowToast.reset()
            page.findViewById<View>(R.id.fl_subscribe)!!.performClick()
            waitFor { ShadowToast.showedToast("订阅成功") }
            val rows = open<androidx.fragment.app.FragmentActivity>("subscribeList").supportFragmentManager.fragments
                    .first { it is PlatformSubscribeFragment }.requireView().findViewById<com.peldevia.viewlibrary.refresh.RefreshLayout>(R.id.refresh_layout)!!
            waitFor { rows.list?.isNotEmpty() == true }
            return (0 until rows.list.size).map { rows.listView.adapter.getView(it, null, rows.listView).findViewById<TextView>(R.id.model)!!.text.toString() }
        }
        assertEquals(listOf("宝马"), subscribe("13800000081", 2, "宝马"))
        assertEquals(listOf("大众"), subscribe("13800000082", 5, "大众"))
    }
}
