package com.ralrevel.price.activity

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule
import com.ralrevel.stubserver.waitFor

/** The coin bill, car report, date pick and dealer-price screens, against the server stand-in. */
@RunWith(HostRunner::class)
class PriceScreensTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    @Before
    fun setUp() {
        HttpUtil.SingletonBuilder(RuntimeEnvironment.getApplication()).versionApi("api/v246/").build()
    }

    @After
    fun tearDown() {
        HttpUtil.SingletonBuilder(RuntimeEnvironment.getApplication()).build()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

    @Test
    fun coinBillShowsBalanceAndBills() {
        @Suppress("UNCHECKED_CAST")
        val bills = server.store.getOrPut("price.coin.bills") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>
        bills.add(mapOf("type" to "充值", "coins" to "100", "desc" to "购买金币", "timestamp" to "2026-12-01"))
        bills.add(mapOf("type" to "消费", "coins" to "-30", "desc" to "车况查询", "timestamp" to "2026-12-02"))
        val activity = open(CoinBillActivity::class.java)
        val list = activity.findViewById<RefreshLayout>(R.id.mLayout)!!
        waitFor { list.list.size == 2 && activity.findViewById<TextView>(R.id.coin_number)!!.text == "70" }
        assertEquals("70", activity.findViewById<TextView>(R.id.coin_number)!!.text)
        assertEquals(2, list.list.size)
    }

    @Test
    fun reportWithoutAReasonIsNotSent() {
        val activity = open(ReportCarActivity::class.java, Intent().putExtra("car_id", "88"))
        activity.findViewById<TextView>(R.id.tv_submit)!!.performClick()
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyMap<String, Any>(), server.store["price.accusations"])
    }

    @Test
    fun datePickGivesYearAndMonth() {
        val activity = open(DateActivity::class.java, Intent().putExtra("min", 2018).putExtra("max", 2020).putExtra("showExtend", false))
        val years = activity.findViewById<ListView>(R.id.cityList)!!
        assertEquals(3, years.adapter.count)
        years.performItemClick(null, 1, 1)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val months = popup.contentView.findViewById<ListView>(R.id.cityList)!!
        assertEquals(12, months.adapter.count)
        months.performItemClick(null, 2, 2)
        assertEquals("2019-3", shadowOf(activity).resultIntent.getStringExtra("date"))
    }

    @Test
    fun dealerPricesComeOffTheGuidePrice() {
        val activity = open(NewCarPriceMoreActivity::class.java, Intent().putExtra("MODLE", "40 TFSI 时尚型").putExtra("CITY", "北京"))
        val list = activity.findViewById<ListView>(R.id.new_car_list)!!
        waitFor { list.adapter != null && list.adapter.count > 0 }
        assertEquals(2, list.adapter.count)
        val row = list.adapter.getView(0, null, list)
        assertEquals("北京中汽南方4S店", row.findViewById<TextView>(R.id.tv_shop_name)!!.text)
        assertEquals("28.13万", row.findViewById<TextView>(R.id.new_price)!!.text)
    }
}
