package com.ralrevel.kotlin.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The price breakdown the pay-detail sheet lists, with the pay button text. */
@Parcelize
data class PayDetail(
    var text: String,
    var total: Double,
    var sale: Double,
    var item: List<PayItem>,
    var isFree: Boolean
) : Parcelable
