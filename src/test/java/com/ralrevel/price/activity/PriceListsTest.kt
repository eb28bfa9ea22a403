package com.ralrevel.price.activity

import com.ralrevel.stubserver.HostRunner
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peldevia.amoycar.carselect.CarListView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.BookCarInfo
import com.ralrevel.price.data.BookEnquiryInfo
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.waitFor
import com.ralrevel.kotlin.modules.pricetool.touch

/** My coins, favourite cars and the subscribed peer cars, against the server stand-in. */
@RunWith(HostRunner::class)
class PriceListsTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    @Suppress("UNCHECKED_CAST")
    private fun stored(key: String) = server.store.getOrPut(key) { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>

    @Test
    fun myCoinsShowsTheBalanceAndOpensTheBill() {
        stored("price.coin.bills").addAll(listOf(mapOf("coins" to "100"), mapOf("coins" to "-35")))
        val activity = Robolectric.buildActivity(MyCoinsActivity::class.java).setup().get()
        val coins = activity.findViewById<TextView>(R.id.coin_number)!!
        waitFor { coins.text == "65" }
        activity.findViewById<TextView>(R.id.bill)!!.performClick()
        assertEquals(CoinBillActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    private fun favorite(id: String, price: String, updated: String) = mapOf(
        "id" to id, "model_name" to "宝马3系 325Li", "mile" to "3.5", "reg_date" to "2020-05", "city_name" to "北京",
        "model" to "20101", "price" to price, "pic_url" to "", "vpr" to "90", "eval_price" to 20.5, "price_reduce_offset" to "0",
        "series" to "201", "brand" to "2", "car_source" to "", "seller_type" to 1, "qa_flag" to "", "inspected" to 0, "tag" to "",
        "tag_bg_color" to "", "update_date" to updated, "source_name" to "", "car_status" to "1", "type" to "1")

    private fun openFavorites(): Pair<FavoriteActivity, CarListView> {
        stored("price.favorites").addAll(listOf(favorite("7", "21", "2026-12-01"), favorite("8", "19", "2026-12-09"), favorite("9", "25", "2026-12-05")))
        val activity = Robolectric.buildActivity(FavoriteActivity::class.java).setup().visible().get()
        val cars = activity.findViewById<RecyclerView>(R.id.car_list)!!.adapter as CarListView
        waitFor { cars.carList?.size == 3 }
        return activity to cars
    }

    @Test
    fun favouritesAreListedNewestFirst() {
        val (activity, cars) = openFavorites()
        assertEquals(listOf("8", "9", "7"), cars.carList.map { it.carID })
        assertEquals("以上是您近期收藏的3条记录", activity.findViewById<TextView>(R.id.tv_count)!!.text.toString())
    }

    @Test
    fun priceFilterKeepsBothEndsAndAnOpenTop() {
        val (activity, cars) = openFavorites()
        // 价格's popup, its two ends typed and confirmed; a lone point typed as the top is no top
        fun typed(min: String, max: String) {
            touch(activity.findViewById(R.id.lin_price)!!)
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            for ((id, price) in listOf(R.id.ev_price1 to min, R.id.ev_price2 to max)) popup.findViewById<EditText>(id)!!.also { touch(it) }.setText(price)
            touch(popup.findViewById(R.id.tv_go)!!)
        }
        typed("19", "21")
        assertEquals(listOf("8", "7"), cars.carList.map { it.carID })
        typed("22", ".")
        assertEquals(listOf("9"), cars.carList.map { it.carID })
        activity.setPriceRange("30")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_condition_cars)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_count)!!.visibility)
    }

    @Test
    fun priceReductionSortListsTheBiggestCutFirstAndClosesThePopup() {
        val (activity, cars) = openFavorites()
        val rates = mapOf("7" to "12", "8" to "3", "9" to "8")
        stored("price.favorites").replaceAll { it + ("price_reduce_rate" to rates.getValue(it["id"] as String)) }
        touch(activity.findViewById(R.id.lin_sort)!!)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        touch(popup.contentView.findViewById(R.id.tv_sort_price_reduction)!!)
        waitFor { cars.carList.map { it.carID } == listOf("7", "9", "8") }
        assertFalse(popup.isShowing)
    }

    @Test
    fun anotherSeriesPickedWithoutAModelListsThatSeriesCars() {
        stored("price.favorites").addAll(listOf(favorite("7", "21", "2026-12-01"),
            favorite("8", "19", "2026-12-09") + mapOf("brand" to "3", "series" to "301", "model" to "30101")))
        val activity = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        val cars = activity.findViewById<RecyclerView>(R.id.car_list)!!.adapter as CarListView
        waitFor { cars.carList?.size == 2 }
        activity.setModel(hashMapOf<String, java.io.Serializable>("brandId" to 2, "brandName" to "宝马", "seriesId" to 201,
            "series_name" to "宝马3系", "modelInfo" to com.peldevia.amoycar.data.ModelInfo().apply { id = 20101; name = "325Li" }))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("7"), cars.carList.map { it.carID })
        activity.setModel(hashMapOf<String, java.io.Serializable>("brandId" to 3, "brandName" to "奥迪", "seriesId" to 301, "series_name" to "奥迪A4L"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("8"), cars.carList.map { it.carID })
    }

    @Test
    fun subscribedPeerCarsAreThoseOfTheBrandPagedByTwenty() {
        val sales = stored("price.peer.sales")
        for (i in 1..23) sales.add(mapOf("car_id" to "$i", "brand_id" to if (i == 5) "3" else "2", "series_id" to "201",
            "model_name" to "宝马3系 $i", "priceDesc" to "18万", "type" to 1))
        val info = BookEnquiryInfo().apply { brand_id = "2" }
        val intent = Intent(RuntimeEnvironment.getApplication(), BookEnquiryListActivity::class.java).putExtra("info", info)
        val activity = Robolectric.buildActivity(BookEnquiryListActivity::class.java, intent).setup().get()
        val layout = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { layout.list.size == 20 }
        val row = layout.listView.adapter.getView(4, null, layout.listView)
        assertEquals("宝马3系 6", row.findViewById<TextView>(R.id.model)!!.text.toString())
        layout.loadMore()
        waitFor { layout.list.size == 22 }
        assertEquals("宝马3系 23", (layout.list.last() as BookCarInfo).model_name)
    }
}
