/*
 * Wraps payment HTTP requests for a view model. It shows a loading message before each request and
 * hides it after the reply arrives. Server replies become a SalePayment, a success flag or the raw
 * reply text. queryDiscountPayment awaits its request directly in the caller's coroutine. The
 * other three start their request through vm.launch and use suspendCancellableCoroutine to hand
 * the outcome, a value or the thrown failure, back to the suspended caller. An empty reply, or a
 * reply whose status is false, gives null or false rather than an exception.
 */
package com.ralrevel.kotlin.modules.pay

import com.privetor.retrofit.HttpUtil
import com.privetor.retrofit.getCall
import com.privetor.retrofit.launch
import com.privetor.retrofit.postCall
import com.ralrevel.kotlin.data.SalePayment
import com.ralrevel.kotlin.mvvm.BaseVM
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.google.gson.Gson
import com.peldevia.retrofit.BaseModel
import com.peldevia.utillibrary.json.getStr
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.await

class PaymentRepository(private val vm: BaseVM) {

    fun getViewModel(): BaseVM = vm

    suspend fun queryDiscountPayment(
        tradeNo: String,
        businessType: String,
        channelId: String?
    ): SalePayment? {
        vm.showLoading(msg = "加载中")
        val client = HttpUtil.Builder("pro/v2/order/discount-payment")
            .param("order_id", tradeNo)
            .param("business_type", businessType)
            .param("channel_id", channelId.orEmpty())

        val response = client.getCall().await()
        vm.hideLoading()
        // An empty reply returns null without a toast; only a reply with a false status shows the
        // server message.
        if (isEmptyStr(response)) {
            return null
        }
        val baseModel = BaseModel(response)

        if (baseModel.status) {
            val data = baseModel.data ?: return null
            // Parameterized types with wildcard arguments are parsed by their raw type
            val type: Type = SalePaymentType().type
            // SalePayment is written without type arguments, so the token's type is not a
            // ParameterizedType and removeTypeWildcards supplies the type passed to Gson.
            val rawType: Type = if (type is ParameterizedType && isWildcard(type)) {
                type.rawType
            } else {
                removeTypeWildcards(type)
            }
            // Gson builds the object from data by reflection; data that does not match SalePayment
            // makes fromJson throw out of this suspend function.
            val payment: SalePayment = Gson().fromJson(data, rawType)
            return payment
        } else {
            vm.toast(baseModel.msg)
        }

        return null
    }

    suspend fun queryAlipayOrder(tradeNo: String): Boolean {
        // The caller stays suspended until cont is resumed; a blank tradeNo resumes false at once
        // and sends no request.
        return suspendCancellableCoroutine { cont ->
            if (tradeNo.isBlank()) {
                cont.resume(false)
            } else {
                // The second lambda receives the failure, hides the loading message and resumes
                // cont with it, so the caller sees the exception thrown.
                vm.launch({
                    vm.showLoading(msg = "加载中")
                    val queryOrder = HttpUtil.Builder("api/inception/order_authorized/alipay_single_order_query")
                        .param("out_trade_no", tradeNo)
                    val response = queryOrder.postCall().await()
                    vm.hideLoading()
                    if (isEmptyStr(response)) {
                        cont.resume(false)
                        // Leaving the block here keeps cont from being resumed a second time
                        // below.
                        return@launch
                    }
                    val baseModel = BaseModel(response)
                    // Only the status flag decides the result; data is not read.
                    if (baseModel.status) {
                        cont.resume(true)
                    } else {
                        cont.resume(false)
                    }
                }, {
                    vm.hideLoading()
                    cont.resumeWithException(it)
                    it.printStackTrace()
                })
            }
        }
    }

    suspend fun queryOrderPaid(tradeNo: String): Boolean {
        return suspendCancellableCoroutine { cont ->
            if (tradeNo.isBlank()) {
                cont.resume(false)
            } else {
                vm.launch({
                    vm.showLoading(msg = "加载中")
                    val queryOrder = HttpUtil.Builder("api/inception/order_authorized/query_order")
                        .param("out_trade_no", tradeNo)
                    val response = queryOrder.postCall().await()
                    vm.hideLoading()
                    if (isEmptyStr(response)) {
                        cont.resume(false)
                        return@launch
                    }
                    val baseModel = BaseModel(response)
                    if (baseModel.status) {
                        // Paid means a true status and a trade_state exactly equal to "SUCCESS";
                        // any other value, including a missing one, gives false.
                        if ("SUCCESS" == baseModel.data.getStr("trade_state")) {
                            cont.resume(true)
                        } else {
                            cont.resume(false)
                        }
                    } else {
                        cont.resume(false)
                    }
                }, {
                    vm.hideLoading()
                    cont.resumeWithException(it)
                    it.printStackTrace()
                })
            }
        }
    }

    //创建支付订单
    suspend fun payOrder(payType: Int, orderId: String, orderType: String, disType: String, disId: String, sign: String?, channelId: String?): String {
        return suspendCancellableCoroutine { cont ->
            vm.launch({
                vm.showLoading(msg = "加载中")
                val map = hashMapOf(
                    "order_type" to orderType,
                    "pay_type" to payType.toString(),
                    "order_id" to orderId,
                    "dis_type" to disType,
                    "dis_id" to disId,
                    "channel_id" to channelId.orEmpty()
                )
                // The sign key is added only when it holds non-blank text; a null or blank sign
                // leaves it out of the request.
                if (!sign.isNullOrBlank()) {
                    map["sign"] = sign
                }
                val url = HttpUtil.Builder("api/inception/order_authorized/pay")
                    .paramsMap(map)
                val response = url.postCall().await()
                vm.hideLoading()
                // The reply text is returned unparsed, with no status check, and becomes an empty
                // string when it is null.
                cont.resume(response.orEmpty())
            }, {
                vm.hideLoading()
                cont.resumeWithException(it)
                it.printStackTrace()
            })
        }
    }
}
