/*
 * Carries a vehicle model's brand and model fields and implements Parcelable by hand so instances
 * can pass through a Parcel. writeToParcel writes brand_id and then the five strings in a fixed
 * order. The Parcel constructor reads them back in that same order, so any added or reordered
 * field must change in both places.
 */
package com.ralrevel.commonepc.data

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * 工单车型对象
 */
data class EpcOrderModel(
    var brand_id: Int? = 0,     // 品牌id
    var brand_name: String? = "",  // 品牌名称
    var icon: String? = "",     // 车型icon
    var model_id: String? = "",  // 车型id
    var model_name: String? = "", // 车型名称
    var detail_url: String? = "" // 详情地址
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EpcOrderModel> = object : Parcelable.Creator<EpcOrderModel> {
            override fun createFromParcel(source: Parcel): EpcOrderModel {
                return EpcOrderModel(source)
            }

            override fun newArray(size: Int): Array<EpcOrderModel?> {
                return arrayOfNulls(size)
            }
        }
    }
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()) {
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue here and readValue in the constructor keep a null brand_id null instead of
        // forcing a number.
        dest.writeValue(brand_id)
        dest.writeString(brand_name)
        dest.writeString(icon)
        dest.writeString(model_id)
        dest.writeString(model_name)
        dest.writeString(detail_url)
    }

}
