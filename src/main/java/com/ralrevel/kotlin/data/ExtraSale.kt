/*
 * Groups a list of Coupon entries, empty by default, under a string id.
 */
package com.ralrevel.kotlin.data

data class ExtraSale(
    var coupon: List<Coupon> = emptyList(),
    var id: String = ""
)
