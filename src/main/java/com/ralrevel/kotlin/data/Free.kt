/*
 * Mutable holder for a show flag, message, type code and optional share.
 */
package com.ralrevel.kotlin.data

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the JSON key discount_type into type.
 */
data class Free(var show: Boolean = false,
                var msg: String = "",
                @SerializedName("discount_type")
                var type: Int = 0,
                var share: Share? = null)
