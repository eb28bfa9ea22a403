/*
 * Holds one combination template (content, id, name, and background colour, font colour and font
 * type ConfigInfo) and makes it Parcelable. The Parcel constructor and writeToParcel must keep the
 * same field order, because fields are read back by position alone.
 */
package com.ralrevel.kotlin.data

import android.os.Parcel
import android.os.Parcelable

/**
 * @description 组合模版
 */
data class MixTemplate(
    var content: String?,
    var template_id: String?,
    var template_name: String?,
    var bg_color_info: ConfigInfo?,
    var font_color_info: ConfigInfo?,
    var font_type_info: ConfigInfo?
):Parcelable {
    /**
     * Reads three strings, then three ConfigInfo values, using ConfigInfo's class loader so the
     * nested type resolves.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readParcelable<ConfigInfo>(ConfigInfo::class.java.classLoader),
        source.readParcelable<ConfigInfo>(ConfigInfo::class.java.classLoader),
        source.readParcelable<ConfigInfo>(ConfigInfo::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(content)
        writeString(template_id)
        writeString(template_name)
        writeParcelable(bg_color_info, 0)
        writeParcelable(font_color_info, 0)
        writeParcelable(font_type_info, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MixTemplate> = object : Parcelable.Creator<MixTemplate> {
            override fun createFromParcel(source: Parcel): MixTemplate =
                MixTemplate(source)

            override fun newArray(size: Int): Array<MixTemplate?> = arrayOfNulls(size)
        }
    }
}
