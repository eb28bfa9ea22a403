package com.ralrevel.kotlin.modules.stock

import com.ralrevel.stubserver.texts
import android.content.Intent
import android.view.View
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.price.data.StockQueryParams
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.time.Duration

/** The stock amount screen, opened as the stock query opens it, counts the platform's cars of the series. */
@RunWith(HostRunner::class)
class StockAmountTest {

    @get:Rule
    val serverRule = ServerRule()

    private fun postCar(series: Int, city: Int) = HttpUtil.Builder("demo/car/send").Params("brand_id", "5").Params("series_id", "$series")
        .Params("prov_id", "11").Params("city_id", "$city").Params("price", "12.5").Obpost().toBlocking().first()

    @Test
    fun amountCountsTheSeriesCarsInTheCountryProvinceAndCity() {
        postCar(502, 1101); postCar(502, 1102); postCar(501, 1101)
        val params = StockQueryParams().apply { brand = 5; series = 502; prov = 11; city = 1101; modeName = "迈腾"; selectName = "北京" }
        val intent = Intent(RuntimeEnvironment.getApplication(), StockAmountActivity::class.java).putExtra("params", params)
        val activity = Robolectric.buildActivity(StockAmountActivity::class.java, intent).setup().get()
        waitFor(Duration.ofMillis(100)) { texts(activity.window.decorView).contains("本市") }
        val shown = texts(activity.window.decorView).filter { it.isNotEmpty() }
        assertEquals(listOf("全国", "2", "全省", "2", "本市", "1"), shown.subList(shown.indexOf("全国"), shown.indexOf("本市") + 2))
    }
}
