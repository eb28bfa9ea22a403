package com.ralrevel.kotlin.data

import com.google.gson.annotations.SerializedName

/** One seek-car reward in a list. */
data class SeekCarItem(
    var reward_id: String = "",
    var title: String? = null,
    var car_number: String? = null,
    var last_location: String? = null,
    var price: String = "",
    var time: String? = null,
    @SerializedName("has_license") var isHas_license: Boolean = false,
    @SerializedName("has_register") var isHas_register: Boolean = false
)
