/*
 * Groups a brand's icon, name and subtitle as Parcelable strings, all empty by default.
 */
package com.ralrevel.kotlin.data

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class BaseInfo(
    var brand_icon: String = "",
    var brand_name: String = "",
    var subtitle: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0
}
