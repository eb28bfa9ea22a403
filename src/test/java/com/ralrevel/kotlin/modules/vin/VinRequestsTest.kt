package com.ralrevel.kotlin.modules.vin

import com.ralrevel.stubserver.HostRunner
import com.google.gson.Gson
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.ralrevel.price.data.AssessRecordInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule

/**
 * The VIN and price requests as the VIN input, VIN order and price tool screens send them, and the
 * answers they read: the VIN's check digit, its maker and year, the order records, the price history.
 */
@RunWith(HostRunner::class)
class VinRequestsTest {

    @get:Rule
    val serverRule = ServerRule()

    private fun get(path: String, vararg params: Pair<String, String>): String =
        HttpUtil.Builder(path).Params(params.toMap()).Obget().toBlocking().first()

    private fun post(path: String, vararg params: Pair<String, String>): String =
        HttpUtil.Builder(path).Params(params.toMap()).Obpost().toBlocking().first()

    @Test
    fun checkDigitDecidesWhetherTheVinIsAccepted() {
        // VinInputActivity accepts the VIN only on code 1; the VIN check shows the reason of code -1.
        assertEquals(1, JsonUtils.optInt(get("api/car/check_vin", "vin" to "LSVAU218XN2183294"), "code"))
        assertEquals(-1, JsonUtils.optInt(get("api/car/check_vin", "vin" to "LSVAU2180N2183294"), "code"))
        assertEquals(-1, JsonUtils.optInt(get("api/car/check_vin", "vin" to "LSVAU2180N218329"), "code"))
        assertEquals(-1, JsonUtils.optInt(get("api/car/check_vin", "vin" to "LSVAU2I80N2183294"), "code"))
    }

    @Test
    fun vinIsDecodedToMakerAndYear() {
        val model = BaseModel(post("pro/v2/order/check-vin-support", "vin" to "LSVAU218XN2183294", "business_type" to "32"))
        assertTrue(model.status)
        val data = JSONObject(model.data)
        assertEquals(5, data.getInt("brand_id"))
        assertEquals(501, data.getInt("series_id"))
        assertEquals(2022, data.getInt("year"))
        val unknown = BaseModel(post("pro/v2/order/check-vin-support", "vin" to "1HGCM82633A004352"))
        assertFalse(unknown.status)
    }

    @Test
    fun ordersAreListedByStatusAndDeleted() {
        val created = BaseModel(post("pro/v2/order/create", "business_type" to "23", "vin" to "LSVAU218XN2183294"))
        assertTrue(created.status)
        val orderId = JSONObject(created.data).getString("order_id")
        val lists = { status: String -> JSONObject(BaseModel(get("pro/v2/order/vin-order", "page" to "1", "page_size" to "20",
            "status" to status, "from" to "2", "vin_like" to "2183")).data).getJSONArray("lists") }
        assertEquals(1, lists("0").length())
        assertEquals(orderId, lists("1").getJSONObject(0).getString("order_id"))
        assertEquals(0, lists("3").length())
        assertTrue(BaseModel(post("pro/v1/order/delete", "order_id" to orderId)).status)
        assertEquals(0, lists("0").length())
    }

    @Test
    fun valuationIsFoundInPriceHistory() {
        val sheet = "{\"brand\":\"5\",\"series\":\"501\",\"model\":\"50101\",\"reg_date\":\"2020-06\",\"mile\":\"3\",\"type\":\"2\"}"
        assertEquals("", JSONObject(post("api/inception/order_authorized/check_pricing", "params" to sheet)).getString("status"))
        val orderId = JSONObject(post("api/inception/order_authorized/pricing_order_create", "params" to sheet)).getString("order_id")
        val again = JSONObject(post("api/inception/order_authorized/check_pricing", "params" to sheet))
        assertEquals("1", again.getString("status"))
        assertEquals(orderId, again.getString("order_id"))

        val history = BaseModel(get("pro/v1/estimate/history-list", "page" to "1", "model_name" to "帕萨特", "report_type" to "2"))
        val list = Gson().fromJson(JsonUtils.getString(history.data, "list"), Array<AssessRecordInfo>::class.java)
        assertEquals(1, list.size)
        assertEquals("2020", list[0].reg_year)
        assertTrue(list[0].eval_price.toDouble() < 18.19)
        val none = BaseModel(get("pro/v1/estimate/history-list", "page" to "1", "model_name" to "宝马", "report_type" to "2"))
        assertEquals("[]", JsonUtils.getString(none.data, "list"))
    }

    @Test
    fun correctionIsReportedOncePerVin() {
        val vin = "LSVAU218XN2183294"
        val content = { JsonUtils.getString(BaseModel(post("pro/v1/error-report/check-vin-correct", "vin" to vin)).data, "content") }
        assertEquals("", content())
        val empty = BaseModel(post("pro/v1/car/error-report", "vin" to vin, "content" to " ", "drive_licence_pic" to "a.jpg", "order_no" to "7"))
        assertFalse(empty.status)
        assertTrue(BaseModel(post("pro/v1/car/error-report", "vin" to vin, "content" to "年款应为2021款",
            "drive_licence_pic" to "a.jpg", "order_no" to "7")).status)
        assertTrue(content().isNotEmpty())
        assertEquals("年款应为2021款", JsonUtils.getString(BaseModel(post("pro/v1/car/get-error-report", "order_no" to "7")).data, "content"))
    }
}
