/*
 * Holds one catalogue group entry and makes it Parcelable. writeToParcel and the Parcel
 * constructor must handle fields in the same order, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.ralrevel.commonepc.data

import android.os.Parcel
import android.os.Parcelable

data class ModelGroup(
    var cata_id: String? = "",
    var cata_name: String? = "",
    var group_name: String? = "",
    var id: Int,
    var level: Int? = 0,
    var oe: String? = "",
    var brand_epc: String? = "",
    var url: String? = "",
    var oe_list_url: String? = "",
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; level uses readValue, so a null
     * written by writeValue comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cata_id)
        parcel.writeString(cata_name)
        parcel.writeString(group_name)
        parcel.writeInt(id)
        // id is non-null and goes through writeInt, while the nullable level needs writeValue to
        // keep a null.
        parcel.writeValue(level)
        parcel.writeString(oe)
        parcel.writeString(brand_epc)
        parcel.writeString(url)
        parcel.writeString(oe_list_url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelGroup> {
        override fun createFromParcel(parcel: Parcel): ModelGroup {
            return ModelGroup(parcel)
        }

        override fun newArray(size: Int): Array<ModelGroup?> {
            return arrayOfNulls(size)
        }
    }
}
