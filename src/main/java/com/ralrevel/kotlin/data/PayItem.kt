/*
 * Holds a name and a price, and lets Android pass the pair between components by writing and then
 * reading both fields through a Parcel.
 */
package com.ralrevel.kotlin.data

import android.os.Parcel
import android.os.Parcelable

data class PayItem(var name:String,var price:Double):Parcelable{
    /**
     * Reads the fields in the same order writeToParcel writes them, and turns a null name into an
     * empty string.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readDouble()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeDouble(price)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PayItem> = object : Parcelable.Creator<PayItem> {
            override fun createFromParcel(source: Parcel): PayItem {
                return PayItem(source)
            }

            override fun newArray(size: Int): Array<PayItem?> {
                return arrayOfNulls(size)
            }
        }
    }

}
