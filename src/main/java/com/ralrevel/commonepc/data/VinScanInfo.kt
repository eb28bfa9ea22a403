/*
 * Holds five nullable strings from a VIN scan and implements Parcelable so an instance can be
 * passed between Android components; the Parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package com.ralrevel.commonepc.data

import android.os.Parcel
import android.os.Parcelable

data class VinScanInfo(
    val engine_num: String? = "",
    val img_path: String? = "",
    val plate_num: String? = "",
    val vin: String? = "",
    val result_code: String? = ""
) : Parcelable {
    /**
     * The read order must match writeToParcel exactly, since swapping two reads would silently put
     * values into the wrong properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            this?.writeString(engine_num)
            this?.writeString(img_path)
            this?.writeString(plate_num)
            this?.writeString(vin)
            this?.writeString(result_code)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's unparceling can find it.
     */
    companion object CREATOR : Parcelable.Creator<VinScanInfo> {
        override fun createFromParcel(parcel: Parcel): VinScanInfo {
            return VinScanInfo(parcel)
        }

        override fun newArray(size: Int): Array<VinScanInfo?> {
            return arrayOfNulls(size)
        }
    }
}
