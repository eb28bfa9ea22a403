/*
 * Carries one order's vehicle and business details as mutable strings, all empty by default, so
 * they can travel in an Android Parcel.
 */
package com.ralrevel.kotlin.data

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class AddPicOrderInfo(
    var businessType: String = "",
    var businessName: String = "",
    var vin: String = "",
    var engineNo: String = "",
    var plateNo: String = "",
    var brandId: String = "",
    var seriesId: String = "",
    var modelId: String = "",
    var cityId: String = "",
    var regDate: String = "",
    var mileAge: String = ""
) : Parcelable {
    /**
     * Zero declares no file descriptors among the parceled fields.
     */
    override fun describeContents(): Int {
        return 0
    }
}
