/*
 * Carries one order's details, including its models, status and report links, across Android
 * components through Parcel. writeToParcel writes the twelve properties in declaration order and
 * the Parcel constructor reads them back in that same order, so both must change together. The
 * platform locates CREATOR by its field name, and CREATOR builds instances through that
 * constructor.
 */
package com.ralrevel.commonepc.data

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class EpcOrderDetailInfo(
    var content: String? = "",
    var models: List<EpcOrderModel>? = listOf(),
    var need_check: Boolean? = false,
    var order_id: String? = "",
    var refund_msg: String? = "",
    var report_url: String? = "",
    var status: Int? = 0,
    var position: Int = 0,
    var timestamp: String? = "",
    var title: String? = "",
    var vin: String? = "",
    var params_url: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createTypedArrayList(EpcOrderModel.CREATOR),
        parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readValue(Int::class.java.classLoader) as Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeTypedList(models)
        parcel.writeValue(need_check)
        parcel.writeString(order_id)
        parcel.writeString(refund_msg)
        parcel.writeString(report_url)
        parcel.writeValue(status)
        parcel.writeValue(position)
        parcel.writeString(timestamp)
        parcel.writeString(title)
        parcel.writeString(vin)
        parcel.writeString(params_url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EpcOrderDetailInfo> = object : Parcelable.Creator<EpcOrderDetailInfo> {
            override fun createFromParcel(parcel: Parcel): EpcOrderDetailInfo {
                return EpcOrderDetailInfo(parcel)
            }

            override fun newArray(size: Int): Array<EpcOrderDetailInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
