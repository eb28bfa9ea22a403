/*
 * Holds four mutable string fields, each defaulting to an empty string.
 */
package com.ralrevel.kotlin.data

data class CoinRecharge(
        var order_id: String = "",
        var package_id: String = "",
        var coupon_id: String = "",
        var status: String = ""

)
