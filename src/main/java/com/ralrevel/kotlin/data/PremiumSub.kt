/*
 * Gson fills type from the JSON key discount_type; content maps by name.
 */
package com.ralrevel.kotlin.data

import com.google.gson.annotations.SerializedName

data class PremiumSub (
    @SerializedName("discount_type") var type: Int = 0,
    var content:String = ""
)
