/*
 * Describes one monitored vehicle's record, such as plate, VIN, engine number, violation info,
 * result URL and update time, and makes it Parcelable. Every field defaults to an empty string or
 * false yet stays nullable, and writeToParcel and the Parcel constructor share one fixed order of
 * eleven values.
 */
package com.ralrevel.kotlin.data

import android.os.Parcel
import android.os.Parcelable

/**
 * @description 监控车辆数据类
 */
data class MonitorCarItem(
    val check_id: String? = "",
    val illegal_info: String? = "",
    val is_control: Boolean? = false,
    val license_no: String? = "",
    val new_energy: String? = "",
    val new_info: Boolean ? = false,
    val query_fail_info: String? = "",
    val result_url: String? = "",
    val update_time: String? = "",
    val vin: String? = "",
    val engine_no: String? = "",
): Parcelable {
    /**
     * The third and sixth values are read with readValue and cast to Boolean?, matching the
     * writeValue calls, so a null flag comes back as null rather than false.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readString(),
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(check_id)
        writeString(illegal_info)
        writeValue(is_control)
        writeString(license_no)
        writeString(new_energy)
        // Must stay sixth, matching the second Boolean read in the Parcel constructor.
        writeValue(new_info)
        writeString(query_fail_info)
        writeString(result_url)
        writeString(update_time)
        writeString(vin)
        writeString(engine_no)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MonitorCarItem> = object : Parcelable.Creator<MonitorCarItem> {
            override fun createFromParcel(source: Parcel): MonitorCarItem = MonitorCarItem(source)
            override fun newArray(size: Int): Array<MonitorCarItem?> = arrayOfNulls(size)
        }
    }
}
