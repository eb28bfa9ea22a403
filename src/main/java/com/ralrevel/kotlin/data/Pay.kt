package com.ralrevel.kotlin.data

import com.google.gson.annotations.SerializedName

/** How an order is paid: its type, the pay button text and link, and the free-share offer. */
data class Pay(
    var type: Int = 0,
    var text: String = "",
    var url: String = "",
    @SerializedName("toast_text") var toastText: String = "",
    var free: Free? = null
)
