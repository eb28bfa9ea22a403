/*
 * Describes a replacement number with its price, brand and OE flag; every field is nullable and
 * mutable.
 */
package com.ralrevel.commonepc.data

data class ReplaceNum(
    var price: Double? = 0.0,
    var brand_name: String? = "",
    var is_oe: Boolean? = false,
    var oe_name: String? = "",
    var replace_number: String? = ""
)
