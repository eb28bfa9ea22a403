/*
 * Maps the JSON of one offline order's detail onto nullable properties for Gson through
 * SerializedName, with nested "appointment" and "comp" objects.
 */
package com.ralrevel.kotlin.modules.offline_check.order

import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, which lets Gson
 * leave absent keys at null. Only appointment and status can be reassigned after parsing, and they
 * are separate from Comp's own status and reportUrl.
 */
@Keep
data class OfflineOrderDetail(
    @SerializedName("appointment")
    var appointment: Appointment? = null,
    @SerializedName("brand_id")
    val brandId: Int? = null,
    @SerializedName("brand_name")
    val brandName: String? = null,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("customer_name")
    val customerName: String? = null,
    @SerializedName("customer_tel")
    val customerTel: String? = null,
    @SerializedName("order_id")
    val orderId: String? = null,
    @SerializedName("order_time")
    val orderTime: String? = null,
    @SerializedName("rating")
    val rating: String? = null,
    @SerializedName("refund_msg")
    val refundMsg: String? = null,
    @SerializedName("report_url")
    val reportUrl: String? = null,
    @SerializedName("series_id")
    val seriesId: Int? = null,
    @SerializedName("series_name")
    val seriesName: String? = null,
    @SerializedName("status")
    var status: Int? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("comp")
    val comp: Comp? = null
) {
    /**
     * Parcelize makes this Parcelable, unlike Comp, so an appointment can be passed on its own in
     * a Bundle or Intent.
     */
    @Keep
    @Parcelize
    data class Appointment(
        @SerializedName("date")
        var date: String? = null,
        @SerializedName("date_name")
        var dateName: String? = null,
        @SerializedName("lat")
        val lat: Double? = null,
        @SerializedName("lng")
        val lng: Double? = null,
        @SerializedName("location")
        val location: String? = null,
        @SerializedName("short_location")
        val shortLocation: String? = null,
        @SerializedName("time_id")
        var timeId: Int? = null
    ) : Parcelable

    /**
     * Through the no-argument constructor, a missing "status" key reads as 0, but an explicit JSON
     * null still gives null.
     */
    @Keep
    data class Comp(
        @SerializedName("status")
        val status: Int? = 0,
        @SerializedName("report_url")
        val reportUrl: String? = null
    )
}
