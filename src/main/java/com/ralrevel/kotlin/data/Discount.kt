/*
 * Holds one discount option read by Gson, whose SerializedName annotations map the JSON keys
 * cost_detail, show_type and zhuge_name onto camelCase properties.
 */
package com.ralrevel.kotlin.data

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor; only text,
 * url, zhugeName and cancel accept null.
 */
data class Discount(
    @SerializedName("cost_detail")
    var costDetail: String = "",
    var desc: String = "",
    var id: Int = 0,
    var price: Double = 0.0,
    var selected: Boolean = false,
    @SerializedName("show_type")
    var showType: Int = 0,
    var subtitle: String = "",
    var text: String? = "",
    var title: String = "",
    var type: Int = 0,
    var url: String? = "",
    @SerializedName("zhuge_name")
    var zhugeName: String? = "",
    var cancel: String? = ""
)
