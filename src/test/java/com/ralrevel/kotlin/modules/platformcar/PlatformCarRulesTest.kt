package com.ralrevel.kotlin.modules.platformcar

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.branerio.library.RefreshLayout
import com.chenenyu.router.Router
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.CheckView
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.platformcar.filter.PlatformCarFilterActivity
import com.ralrevel.kotlin.modules.subscribe.SubscribeApi
import com.ralrevel.price.data.City
import com.ralrevel.price.R
import com.ralrevel.price.data.PlatformCarInfo
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Rules of the platform car list and its subscriptions. */
@RunWith(HostRunner::class)
class PlatformCarRulesTest {
    @get:Rule
    val serverRule = ServerRule()

    private fun post(name: String, prov: Int, city: Int, price: String = "20") = BaseModel(HttpUtil.Builder("demo/car/send").Params("opt", "add")
            .Params("series_id", "201").Params("model_id", "20101").Params("series_name", name).Params("price", price).Params("prov_id", "$prov").Params("city_id", "$city")
            .Obpost().toBlocking().first()).status

    @Test
    fun aCityWithoutCarsShowsTheOthersOfItsProvinceUnderANoMatchHeader() {
        assertTrue(post("顺义的车", 1, 2) && post("上海的车", 2, 21))
        val intent = Router.build("car").getIntent(RuntimeEnvironment.getApplication())!!
                .putExtra("from_inside", "1").putExtra("city", "{\"prov_id\":1,\"city_id\":1,\"city_name\":\"北京\"}")
        val activity = Robolectric.buildActivity(PlatformCarActivity::class.java, intent).setup().get()
        val list = activity.supportFragmentManager.fragments.firstNotNullOf { it.view?.findViewById<RefreshLayout>(R.id.refresh_layout) }
        waitFor { list.list.isNotEmpty() }
        assertEquals(listOf("顺义的车"), list.list.map { (it as PlatformCarInfo).title })
        val header = (list.adapter as RBAdapter<*>).headers.single()
        assertEquals("暂无符合条件的车源", header.findViewById<TextView>(2131298831)!!.text.toString())
    }

    /** Two cars posted in 北京, at 8万 and 20万, both listed on 平台车源. */
    private fun twoCarsOfEightAndTwentyListed(): Pair<PlatformCarActivity, RefreshLayout> {
        assertTrue(post("八万的车", 1, 1, "8") && post("二十万的车", 1, 1, "20"))
        val app = RuntimeEnvironment.getApplication()
        val intent = Router.build("car").getIntent(app)!!.putExtra("from_inside", "1").putExtra("city", "{\"prov_id\":1,\"city_id\":1,\"city_name\":\"北京\"}")
        val activity = Robolectric.buildActivity(PlatformCarActivity::class.java, intent).setup().get()
        val list = activity.supportFragmentManager.fragments.firstNotNullOf { it.view?.findViewById<RefreshLayout>(R.id.refresh_layout) }
        waitFor { list.list.size == 2 }
        return activity to list
    }

    @Test
    fun aTypedPriceRangeKeepsItsCarsAndTheSortListCloses() {
        val (activity, list) = twoCarsOfEightAndTwentyListed()
        val app = RuntimeEnvironment.getApplication()
        val (brand, price, sort) = listOf(R.id.cv_brand, R.id.cv_price, R.id.cv_sort).map { activity.findViewById<CheckView>(it)!! }
        assertEquals(listOf("品牌", "价格"), listOf(brand.text, price.text))
        (price as ViewGroup).getChildAt(0).performClick()
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<EditText>(R.id.ev_price1)!!.setText("5")
        popup.findViewById<EditText>(R.id.ev_price2)!!.setText("10")
        popup.findViewById<View>(R.id.tv_sure)!!.performClick()
        waitFor { list.list.size == 1 }
        assertEquals(listOf("八万的车"), list.list.map { (it as PlatformCarInfo).title })
        (sort as ViewGroup).getChildAt(0).performClick()
        val sortList = shadowOf(app).latestPopupWindow
        sortList.contentView.findViewById<View>(R.id.iv_close)!!.performClick()
        assertFalse(sortList.isShowing)
    }

    /** A price typed with only its upper bound (up to 10万) keeps the cars at or below it; the filters it is saved with take it. */
    @Test
    fun aTypedPriceWithOnlyAnUpperBoundKeepsTheCarsBelowIt() {
        val (activity, list) = twoCarsOfEightAndTwentyListed()
        val app = RuntimeEnvironment.getApplication()
        (activity.findViewById<CheckView>(R.id.cv_price) as ViewGroup).getChildAt(0).performClick()
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<EditText>(R.id.ev_price2)!!.setText("10")
        popup.findViewById<View>(R.id.tv_sure)!!.performClick()
        waitFor { list.list.size == 1 }
        assertEquals(listOf("八万的车"), list.list.map { (it as PlatformCarInfo).title })
    }

    @Test
    fun aSubscriptionWhoseCityIsAlsoBlockedIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        val filter = Robolectric.buildActivity(PlatformCarFilterActivity::class.java,
                Intent(app, PlatformCarFilterActivity::class.java).putExtra("bookCarActivityType", 2)).setup().get()
        val beijing = City(1, "北京", 1, "北京")
        filter.findViewById<View>(R.id.mill_city)!!.performClick()
        shadowOf(filter).receiveResult(shadowOf(filter).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra(CityHelp.CITY_KEY, beijing))
        filter.findViewById<View>(R.id.mill_black_city)!!.performClick()
        shadowOf(filter).receiveResult(shadowOf(filter).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra(CityHelp.CITY_LIST_KEY, arrayListOf(beijing)))
        assertEquals("车辆地区和屏蔽城市矛盾，请重新选择", ShadowToast.getTextOfLatestToast())

        filter.findViewById<View>(R.id.tv_filter_yes)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(filter.isFinishing)
        assertEquals(null, serverRule.server.store["carsource.subscriptions"].let { (it as List<*>?)?.firstOrNull() })
    }

    @Test
    fun subscriptionsGoOutUnderTheServersNamesWithTheirDefaults() {
        val server = SubscribeApi.toServerParams(hashMapOf("brand" to "5", "series" to "501", "fuel_type" to "", "sellerType" to "1",
                "city" to "{\"prov_id\":1,\"city_id\":2}", "ignoreCity" to "[{\"prov_id\":2,\"city_id\":21}]"))
        assertEquals("5", server["brand_id"])
        assertEquals("501", server["series_id"])
        assertEquals("1", server["seller_type"])
        assertEquals(listOf("2", "1"), listOf(server["city_id"], server["prov_id"]))
        assertEquals("[{\"prov\":2,\"city\":21}]", server["ignore_city"])
        // an empty or missing fuel type or engine is "any" (-1); a missing price, source or maker is empty
        assertEquals(listOf("-1", "-1", "", "", ""), listOf("fuel_type", "engine", "price", "car_source", "maker_type").map { server[it] })
    }
}
