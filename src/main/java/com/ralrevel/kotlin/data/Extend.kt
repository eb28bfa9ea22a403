/*
 * Wraps an optional Select read from the JSON key select_info, plus a notice string.
 */
package com.ralrevel.kotlin.data

import com.google.gson.annotations.SerializedName

data class Extend(
    @SerializedName("select_info")
    var selectInfo: Select? = null,
    var notice: String = ""
)
