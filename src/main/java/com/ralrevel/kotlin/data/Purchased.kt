/*
 * Describes one purchase option: its price, labels, optional discount, payment ids and a selected
 * flag, filled in by Gson.
 */
package com.ralrevel.kotlin.data

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the JSON keys cost_detail and discount_type into costDetail and type, and every field
 * has an empty or zero default.
 */
data class Purchased(
    var cancel: String? = "",
    @SerializedName("cost_detail")
    var costDetail: String = "",
    var discount: Discount? = null,
    var id: Int = 0,
    var label: String = "",
    var payments: List<Int> = emptyList(),
    var price: Double = 0.0,
    var subtitle: String = "",
    var title: String = "",
    @SerializedName("discount_type")
    var type: Int = 0,

    var selected: Boolean = false
)
