/*
 * Three strings made Parcelable; writeToParcel and the Parcel constructor must use the same desc,
 * title, content order.
 */
package com.ralrevel.kotlin.data

import android.os.Parcel
import android.os.Parcelable

data class PremiumChannel (
    var desc: String = "",
    var title: String = "",
    var content: String = ""

        ):Parcelable {
    /**
     * Reads in write order; a null string throws through the !! operator.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(desc)
        writeString(title)
        writeString(content)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, where Android's Parcelable lookup expects
         * it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PremiumChannel> = object : Parcelable.Creator<PremiumChannel> {
            override fun createFromParcel(source: Parcel): PremiumChannel = PremiumChannel(source)
            override fun newArray(size: Int): Array<PremiumChannel?> = arrayOfNulls(size)
        }
    }
}
