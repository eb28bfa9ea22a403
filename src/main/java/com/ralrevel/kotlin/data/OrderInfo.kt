package com.ralrevel.kotlin.data

import com.google.gson.annotations.SerializedName

/** The item an order pays for, as the order screen shows it. */
data class OrderInfo(
    var title: String = "",
    var subtitle: String = "",
    var label: String = "",
    @SerializedName("pic_url") var picUrl: String = "",
    var price: Double = 0.0,
    @SerializedName("cost_detail") var costDetail: String = ""
)
