package com.ralrevel.kotlin.modules.pay

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import com.peldevia.retrofit.BaseModel
import com.privetor.retrofit.launch
import com.ralrevel.kotlin.mvvm.BaseVM
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule

/** An order counts as paid only when the server says so; the payment stand-ins leave it unpaid. */
@RunWith(HostRunner::class)
class PaymentRepositoryTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server
    private val vm = BaseVM()
    private val repository = PaymentRepository(vm)

    private fun <T> await(block: suspend () -> T): T {
        var result: Result<T>? = null
        vm.launch({ result = Result.success(block()) }, { result = Result.failure(it) })
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            result?.let { return it.getOrThrow() }
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun aLaunchedOrderStaysUnpaidUntilTheServerRecordsPayment() {
        val created = BaseModel(await {
            repository.payOrder(2, "42", "3", "0", "0", null, null)
        })
        assertTrue(created.status)
        val tradeNo = JSONObject(created.data).getString("order_number")

        assertFalse(await { repository.queryAlipayOrder(tradeNo) })
        assertFalse(await { repository.queryOrderPaid(tradeNo) })

        @Suppress("UNCHECKED_CAST")
        val orders = server.store["orders"] as MutableList<MutableMap<String, Any>>
        assertEquals("42", orders.single()["order_id"])
        orders.single()["trade_state"] = "SUCCESS"

        assertTrue(await { repository.queryAlipayOrder(tradeNo) })
        assertTrue(await { repository.queryOrderPaid(tradeNo) })
    }

    @Test
    fun aBlankTradeNumberIsNeverPaid() {
        assertFalse(await { repository.queryAlipayOrder("") })
        assertFalse(await { repository.queryOrderPaid(" ") })
    }
}
