/*
 * Gson-mapped payload pairing optional counts with the order list read from the "lists" key, which
 * is empty when that key is absent.
 */
package com.ralrevel.kotlin.modules.offline_check.order

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OfflineOrderList(
    val counts: Counts? = null,
    @SerializedName("lists")
    val list: List<OfflineNetOrder> = emptyList()
)
