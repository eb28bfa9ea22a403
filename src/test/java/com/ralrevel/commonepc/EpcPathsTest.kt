package com.ralrevel.commonepc

import com.ralrevel.stubserver.HostRunner
import com.privetor.retrofit.ApiClient
import com.privetor.retrofit.HttpUtil
import com.ralrevel.commonepc.base.ProApiPaths
import com.ralrevel.commonepc.data.BaseModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule

/** The EPC paths of the stand-in through the app's request builder and EPC BaseModel. */
@RunWith(HostRunner::class)
class EpcPathsTest {

    @get:Rule
    val serverRule = ServerRule(ApiClient.SERVER_PROPERTY)
    private val paths = ProApiPaths()

    private fun post(path: String, vararg params: Pair<String, String>) =
        BaseModel(HttpUtil.Builder(path).params(mapOf(*params)).obPost().blockingFirst())

    @Test
    fun vinQueryMakesAnOrderWhoseModelIsDecodedFromTheVin() {
        val created = post(paths.createOrderPath, "business_type" to "33", "check_history" to "1", "vin" to "LBVPH1807N1234567")
        assertEquals(2000, created.code)
        val orderId = JSONObject(created.data).getString("order_id")
        val model = JSONObject(post(paths.orderDetailPath, "order_id" to orderId).data).getJSONArray("models").getJSONObject(0)
        assertEquals("宝马", model.getString("brand_name"))
        assertTrue(model.getString("model_name"), model.getString("model_name").contains("2022款"))
        assertFalse(post(paths.createOrderPath, "business_type" to "33", "vin" to "ZZZPH1807N1234567").status)
    }

    @Test
    fun oeNumberGivesItsPartsAndReplacements() {
        val found = post(paths.oeSearchPath, "oe" to "11427-953")
        assertEquals("11427953129", JSONObject(found.data).getJSONArray("list").getJSONObject(0).getString("oe"))
        val originals = JSONObject(post(paths.oeReplaceNumberPath, "oe" to "11427953129", "type" to "1").data).getJSONArray("list")
        assertEquals("11427953125", originals.getJSONObject(0).getString("replace_number"))
        assertFalse(post(paths.oeSearchPath, "oe" to "99999999").status)
    }

    @Test
    fun faultCodeIsDecodedAndListedUntilDeleted() {
        val order = JSONObject(post(paths.createOrderAliasPath, "business_type" to "34", "obd_code" to "P0301").data)
        assertTrue(order.getString("content").contains("缺火"))
        val list = JSONObject(post(paths.orderListAliasPath, "business_type" to "34", "page" to "1", "page_size" to "20").data)
        assertEquals(1, list.getJSONArray("lists").length())
        assertTrue(post(paths.deleteOrderAliasPath, "business_type" to "34", "order_ids" to order.getString("order_id")).status)
        assertEquals(0, JSONObject(post(paths.orderListAliasPath, "business_type" to "34").data).getJSONArray("lists").length())
        assertFalse(post(paths.createOrderAliasPath, "business_type" to "34", "obd_code" to "X12").status)
    }
}
