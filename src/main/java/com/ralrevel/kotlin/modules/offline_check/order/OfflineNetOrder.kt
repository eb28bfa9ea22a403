/*
 * Describes one offline check order as read from JSON. Every field is nullable and defaults to
 * null, so a missing key leaves a null instead of failing.
 */
package com.ralrevel.kotlin.modules.offline_check.order

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class OfflineNetOrder(

    @SerializedName("order_id")
    val orderId: String? = null,

    @SerializedName("report_url")
    val reportUrl: String? = null,

    val status: Int? = null,

    val title: String? = null,

    @SerializedName("customer_name")
    val customerName: String? = null,

    @SerializedName("customer_tel")
    val customerTel: String? = null,

    val location: String? = null,

    val appointment: String? = null,

    val rating: String? = null
) {
    /**
     * Integer status codes, with cancel as -1. Only STATUS_TOBE_ALLOCATED is private, so code
     * outside this class cannot reference it.
     */
    companion object {
        private const val STATUS_TOBE_ALLOCATED = 1
        const val STATUS_READY_TOGO = 2
        const val STATUS_WAIT_CHECK = 3
        const val STATUS_CHECKING = 4
        const val STATUS_COMPLETE = 5
        const val STATUS_CANCEL = -1
    }
}
