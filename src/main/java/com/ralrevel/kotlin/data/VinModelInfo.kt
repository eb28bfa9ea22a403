/*
 * Carries brand, series and model ids and names, registration-year bounds, status and VIN, and
 * makes them Parcelable for an Android Parcel. writeToParcel writes all ten fields in declaration
 * order. CREATOR.createFromParcel reads them back through the secondary constructor in that same
 * order.
 */
package com.ralrevel.kotlin.data

import android.os.Parcel
import android.os.Parcelable

data class VinModelInfo(
    val brand_id: String? = "",//品牌 id
    val brand_name: String? = "",//品牌名称
    val max_reg_year: String? = "",//最大上牌年份
    val min_reg_year: String? = "",//最小上牌年份
    val model_id: String? = "",//车型id
    val model_name: String? = "",//车型名称
    val series_id: String? = "",//车系id
    val series_name: String? = "",//车系名称
    val status: String? = "",//状态
    val vin: String? = ""
) : Parcelable {
    /**
     * Reads the strings in exactly the order writeToParcel writes them. Reordering either side
     * shifts values into the wrong fields. Every field is nullable, so a null read passes straight
     * in.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(brand_id)
        parcel.writeString(brand_name)
        parcel.writeString(max_reg_year)
        parcel.writeString(min_reg_year)
        parcel.writeString(model_id)
        parcel.writeString(model_name)
        parcel.writeString(series_id)
        parcel.writeString(series_name)
        parcel.writeString(status)
        parcel.writeString(vin)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<VinModelInfo> {
        override fun createFromParcel(parcel: Parcel): VinModelInfo {
            return VinModelInfo(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, as Parcelable.Creator
         * requires.
         */
        override fun newArray(size: Int): Array<VinModelInfo?> {
            return arrayOfNulls(size)
        }
    }
}
