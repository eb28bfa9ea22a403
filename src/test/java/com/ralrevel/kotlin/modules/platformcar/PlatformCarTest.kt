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

/** Platform cars: a car's detail shows what was posted. */
@RunWith(HostRunner::class)
class PlatformCarTest {
    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    private fun post(series: String, name: String, price: String) = BaseModel(HttpUtil.Builder("demo/car/send")
            .Params("opt", "add").Params("series_id", series).Params("model_id", "${series}01").Params("series_name", name).Params("model_name", "2020款")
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
        waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "车源不存在" }
        assertEquals("", none.findViewById<TextView>(R.id.tv_car_title)!!.text.toString())
    }
}
