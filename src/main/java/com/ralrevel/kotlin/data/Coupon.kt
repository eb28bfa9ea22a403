package com.ralrevel.kotlin.data

/** A gift coupon offered with a gold package. */
data class Coupon(
    var coupon_id: Int = 0,
    var name: String? = null,
    var count: String? = null,
    var desc: String? = null,
    var select_name: String? = null,
    var price: String? = null,
    var num: String? = null,
    var business_type: Int = 0
)
