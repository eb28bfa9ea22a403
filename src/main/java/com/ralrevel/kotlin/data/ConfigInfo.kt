/*
 * Carries an id, name and value setting between Android components as a Parcelable; the
 * constructor and writeToParcel must keep the same field order.
 */
package com.ralrevel.kotlin.data

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class ConfigInfo(var id: String?,
                      var name: String?,
                      var value: String?) : Parcelable {
    /**
     * Reads the strings in the order writeToParcel wrote them: id, name, value.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString()
    )

    /**
     * Returns zero because no file descriptors are written.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(name)
        writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigInfo> = object : Parcelable.Creator<ConfigInfo> {
            override fun createFromParcel(source: Parcel): ConfigInfo = ConfigInfo(source)
            override fun newArray(size: Int): Array<ConfigInfo?> = arrayOfNulls(size)
        }
    }
}
