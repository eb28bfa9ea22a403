package com.ralrevel.price.data

import com.google.gson.annotations.SerializedName

/** One entry of the deposit bill: a payment or a refund (status 2 to 5). */
class DepositBillInfo(
    @SerializedName("order_id") val orderId: String = "",
    val status: String = "",
    val status_msg: String = "",
    val price: String = "",
    val time: String = ""
)
