/*
 * Holds a sale's payment data, with each section nullable so that parts missing from the JSON stay
 * null.
 */
package com.ralrevel.kotlin.data

import com.google.gson.annotations.SerializedName

data class SalePayment(
    var discount: List<Discount>? = null,
    @SerializedName("order_info") var orderInfo: OrderInfo? = null,
    var pay: Pay? = null,
    var payments: Payments? = null,
    var premium: Premium? = null,
    var purchased: Purchased? = null,
    var prompt: Prompt? = null,
    @SerializedName("channel_status") var channelStatus: String = "",
    @SerializedName("extend_info") var extendInfo: Extend? = null
    )
