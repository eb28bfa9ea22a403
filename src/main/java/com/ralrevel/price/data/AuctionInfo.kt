package com.ralrevel.price.data

import com.google.gson.annotations.SerializedName

/** An auction order as the auction list shows it. */
class AuctionInfo(
    val id: String = "",
    @SerializedName("order_id") val orderId: String = "",
    val vin: String = "",
    val time: String = "",
    @SerializedName("car_name") val carName: String = "",
    val status_msg: String = "",
    @SerializedName("solid_color") val solidColor: String = "#FFFFFF",
    @SerializedName("stroke_color") val strokeColor: String = "#999999"
)
